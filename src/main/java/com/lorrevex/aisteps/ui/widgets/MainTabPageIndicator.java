/*
 * A TabPageIndicator that always takes its styling from the app's MainTabPageIndicator style.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.lorrevex.aisteps.R;
import com.viewpagerindicator.TabPageIndicator;

public class MainTabPageIndicator extends TabPageIndicator
{
	
	public MainTabPageIndicator(Context context)
	{
		this(context, null);
	}

	public MainTabPageIndicator(Context context, AttributeSet attrs)
	{
		// Wrapping the context in a theme makes the library's default style attributes resolve
		// from R.style.MainTabPageIndicator.
		super(new ContextThemeWrapper(context, R.style.MainTabPageIndicator), attrs);
	}

}
