/*
 * Handles the server's reply to hiding a feed item. While the fragment still has an activity, an
 * ok reply removes the item from the adapter and any other reply shows the server's message as a
 * toast. The refresh task runs in both cases.
 */
package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.blog.BlogHideResponse;

import unnamed.CommonUtils;

final class AiShareFragment$16$1 implements Response.Listener<BlogHideResponse>
{

    @Override
    public final void onResponse(BlogHideResponse response)
    {
        // A reply that arrives after the fragment lost its activity is dropped, toast and refresh
        // included.
        if(parent.fragment.getActivity() != null)
        {
            if(response.isOk())
                parent.fragment.feedAdapter.removeFeed(feed);
            else
                CommonUtils.showShortToast(parent.fragment.getActivity(), response.getMsg());
            parent.fragment.startRefreshTask();
        }
    }

    final AiShareFragment$16 parent;
    final BlogFeed feed;

    AiShareFragment$16$1(AiShareFragment$16 parent, BlogFeed feed)
    {
        this.parent = parent;
        this.feed = feed;
    }
}
