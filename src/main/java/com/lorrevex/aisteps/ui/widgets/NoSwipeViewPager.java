/*
 * A ViewPager that ignores touch input, so pages change only through code.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipeViewPager extends ViewPager
{
	/**
	 * Always false in this class, so both touch methods below return false.
	 */
	private boolean swipeEnabled = false;
	
	public NoSwipeViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) 
	{
       // The && short-circuits, so the ViewPager never sees the event, and it neither intercepts
       // it nor starts a drag.
       return swipeEnabled && super.onInterceptTouchEvent(event);
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
       return swipeEnabled && super.onTouchEvent(event);
    } 
	
}
