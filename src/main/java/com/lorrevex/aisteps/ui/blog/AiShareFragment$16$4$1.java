/*
 * Handles a reply to the delete request queued by AiShareFragment$16$4. While the fragment is
 * still attached it runs the refresh task and logs the reply. An ok or no-content reply removes
 * the item from the adapter, and any other status shows a fixed failure toast.
 */
package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import unnamed.AppLog;
import unnamed.CommonUtils;

final class AiShareFragment$16$4$1 implements Response.Listener<GenericJsonEntity>
{

    @Override
    public final void onResponse(GenericJsonEntity response)
    {
        if(parent.parent.fragment.getActivity() != null)
        {
            parent.parent.fragment.startRefreshTask();
            AppLog.logValue("response", String.valueOf(response));
            if(response.isOk() || response.isNoContent())
            {
                // The item comes from the dialog listener, which holds the feed entry the user
                // picked.
                parent.parent.fragment.feedAdapter.removeFeed(parent.feed);
                // When the deleted item was a share, the original post is reloaded under its
                // author's id.
                if(parent.feed.getSharedPost() != null)
                    parent.parent.fragment.loadBlogPost(parent.feed.getSharedPost().getBlogPk(), parent.feed.getSharedPost().getCustomerPk());
            } else
            {
                CommonUtils.showShortToast(parent.parent.fragment.getActivity(), "Failed to delete the post");
            }
        }
    }

    final AiShareFragment$16$4 parent;

    AiShareFragment$16$4$1(AiShareFragment$16$4 parent)
    {
        this.parent = parent;
    }
}
