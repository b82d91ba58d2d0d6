package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lorrevex.aisteps.ui.widgets.image.ZoomImageView;

/**
 * A {@link GestureDetector.SimpleOnGestureListener} for the user double tapping on a {@link ZoomImageView}
 */
public final class ZoomDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final ZoomImageView view;

    public ZoomDoubleTapListener(final ZoomImageView v) {
        super();
        this.view = v;
    }

    /**
     * A double tap toggles the zoom. A zoomed image is fitted back and set to INIT; otherwise the
     * image jumps to the maximum scale around the tap point.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        // check if this image is already zoomed
        if (ZoomImageView.isZoomed(view)) {
            // if so, reset the zoom
            ZoomImageView.fitToViewOf(view);
            ZoomImageView.resetZoom(view);
            ZoomImageView.setState(view, ZoomImageView.State.INIT);
        } else {
            // if not, scale the image around the touch point by the maximum scale
            final float x = e.getX();
            final float y = e.getY();
            final float maxScale = ZoomImageView.getMaxScale(view);
            ZoomImageView.scaleAround(view, x, y, maxScale);
        }
        // Returning true consumes the double tap.
        return true;
    }

}
