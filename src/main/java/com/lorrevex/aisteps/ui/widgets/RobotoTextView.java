package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

import unnamed.TypefaceCache;

/**
 * TextView in one of the app's fonts (attribute typeface, as for RobotoButton; Roboto Light by default).
 */
public class RobotoTextView extends TextView
{

	public RobotoTextView(Context context)
	{
		super(context);
		applyTypeface(context, null, 0);
	}

	public RobotoTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyTypeface(context, attrs, 0);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyTypeface(context, attrs, defStyle);
	}

	private void applyTypeface(Context context, AttributeSet attrs, int defStyle)
	{
		if (isInEditMode()) return;

		int typefaceId = 0;
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			typefaceId = a.getInt(R.styleable.RobotoTextView_typeface, 0);
			a.recycle();
		}
		setTypeface(TypefaceCache.getTypeface(context, typefaceId));
	}
}
