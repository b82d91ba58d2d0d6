package com.lorrevex.aisteps.ui.widgets;

import android.os.Build;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ListAdapter;

import unnamed.ImageWorker;

/**
 * One-shot global layout listener. It measures every adapter item once, then installs the scroll
 * listener.
 */
public final class QuickReturnLayoutListener implements OnGlobalLayoutListener
{
	final QuickReturnListView	listView;
	final View					headerView;
	final View					quickReturnView;
	final ImageWorker				callback;

	public QuickReturnLayoutListener(QuickReturnListView listView, View headerView, View quickReturnView, ImageWorker callback)
	{
		this.listView = listView;
		this.headerView = headerView;
		this.quickReturnView = quickReturnView;
		this.callback = callback;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout()
	{
		// Remove this layout listener
		if (Build.VERSION.SDK_INT >= 16)
			listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// Calculate the header height
		listView.headerHeight = headerView.getHeight();

		// Calculate the content height.
		// Also stores the offset of every item view in variable itemOffsets,
		// this is used later.
		listView.contentHeight = 0;
		// An adapter must be set before the first layout pass, since getCount() is called on it
		// directly.
		final ListAdapter adapter = listView.getAdapter();
		final int adapterLength = adapter.getCount();
		
		if (listView.itemOffsets == null || listView.itemOffsets.length == 1)
			listView.itemOffsets = new int[adapterLength];

		for (int i = 0; i < adapterLength; i++)
		{

			// Each item is created without a recycled view and measured with no size limit, so n
			// items build n views during this pass.
			final View view = adapter.getView(i, null, listView);

			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Store the offset of the current item
			listView.itemOffsets[i] = listView.contentHeight;
			// Add the current itemHeight to the total contentheight.
			listView.contentHeight += view.getMeasuredHeight();
		}

		// Set only after every offset is stored, because the scroll listener indexes itemOffsets
		// only when this is true.
		listView.measured = true;

		// For example, items of 100, 80 and 120 px give offsets 0, 100 and 180 and a total of 300.
		listView.totalContentHeight = listView.contentHeight;

		// Implement listener to translate the quickreturn view while scrolling
		listView.setOnScrollListener(new QuickReturnScrollListener(listView, quickReturnView, headerView, callback));
	}
}
