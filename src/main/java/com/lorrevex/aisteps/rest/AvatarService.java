/*
 * Shows a user's avatar in two network steps. setAvatar asks a web service for the avatar url of a
 * sip id through Volley. AvatarUrlListener passes the small photo url to loadAvatar, which
 * displays it with Universal Image Loader. The view shows the default user drawable while waiting
 * and whenever a step fails or yields no url, and request errors are only logged.
 */
package com.lorrevex.aisteps.rest;

import android.graphics.Bitmap;
import android.net.Uri;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import unnamed.AppLog;
import unnamed.ErrorToastListener;
import unnamed.JacksonRequest;

@Singleton
public class AvatarService {

    public static final String TAG = AvatarService.class.getName();

    /**
     * Carries the target view from setAvatar to the reply, so the url can be handed back to
     * loadAvatar on the same service; a null or empty photo url leaves the default image in place.
     */
    public static final class AvatarUrlListener implements Response.Listener {
        final AvatarService avatarService;
        final CircleImageView imageView;

        public AvatarUrlListener(final AvatarService avatarService, CircleImageView imageView) {
            this.avatarService = avatarService;
            this.imageView = imageView;
        }

        @Override
        public void onResponse(final Object response) {
            // The listener is raw, so the reply arrives as Object; a reply of another type would
            // throw ClassCastException here.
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

        /**
         * Logs the error under TAG and leaves the default drawable that setAvatar set.
         */
        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            AppLog.error(TAG, "volleyError", volleyError);

        }
    }

    @Inject
    public RequestQueue requestQueue;

    /**
     * Shows the avatar of the given sip id: the default user image first, then the small photo
     * whose url the server names for that sip id (AvatarUrlListener). Errors are only logged.
     */
    public final void setAvatar(final String sipId, final CircleImageView imageView) {
        // A null view skips both the reset and the request.
        if (imageView != null) {
            imageView.setImageResource(R.drawable.user);
            // Uri.encode escapes the sip id so characters such as a space or "&" cannot split the
            // query; for example "a b" is sent as "a%20b".
            final String url = String.format(
                    "https://api.service.example/rvil/rest.php?format=json&service=user/sip_to_avatar&sip=%s",
                    Uri.encode(sipId));
            AppLog.debug(TAG, "setAvatar url = " + url);
            requestQueue.add(new JacksonRequest<AvatarUrlResponse>(url, AvatarUrlResponse.class,
                    new AvatarUrlListener(this, imageView), new AvatarErrorListener(this), true));
        }
    }

    public final void loadAvatar(final String url, final ImageView imageView) {
        if (imageView != null) {
            // Cancels any pending display on this view first, so an older, slower load for a
            // reused view cannot overwrite the new image.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.user);
            // An empty or null url ends here with only the default drawable shown.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(final String imageUri, final View view) {
                        // Resets to the default at load start and again on failure, so the view
                        // never keeps a previous user's picture.
                        imageView.setImageResource(R.drawable.user);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                        imageView.setImageResource(R.drawable.user);
                    }
                });
            }
        }
    }
}
