package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorrevex.aisteps.R;

import unnamed.TypefaceCache;

/**
 * EditText in one of the app's fonts (attribute typeface, as for RobotoButton; Roboto Light by default).
 */
public class RobotoEditText extends EditText
{

	public RobotoEditText(Context context)
	{
		super(context);
		applyTypeface(context, null, 0);
	}

	public RobotoEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyTypeface(context, attrs, 0);
	}

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle)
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
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoEditText, defStyle, 0);
			typefaceId = a.getInt(R.styleable.RobotoEditText_typeface, 0);
			a.recycle();
		}
		setTypeface(TypefaceCache.getTypeface(context, typefaceId));
	}
}
