package com.lorrevex.aisteps.rest;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.AvatarUrlResponse;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

import unnamed.AppLog;
import unnamed.ErrorToastListener;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;

@Singleton
public class AvatarService {

    public static final String TAG = AvatarService.class.getName();

    public static final class AvatarUrlListener implements Response.Listener {
        final AvatarService avatarService;
        final CircleImageView imageView;

        public AvatarUrlListener(final AvatarService avatarService, CircleImageView imageView) {
            this.avatarService = avatarService;
            this.imageView = imageView;
        }

        @Override
        public void onResponse(final Object response) {
            AvatarUrlResponse avatarResponse = (AvatarUrlResponse) response;
            String url = avatarResponse.getPhotoSmall();
            if (!TextUtils.isEmpty(url)) {
                avatarService.loadAvatar(url, imageView);
            }
        }
    }

    public static final class AvatarErrorListener extends ErrorToastListener {
        final AvatarService avatarService;

        public AvatarErrorListener(AvatarService avatarService) {
            this.avatarService = avatarService;
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            AppLog.error(TAG, "volleyError", volleyError);

        }
    }

    @Inject
    public RequestQueue requestQueue;

    public final void loadAvatar(final String url, final ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.user);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadListener() {
                    @Override
                    public void onLoadStarted(final View view) {
                        imageView.setImageResource(R.drawable.user);
                    }

                    @Override
                    public void onLoadComplete(final View view, final Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadFailed() {
                        imageView.setImageResource(R.drawable.user);
                    }
                });
            }
        }
    }
}
