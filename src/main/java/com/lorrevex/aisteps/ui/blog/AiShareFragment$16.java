package com.lorrevex.aisteps.ui.blog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.blog.BlogHideResponse;

import unnamed.AppLog;
import unnamed.BlogFeedActionListener;
import unnamed.ContactOpener;
import unnamed.JacksonRequest;

/**
 * The feed rows' actions. Screens that change a post are started with request code 1, so the
 * fragment's onActivityResult reloads that post when they return.
 */
final class AiShareFragment$16 implements BlogFeedActionListener
{

    /**
     * Opens the author's profile: a professional by id, anyone else after a user-info lookup.
     */
    @Override
    public final void onAvatarClick(BlogFeed blogFeed)
    {
        new ContactOpener((FragmentActivity) fragment.getActivity()).openFromFeed(blogFeed);
    }

    /**
     * Asks first; the confirm button ($16$4) sends the delete, the other one only closes.
     */
    @Override
    public final void onDelete(BlogFeed blogFeed)
    {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.delete_confirmation))
                .setMessage(fragment.getString(R.string.ask_delete))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.yes, new AiShareFragment$16$4(this, blogFeed))
                .setNegativeButton(R.string.no, new AiShareFragment$16$3(this))
                .show();
    }

    /**
     * A share has only its own text to edit, which SharePostActivity does when given
     * EXTRA_SHARE_TEXT (it shows the shared post and updates the share's pk). Any other post
     * opens in WritePostActivity. Both return result 5 with the pk.
     */
    @Override
    public final void onEdit(int position, BlogFeed blogFeed)
    {
        Intent intent;
        if(blogFeed.getSharedPost() != null)
        {
            intent = new Intent(fragment.getActivity(), SharePostActivity.class);
            intent.putExtra("EXTRA_BLOG_FEED", blogFeed.getSharedPost());
            intent.putExtra("EXTRA_SHARE_TEXT", blogFeed.getText());
            intent.putExtra("blogPk", blogFeed.getBlogPk());
        } else
        {
            intent = new Intent(fragment.getActivity(), WritePostActivity.class);
            intent.putExtra("EXTRA_BLOG_FEED", blogFeed);
        }
        intent.putExtra("EXTRA_CLICKED_POSITION", position);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Hides the post from this user's feed through the blog API ("action=hide"). $16$1 removes
     * the row on success.
     */
    @Override
    public final void onHide(BlogFeed blogFeed)
    {
        fragment.startLoadingTask();
        BlogWebService blogservice = fragment.blogService;
        Uri.Builder builder = Uri.parse(BlogWebService.blogApiUrl).buildUpon();
        builder.appendQueryParameter("action", "hide");
        builder.appendQueryParameter("blog_pk", String.valueOf(blogFeed.getBlogPk()));
        builder.appendQueryParameter("customer_pk", blogservice.userService.getUserId());
        String url = builder.build().toString();
        AppLog.logValue("hidePost url", url);
        blogservice.requestQueue.getCache().remove(url);
        JacksonRequest<BlogHideResponse> request = new JacksonRequest<>(url, BlogHideResponse.class,
                new AiShareFragment$16$1(this, blogFeed), new AiShareFragment$16$2(this));
        blogservice.requestQueue.add(request);
    }

    /**
     * Opens the post with its comments. A tap on the post itself keeps the keyboard hidden; a tap
     * on the comment button leaves it up for typing. The screen returns result 3.
     */
    @Override
    public final void onOpen(int position, BlogFeed blogFeed, boolean hideKeyboard)
    {
        Intent intent = new Intent(fragment.getActivity(), CommentPostActivity.class);
        intent.putExtra("EXTRA_BLOG_FEED", blogFeed);
        intent.putExtra("EXTRA_CLICKED_POSITION", position);
        intent.putExtra("EXTRA_HIDE_KEYBOARD", hideKeyboard);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Same rule as the share button of CommentPostActivity: only a post the user has neither
     * shared yet nor written. A new share returns result 6.
     */
    @Override
    public final void onShare(int position, BlogFeed blogFeed)
    {
        if(!blogFeed.hasShared() && !PostType.OWN.getValue().equals(blogFeed.getPostType()))
        {
                Intent intent = new Intent(fragment.getActivity(), SharePostActivity.class);
            intent.putExtra("EXTRA_BLOG_FEED", blogFeed);
            intent.putExtra("EXTRA_CLICKED_POSITION", position);
            fragment.startActivityForResult(intent, 1);
        }
    }

    final AiShareFragment fragment;

    AiShareFragment$16(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
