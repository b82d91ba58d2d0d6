package com.lorrevex.aisteps.ui.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.ZoomDoubleTapListener;
import unnamed.ZoomScaleListener;

/**
 * Full screen image that the user can zoom: pinch to scale (ZoomScaleListener), double tap to
 * toggle between fitted and maximum zoom (ZoomDoubleTapListener), drag to move a zoomed image.
 * The image starts fitted to the view and centred. The static helpers are what the gesture
 * listeners call.
 */
public class ZoomImageView extends ImageView
{
    public enum State
    {
        INIT, DRAG, ZOOM
    }

    private static final float MAX_SCALE = 3f;

    private final Matrix imageMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    private State state = State.INIT;
    /** Zoom relative to the fitted image; 1 means fitted. */
    private float currentScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context)
    {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        gestureDetector = new GestureDetector(context, new ZoomDoubleTapListener(this));
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        fitToView();
        currentScale = 1f;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        fitToView();
        currentScale = 1f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
        currentScale = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                if (currentScale > 1f)
                {
                    state = State.DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == State.DRAG)
                {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    setImageMatrix(imageMatrix);
                    lastTouch.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                state = State.INIT;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Scales the whole image to fit the view and centres it.
     */
    private void fitToView()
    {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (imageMatrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f, (viewHeight - imageHeight * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    /**
     * Multiplies the zoom by factor around (focusX, focusY), keeping it between fitted and the
     * maximum.
     */
    private void scaleAround(float focusX, float focusY, float factor)
    {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, currentScale * factor));
        float applied = newScale / currentScale;
        currentScale = newScale;
        imageMatrix.postScale(applied, applied, focusX, focusY);
        setImageMatrix(imageMatrix);
    }

    public static void setState(ZoomImageView view, State state)
    {
        view.state = state;
    }

    public static void scaleAround(ZoomImageView view, float focusX, float focusY, float factor)
    {
        view.scaleAround(focusX, focusY, factor);
    }

    public static boolean isZoomed(ZoomImageView view)
    {
        return view.currentScale > 1f;
    }

    public static void fitToViewOf(ZoomImageView view)
    {
        view.fitToView();
    }

    public static void resetZoom(ZoomImageView view)
    {
        view.currentScale = 1f;
    }

    public static float getMaxScale(ZoomImageView view)
    {
        return MAX_SCALE;
    }
}
