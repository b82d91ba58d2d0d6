/*
 * Hides the full-screen dialog's spinner once the image has loaded. The start and failure
 * callbacks have empty bodies, so the spinner stays visible while loading and after a failed load.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class SpinnerHidingImageListener extends SimpleImageLoadingListener {

    final FullScreenImageDialog dialog;
    final ProgressBar spinner;

    SpinnerHidingImageListener(FullScreenImageDialog dialog, ProgressBar spinner) {
        this.dialog = dialog;
        this.spinner = spinner;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // GONE rather than INVISIBLE frees the spinner's layout space.
        spinner.setVisibility(View.GONE);
    }
}
