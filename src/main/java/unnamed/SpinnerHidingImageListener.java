package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the spinner once the image has loaded.
 */
final class SpinnerHidingImageListener implements ImageLoadListener {

    final FullScreenImageDialog dialog;
    final ProgressBar spinner;

    SpinnerHidingImageListener(FullScreenImageDialog dialog, ProgressBar spinner) {
        this.dialog = dialog;
        this.spinner = spinner;
    }

    @Override
    public final void onLoadingStarted() {
    }

    /**
     * On failure the spinner stays visible.
     */
    @Override
    public final void onLoadingFailed(View view) {
    }

    @Override
    public final void onLoadingComplete(View view, Bitmap bitmap) {
        spinner.setVisibility(View.GONE);
    }
}
