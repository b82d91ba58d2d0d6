/*
 * Turns pinch gestures into zooming on a ZoomImageView. The start of a pinch puts the view into
 * ZOOM state, and each scale step rescales the view around the pinch's focus point.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.lorrevex.aisteps.ui.widgets.image.ZoomImageView;

/**
 * A {@link ScaleGestureDetector.SimpleOnScaleGestureListener} for the user pinching on a {@link ZoomImageView}
 */

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final ZoomImageView view;

    public ZoomScaleListener(final ZoomImageView v) {
        super();
        this.view = v;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        ZoomImageView.setState(view, ZoomImageView.State.ZOOM);
        return true;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so 1.1 means 10% larger than the
        // last step, not than the start.
        float scaleFactor = detector.getScaleFactor();
        ZoomImageView.scaleAround(view, detector.getFocusX(), detector.getFocusY(), scaleFactor);
        return true;
    }

}
