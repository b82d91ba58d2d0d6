/*
 * A media tile for blog posts that binds a BlogMedia item to the MediaPlayerView preview. In trash
 * or delete mode it overlays a corner icon whose tap reports the view's tag to actionListener.
 * setMode should follow bind, because loading a preview removes all child views and an icon added
 * earlier is lost.
 */
package com.lorrevex.aisteps.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView;

import unnamed.ResultListener;

public class BlogMediaView extends MediaPlayerView {
    private static final String TAG2 = BlogMediaView.class.getSimpleName();

    /**
     * Square size taken from trash_icon_size, used for both icon kinds.
     */
    private FrameLayout.LayoutParams createIconLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.trash_icon_size), getResources().getDimensionPixelSize(R.dimen.trash_icon_size));
        return params;
    }

    private FrameLayout.LayoutParams iconParams;

    public void bind(BlogMedia media) {
        this.media = media;
        // Prefers the cropped preview and falls back to the full image URL.
        String previewUrl = media.getUrlCrop();
        if (previewUrl == null) {
            previewUrl = media.getImgUrl();
        }
        // Status 3 marks the item as video before setMedia runs. setMedia never clears a flag,
        // though a mime type containing image still takes the image branch first.
        if (media.getStatus() == 3) {
            isVideo = true;
        }
        setMedia(media.getUrl(), previewUrl, media.getMimeType());
        // Runs after setMedia, so the view is visible even where setMedia set it to GONE.
        setVisibility(View.VISIBLE);
    }

    public BlogMedia media;

    public void setMode(HorizontalGalleryView.Mode mode) {
        // Only TRASH and DELETE add an icon, and each call adds another one.
        if (mode == HorizontalGalleryView.Mode.TRASH) {

            iconParams = createIconLayoutParams();
            iconParams.gravity = (Gravity.RIGHT | Gravity.TOP);

            ImageView trashIcon = new ImageView(getContext());
            trashIcon.setImageResource(R.drawable.del_small);
            trashIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            trashIcon.setLayoutParams(iconParams);
            trashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // Trash taps report through onSuccess; the tag becomes the string "null"
                        // when none is set.
                        actionListener.onSuccess("" + getTag());
                    }
                }
            });
            addView(trashIcon);
        } else {
            if (mode == HorizontalGalleryView.Mode.DELETE) {

                iconParams = createIconLayoutParams();
                iconParams.gravity = (Gravity.RIGHT | Gravity.TOP);

                ImageView icon = new ImageView(getContext());
                icon.setImageResource(R.drawable.del_small);
                // Unlike the trash icon, this one has a selector background and reports through
                // onFailure.
                icon.setBackgroundResource(R.drawable.blue_transparent_selector);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setLayoutParams(iconParams);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onFailure("" + getTag());
                        }
                    }
                });
                addView(icon);
            }
        }
    }

    public boolean disabled = false;

    public ResultListener actionListener;

    public BlogMediaView(Context context) {
        this(context, null);
    }

    public BlogMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.border_image);
    }

    /**
     * Playable only when not disabled, pointing at a local file and typed as image or video.
     */
    public boolean isPlayable() {
        return !disabled && !isRemoteUrl() && (isImage || isVideo);
    }

    boolean highlighted = false;
}
