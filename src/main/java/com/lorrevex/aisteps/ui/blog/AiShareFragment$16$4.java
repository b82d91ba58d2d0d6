/*
 * Confirm-button listener for deleting a feed item. It starts the loading task and builds a URL
 * from the signed-in user's id and the item's blog key. It then drops any cached response for that
 * URL and queues a JsonEntityRequest whose reply and error go to AiShareFragment$16$4$1 and
 * AiShareFragment$16$4$2. The dialog is dismissed straight away, without waiting for the reply.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.DialogInterface;
import android.net.Uri;

import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

import unnamed.AppLog;
import unnamed.JsonEntityRequest;

final class AiShareFragment$16$4 implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        parent.fragment.startLoadingTask();
        BlogWebService blogservice = parent.fragment.blogService;
        long l = feed.getBlogPk();
        AiShareFragment$16$4$1 listener = new AiShareFragment$16$4$1(this);
        AiShareFragment$16$4$2 errorlistener = new AiShareFragment$16$4$2(this);
        String url = Uri.parse("https://api.blog.example/rvil/api/v3/customers/"
                + blogservice.userService.getUserId() + "/blogs/" + l).buildUpon().build().toString();
        AppLog.logValue("deletePost url", url);
        // Removing the entry cached under this URL keeps Volley from answering with a stored
        // reply.
        blogservice.requestQueue.getCache().remove(url);
        JsonEntityRequest<GenericJsonEntity> jengr = new JsonEntityRequest<>(url, GenericJsonEntity.class, listener, errorlistener);
        blogservice.requestQueue.add(jengr);
        dialog.dismiss();
    }

    final AiShareFragment$16 parent;
    final BlogFeed feed;

    AiShareFragment$16$4(AiShareFragment$16 parent, BlogFeed feed)
    {
        this.parent = parent;
        this.feed = feed;
    }
}
