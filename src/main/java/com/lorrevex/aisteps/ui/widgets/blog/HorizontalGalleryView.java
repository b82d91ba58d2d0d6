/*
 * Horizontally scrolling row of BlogMediaView items held in a padded LinearLayout container. Items
 * arrive through setMedia, which replaces the row with a BlogMedia list, or through addUrl for a
 * single URL, and both go through addMedia. addMedia refuses an item when the row is full, when
 * the item has neither status-3 media nor a URL, or when it would clash with a featured video or
 * selected images. It reports each outcome to the StatusCallback listener. The query methods scan
 * the children: playable images count as selected, a playable video as featured, and the disabled
 * flag marks removed items.
 */
package com.lorrevex.aisteps.ui.widgets.blog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.player.BlogMediaView;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ResultListener;
import unnamed.StatusCallback;

public class HorizontalGalleryView extends HorizontalScrollView
{

    private static final String TAG = HorizontalGalleryView.class.getSimpleName();

    /**
     * No limit by default. The full check in addMedia compares this value with every child, hidden
     * ones included.
     */
    int maxChildren = Integer.MAX_VALUE;
    public LinearLayout container;

    /**
     * Stored in mode and handed to each BlogMediaView, so new items take the current mode.
     */
    public enum Mode
    {
        VIEW, TRASH, DELETE
    };

    /**
     * blog_padding in pixels, used for the container's side padding and for each item's side
     * margins.
     */
    int padding;

    Mode mode;

    /**
     * Receives addMedia outcomes and item actions. It may stay null, since every call to it is
     * guarded.
     */
    public StatusCallback listener;

    public HorizontalGalleryView(Context context)
    {
        this(context, null);
    }

    public HorizontalGalleryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mode = Mode.VIEW;

        padding = getResources().getDimensionPixelSize(R.dimen.blog_padding);
        container = new LinearLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        container.setPadding(padding, 0, padding, 0);
        addView(container);
    }

    /**
     * Order of checks: a full row gives onProgress(1); no status-3 media and an empty url give
     * onProgress(2). A video when a featured video or any selected image exists, or an image when
     * a featured video exists, gives onProgress(3). Otherwise the view is added and onFinish
     * follows. Rejected views are never added.
     */
    private void addMedia(BlogMedia media, final String url, String imageUrl)
    {
        if (container.getChildCount() >= maxChildren)
        {
            if (listener != null)
            {
                listener.onProgress(1);
            }
        }
        else if ((media != null && media.getStatus() == 3)
            || !TextUtils.isEmpty(url))
        {
            BlogMediaView mediaView = new BlogMediaView(getContext());
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.post_image_size),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(padding, 0, padding, 0);
            mediaView.setLayoutParams(params);

            if (media != null)
            {
                mediaView.bind(media);
            }
            else
            {
                mediaView.setMedia(url, imageUrl);
            }

            // Runs after bind or setMedia, so isVideo and isImage are already set. Example: a row
            // with one selected image rejects a new video, and a row with a featured video rejects
            // both images and videos.
            if (mediaView.isVideo && (hasFeatured() || countSelected() > 0)
                || (mediaView.isImage && (hasFeatured())))
            {
                if (listener != null)
                {
                    listener.onProgress(3);
                }
            }
            else
            {
                // The tag is url plus the child count at insert time, so a.jpg added to a row of
                // two children becomes a.jpg2, and equal URLs get distinct tags. removeByTag finds
                // views by equality with this tag, so the string passed to onFailure must match
                // it.
                mediaView.setTag(url + container.getChildCount());
                mediaView.setMode(mode);
                container.addView(mediaView);
                mediaView.actionListener = new ResultListener()
                {

                    @Override
                    public void onSuccess(String url)
                    {
                        if (listener != null)
                        {
                            listener.onMessage(url);
                        }
                    }

                    @Override
                    public void onFailure(String url)
                    {
                        removeByTag(url);

                        if (listener != null)
                        {
                            listener.onCancel();
                        }
                    }
                };

                if (listener != null)
                {
                    listener.onFinish();
                }
            }
        }
        else if (listener != null)
        {
            listener.onProgress(2);
        }
    }

    /**
     * Playable images in row order, using the same test that countSelected counts.
     */
    public LinkedList<String> getSelectedUrls()
    {
        LinkedList<String> result = new LinkedList<String>();

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                if (mediaView.isPlayable() && mediaView.isImage)
                {
                    result.add(mediaView.url);
                }
            }
        }

        return result;
    }

    /**
     * Stores the mode for items added later and pushes it to every existing item.
     */
    public void setMode(Mode mode)
    {
        this.mode = mode;

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;
                mediaView.setMode(mode);
            }
        }
    }

    public void addUrl(String url)
    {
        addMedia(null, url, url);
    }

    /**
     * Clears the row first, so each call replaces the items, and a null or empty list hides the
     * gallery. Null entries are skipped, and the thumbnail prefers the crop URL over the image
     * URL.
     */
    public void setMedia(List<BlogMedia> mediaList)
    {
        container.removeAllViews();

        if (mediaList == null || mediaList.isEmpty())
        {
            setVisibility(View.GONE);

            return;
        }
        else
        {
            setVisibility(View.VISIBLE);
        }

        for (BlogMedia m : mediaList)
        {
            if (m == null)
            {
                continue;
            }
            String thumbnailUrl =
                (m.getUrlCrop() == null) ? m.getImgUrl() : m.getUrlCrop();
            addMedia(m, m.getUrl(), thumbnailUrl);
        }
    }

    public int countSelected()
    {
        int result = 0;

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                if (mediaView.isPlayable() && mediaView.isImage)
                {
                    result++;
                }
            }
        }

        return result;
    }

    public void removeByTag(String url)
    {
        // Flags the view disabled and hides it. It stays in the row, so getMediaViews still
        // lists it: a post's edit deletes it on the server, and the counts leave it out.
        BlogMediaView mediaView = (BlogMediaView) container.findViewWithTag(url);
        mediaView.disabled = true;
        mediaView.setVisibility(View.GONE);
    }

    /**
     * Counts playable items of any type, images and videos alike.
     */
    public int countLoaded()
    {
        int result = 0;

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                if (mediaView.isPlayable())
                {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * The last playable video in row order wins; returns null when there is none.
     */
    public String getFeaturedUrl()
    {
        String result = null;

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                if (mediaView.isPlayable() && mediaView.isVideo)
                {
                    result = mediaView.url;
                }
            }
        }

        return result;
    }

    /**
     * Uses the same playable-video test as getFeaturedUrl; addMedia calls it to refuse new items.
     */
    public boolean hasFeatured()
    {
        boolean result = false;

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                if (mediaView.isPlayable() && mediaView.isVideo)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Every BlogMediaView child in row order, hidden and disabled ones included.
     */
    public List<BlogMediaView> getMediaViews()
    {
        List<BlogMediaView> result = new ArrayList<BlogMediaView>();

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                result.add(mediaView);
            }
        }

        return result;
    }

    /**
     * Counts items not flagged disabled. removeByTag sets the flag and hides the view.
     */
    public int countUnhidden()
    {
        // Ignores playability; only the disabled flag counts.
        int result = 0;

        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof BlogMediaView)
            {
                BlogMediaView mediaView = (BlogMediaView) child;

                if (!mediaView.disabled)
                {
                    result++;
                }
            }
        }

        return result;
    }
}
