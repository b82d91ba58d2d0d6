/*
 * ScrollView that leaves mostly horizontal drags to its children. From each ACTION_DOWN it sums
 * the absolute x and y movement of every ACTION_MOVE, and while the x total is larger it refuses
 * to intercept; otherwise ScrollView decides.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView
{
	public VerticalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private float lastX;
	private float lastY;
	private float totalDeltaY;
	private float totalDeltaX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			totalDeltaX = 0;
			totalDeltaY = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();

			final float deltaX = Math.abs(x - lastX);
			final float deltaY = Math.abs(y - lastY);
			totalDeltaX += deltaX;
			totalDeltaY += deltaY;
			lastX = x;
			lastY = y;

			// Example: moves of (6,1) then (2,3) give totals of 7 and 1, then 8 and 4, so both
			// moves return false.
			if (totalDeltaX > totalDeltaY)
			{
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
