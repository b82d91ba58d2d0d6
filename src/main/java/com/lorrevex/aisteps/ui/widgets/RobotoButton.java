/*
 * A Button that sets its typeface from TypefaceCache, using an id read from XML or 0 by default.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.Styleable;
import unnamed.TypefaceCache;

public class RobotoButton extends Button
{

	public RobotoButton(Context context)
	{
		super(context);
		// Without attributes, the typeface id stays 0.
		applyTypeface(context, null, 0);
	}

	public RobotoButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyTypeface(context, attrs, defStyle);
	}

	public RobotoButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyTypeface(context, attrs, 0);
	}
	
	private void applyTypeface(Context context, AttributeSet attrs, int defStyle)
	{
		// Skipped in the layout editor preview, where no typeface is applied.
		if (isInEditMode()) return;
		
		int typefaceId = 0;

		if (attrs != null)
		{
			// Passing defStyle lets a style supply the typeface attribute when the layout does
			// not.
			TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RobotoButton, defStyle, 0);
			
			// A missing attribute falls back to 0, the same id used when there are no attributes.
			typefaceId = a.getInt(0, 0);
			
			a.recycle();
		}
		
		setTypeface(TypefaceCache.getTypeface(context, typefaceId));
	}
}
