/*
 * Image-loading callback for feed avatars: when loading fails, the view is reset to the default
 * user drawable. Start and completion need no work, because getView already shows that drawable
 * before loading begins.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class AvatarLoadListener extends SimpleImageLoadingListener {
    final BlogFeedAdapter adapter;

    AvatarLoadListener(BlogFeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * The cast holds because BlogFeedAdapter passes its avatar ImageView to displayImage.
     */
    @Override
    public final void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
        ((ImageView) imageView).setImageResource(R.drawable.user);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View imageView, Bitmap loadedBitmap) {
    }
}
