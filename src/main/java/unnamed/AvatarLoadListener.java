package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;

/**
 * Falls back to the default user image when loading fails. Start and success need no handling
 * here.
 */
final class AvatarLoadListener implements ImageLoadListener {
    final BlogFeedAdapter adapter;

    AvatarLoadListener(BlogFeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onLoadFailed(View imageView) {
        ((ImageView) imageView).setImageResource(R.drawable.user);
    }

    @Override
    public final void onLoadSucceeded(View imageView, Bitmap loadedBitmap) {
    }
}
