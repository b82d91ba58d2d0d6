/*
 * A HorizontalScrollView that damps fast flings before passing them on: velocity magnitude up to
 * 1000 is unchanged, and only the part above 1000 is cut to a third.
 */
package com.lorrevex.aisteps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context) 
	{
        super(context);
    }

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }

	@Override
	public void fling(int velocity) 
	{
		// The direction is kept separately so the damping works on the magnitude alone.
		boolean isLeft = (velocity < 0);
		int speed = Math.abs(velocity);
		
		// Dampen fast flings: only the part above 1000 is reduced to a third
		if (speed > 1000) 
		{
			speed -= 1000;
			// Integer division; for example, velocity -4000 gives speed 3000 above the limit, then
			// 1000 + 1000 = 2000, restored as -2000.
			speed = 1000 + (speed / 3);
			velocity = speed * (isLeft ? -1 : 1);
		}
		
		super.fling(velocity);
	}
}
