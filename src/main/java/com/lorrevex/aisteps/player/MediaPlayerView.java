/*
 * A frame that previews a media item from a URL and mime type and opens it on tap. setMedia sets
 * sticky image and video flags from the mime type, then either hides the view or draws the preview
 * through loadImage, adding a centered play icon for videos. Images open in MediaViewActivity, and
 * videos open in any app that handles ACTION_VIEW for their type. Remote previews load
 * asynchronously through ImageLoader, while local ones are decoded on the calling thread.
 */
package com.lorrevex.aisteps.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.MediaViewActivity;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.FormUtils;

public class MediaPlayerView extends FrameLayout {

    private static final String TAG = MediaPlayerView.class.getName();
    /**
     * setMedia only sets isImage and isVideo to true and never resets them, so a reused view keeps
     * types from earlier media.
     */
    public boolean isImage = false;
    public boolean isVideo = false;
    /**
     * The single preview image view, reattached by every loadImage call.
     */
    ImageView imageView = new ImageView(getContext());

    private void loadImage(final String previewUrl) {
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An http prefix also matches https. Such URLs load asynchronously, and a failed load
        // leaves the image empty.
        if (previewUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(previewUrl, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setImageBitmap(null);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });

        } else {
            // For a local path, a video gets a thumbnail from its file, scaled by
            // ImageVideoService, and an image is loaded from the path directly.
            Bitmap bitmap = isVideo ? ImageVideoService.scaleBitmap(ThumbnailUtils.createVideoThumbnail(previewUrl, MediaStore.Video.Thumbnails.MINI_KIND)) : ImageVideoService.loadBitmap(previewUrl);
            imageView.setImageBitmap(bitmap);
        }
        // Clears every child, so the play icon and anything a subclass adds must come after this.
        removeAllViews();
        imageView.setLayoutParams(params);
        addView(imageView);
    }


    public void setMedia(final String url, String previewUrl) {
        // Derives the mime type from the URL itself.
        setMedia(url, previewUrl, FormUtils.getMimeType(url));
    }

    public void setMedia(final String url, String previewUrl, final String mimeType) {
        this.url = url;
        AppLog.info(TAG, "mimeType = " + mimeType);
        if (!isImage) {
            isImage = !TextUtils.isEmpty(mimeType) && mimeType.contains("image");
        }
        if (!isVideo) {
            isVideo = !TextUtils.isEmpty(mimeType) && mimeType.contains("video");
        }
        // An empty preview hides the view even when the type is known.
        if (TextUtils.isEmpty(previewUrl)) {
            setVisibility(View.GONE);
        } else if (isImage) {
            loadImage(previewUrl);
            // No tap listener is set when there is no URL.
            if (!TextUtils.isEmpty(url)) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MediaViewActivity.class);
                        intent.putExtra("EXTRA_FILE_PATH", url);
                        intent.putExtra("EXTRA_FILE_ROTATION", 0);
                        getContext().startActivity(intent);
                    }
                });
            }
        } else if (isVideo) {
            loadImage(previewUrl);
            // The play icon is added after loadImage so that it survives removeAllViews and sits
            // centered above the preview.
            FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView preview = new ImageView(getContext());
            preview.setImageResource(R.drawable.ic_play);
            preview.setLayoutParams(params);
            params.gravity = Gravity.CENTER;
            addView(preview);

            if (!TextUtils.isEmpty(url)) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), mimeType);
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            CommonUtils.showLongToast(getContext(), ex.getMessage());

                        }

                    }
                });
            }
        } else {
            // A type that is neither image nor video hides the view.
            setVisibility(View.GONE);
        }
    }

    public String url;

    /**
     * True for http and https URLs; url must have been set first.
     */
    public boolean isRemoteUrl() {
        return url.startsWith("http");
    }


    public MediaPlayerView(Context context) {
        this(context, null);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
