package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.CallEventListener;

/**
 * Two panels with a drag handle between them: the children are, in order, the primary content,
 * the handle and the secondary content. The primary panel is splitterPosition pixels tall (wide
 * when horizontal), capped at maxHeight when that is set; the secondary panel takes the rest
 * (give it a weight in the layout). Dragging the handle reports the new position to the callback
 * through onStateChanged, which applies it with updateSplitter; without a callback the view
 * applies it itself. SplitView$1 sets the first split once sizes are known.
 *
 * (No anonymous classes here: SplitView$1 is a class of its own.)
 */
public class SplitView extends LinearLayout implements View.OnTouchListener
{
    public CallEventListener callback;
    public boolean dragEnabled = true;
    /** Size of the primary panel for the first split. */
    public int splitSize;
    /** Measured size of the handle, used to keep the finger on the handle's middle. */
    public int handleHeight;
    /** Largest primary size allowed; 0 means no cap. */
    public int maxHeight;
    public int splitterPosition;
    public View handle;
    public View primaryContent;
    public View secondaryContent;

    public SplitView(Context context)
    {
        super(context);
    }

    public SplitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SplitView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (getChildCount() != 3)
        {
            throw new IllegalStateException("SplitView needs exactly three children: primary content, handle, secondary content");
        }
        primaryContent = getChildAt(0);
        handle = getChildAt(1);
        secondaryContent = getChildAt(2);
        handle.setOnTouchListener(this);
    }

    /**
     * Gives the primary panel splitterPosition pixels, within 0..maxHeight.
     */
    public void updateSplitter()
    {
        int position = Math.max(0, splitterPosition);
        if (maxHeight > 0 && position > maxHeight)
        {
            position = maxHeight;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) primaryContent.getLayoutParams();
        if (getOrientation() == VERTICAL)
        {
            params.height = position;
        }
        else
        {
            params.width = position;
        }
        params.weight = 0;
        primaryContent.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (!dragEnabled || !isEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int[] location = new int[2];
                getLocationOnScreen(location);
                int position = getOrientation() == VERTICAL
                        ? (int) event.getRawY() - location[1] - handleHeight / 2
                        : (int) event.getRawX() - location[0] - handleHeight / 2;
                if (callback != null)
                {
                    callback.onStateChanged(position);
                }
                else
                {
                    splitterPosition = position;
                    updateSplitter();
                }
                return true;
            default:
                return false;
        }
    }
}
