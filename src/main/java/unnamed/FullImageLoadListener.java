package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Load listener for the full-screen image viewers: hides the spinner when loading ends and shows
 * the loaded image turned by the given rotation in degrees (0 leaves it as loaded).
 */
public final class FullImageLoadListener extends SimpleImageLoadingListener {
    final ProgressBar spinner;
    final int rotation;

    public FullImageLoadListener(ProgressBar spinner, int rotation) {
        this.spinner = spinner;
        this.rotation = rotation;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        spinner.setVisibility(View.GONE);
        if (rotation != 0 && loadedImage != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            ((ImageView) view).setImageBitmap(Bitmap.createBitmap(loadedImage, 0, 0,
                    loadedImage.getWidth(), loadedImage.getHeight(), matrix, true));
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        spinner.setVisibility(View.GONE);
    }
}
