package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

/**
 * Holds the measurements and scroll state that QuickReturnLayoutListener fills and
 * QuickReturnScrollListener reads. The list computes none of these itself, and scrollY stays 0
 * until measured is true.
 */
public class QuickReturnListView extends ListView
{
	/** Height of the header view. (Quick Return) */
	int							headerHeight;
	/** The total height of all content. */
	int							totalContentHeight;
	/** Height of the content (items) shown. */
	int							contentHeight;
	/** Stores the offset of each item, needed to calculate scrollY */
	int[]						itemOffsets;
	/** Stores whether the inital measurement is done */
	boolean						measured						= false;

	/** Amount of pixels that the listview has scrolled since the top */
	int							scrollY;
	/** State of the listview: 0 = header, 1 = quick return, 2 = flexible */
	int							scrollState						= 0;

	/** The Y position of the anchor */
	int							anchorY							= 0;

	/** Animation used to translate the view on API 11 and lower */
	TranslateAnimation			translateAnimation;

	public QuickReturnListView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public QuickReturnListView(final Context context)
	{
		super(context);
	}

}
