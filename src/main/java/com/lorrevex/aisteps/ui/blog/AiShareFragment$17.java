package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.blog.BlogResponse;

import unnamed.AppLog;

/**
 * The reloaded post replaces its row, or is inserted when the feed does not hold it yet (a new
 * post or share); a deleted or foreign private post leaves the feed.
 */
final class AiShareFragment$17 implements Response.Listener<BlogResponse>
{

    @Override
    public final void onResponse(BlogResponse response)
    {
        AppLog.debug(AiShareFragment.TAG, "getBlogPost : " + response);
        if(fragment.getActivity() != null)
        {
            BlogFeed feed = response.getBlogFeed();
            if(feed != null)
                fragment.feedAdapter.updateFeed(feed);
            fragment.startRefreshTask();
        }
    }

    final AiShareFragment fragment;

    AiShareFragment$17(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
