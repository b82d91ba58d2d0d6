package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.player.MediaPlayerView;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The post shown inside a share post: author avatar and name, title, text and the first media
 * item. Its child views are looked up after inflation; callers may also set the public fields.
 * Hidden when there is no shared post.
 */
public class SharedBlogPostWidget extends LinearLayout
{
    public ImageView avatar;
    public TextView displayName;
    public TextView title;
    public TextView content;
    public MediaPlayerView media;

    public SharedBlogPostWidget(Context context)
    {
        super(context);
    }

    public SharedBlogPostWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.blog_share_item_avatar);
        displayName = (TextView) findViewById(R.id.blog_share_item_displayname);
        title = (TextView) findViewById(R.id.blog_share_item_title);
        content = (TextView) findViewById(R.id.blog_share_item_content);
        media = (MediaPlayerView) findViewById(R.id.blog_share_item_media);
    }

    /**
     * Shows the given post; a tap anywhere on the widget goes to the listener (none: no tap
     * action).
     */
    public void bind(BlogFeed sharedPost, OnClickListener listener)
    {
        if (sharedPost == null)
        {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        if (avatar != null)
        {
            ImageLoader.getInstance().cancelDisplayTask(avatar);
            avatar.setImageResource(R.drawable.user);
            if (!TextUtils.isEmpty(sharedPost.getAvatar()))
            {
                ImageLoader.getInstance().displayImage(sharedPost.getAvatar(), avatar);
            }
        }
        if (displayName != null)
        {
            displayName.setText(sharedPost.getDisplayName());
        }
        if (title != null)
        {
            title.setText(sharedPost.getTitle());
            title.setVisibility(TextUtils.isEmpty(sharedPost.getTitle()) ? View.GONE : View.VISIBLE);
        }
        if (content != null)
        {
            content.setText(sharedPost.getText());
        }
        if (media != null)
        {
            List<BlogMedia> medias = sharedPost.getAllMedias();
            if (medias.isEmpty())
            {
                media.setVisibility(View.GONE);
            }
            else
            {
                BlogMedia first = medias.get(0);
                String preview = TextUtils.isEmpty(first.getUrlCrop()) ? first.getImgUrl() : first.getUrlCrop();
                media.setVisibility(View.VISIBLE);
                media.setMedia(first.getUrl(), preview, first.getMimeType());
            }
        }

        setOnClickListener(listener);
        setClickable(listener != null);
    }
}
