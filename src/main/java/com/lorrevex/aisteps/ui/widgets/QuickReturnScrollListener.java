package com.lorrevex.aisteps.ui.widgets;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import unnamed.ImageWorker;

/**
 * Moves the quick return view as the list scrolls, using a three-state machine whose state lives
 * on the list view.
 */
final class QuickReturnScrollListener implements OnScrollListener
{
	final QuickReturnListView	listView;
	final View					headerView;
	final View					quickReturnView;
	final ImageWorker				callback;

	QuickReturnScrollListener(QuickReturnListView listView, View headerView, View quickReturnView, ImageWorker callback)
	{
		this.listView = listView;
		this.headerView = headerView;
		this.quickReturnView = quickReturnView;
		this.callback = callback;
	}

	@SuppressLint("NewApi")
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
	{

		// Reset on each call, so it stays 0 until measurement has finished.
		listView.scrollY = 0;
		if (listView.measured)
		{
			// Offset of the first visible item minus its current top
			final int firstVisiblePosition = listView.getFirstVisiblePosition();
			final View firstChild = listView.getChildAt(0);
			final int firstChildTop = firstChild != null ? firstChild.getTop() : 0;
			// A first visible item at offset 180 whose top is at -30 gives scrollY 210.
			listView.scrollY = listView.itemOffsets[firstVisiblePosition] - firstChildTop;
		}

		// The current position of the QuickReturn View.
		int translationY = headerView.getTop() - Math.min(listView.totalContentHeight - listView.getHeight(), listView.scrollY);

		// Generic method that is used to translate the quickreturn view.
		// If -listView.headerHeight is reached, the view must
		// be hidden as a normal header, which means we stop moving it.
		// We continue to move it if we have reached anchor point, then we
		// move the quickreturn view to listView.headerHeight
		switch (listView.scrollState)
		{
		// header
		case 0:
			// Leaves header state once the view is more than a header height above the top. The
			// anchor records that position.
			if (translationY < -listView.headerHeight)
			{
				listView.scrollState = 1;
				listView.anchorY = translationY;
			}
			break;

		// quick return
		case 1:

			// Upward scrolling keeps moving the anchor with the view. Any downward movement
			// switches to flexible.
			if (translationY <= listView.anchorY)
			{
				listView.anchorY = translationY;
			}
			else
			{
				listView.scrollState = 2;
			}
			
			break;
		// flexible
		case 2:
			
			// With translationY -400, anchor -500 and header 50 this is 50. That moves the anchor
			// to -450 and clamps the value to 0.
			int translationSinceScroll = translationY - listView.anchorY - listView.headerHeight;

			if (translationSinceScroll > 0)
			{
				listView.anchorY = translationY - listView.headerHeight;
				translationSinceScroll = 0;
			}

			// Back near the top, the view returns to header state and follows the header directly.
			if (translationY > 0)
			{
				listView.scrollState = 0;
				translationSinceScroll = translationY;
			}

			if (translationSinceScroll < -listView.headerHeight)
			{
				listView.scrollState = 1;
				listView.anchorY = translationY;
			}
			translationY = translationSinceScroll;
			break;

		default:
			// Unknown states pin the view at 0.
			translationY = 0;
			break;
		}

		// On API 11 and lower, we must use the Animation instead
		// of
		// setTranslation().
		if (Build.VERSION.SDK_INT <= 11)
		{
			// Zero duration with fillAfter keeps the view held at the new offset after each scroll
			// event.
			listView.translateAnimation = new TranslateAnimation(0, 0, translationY, translationY);
			listView.translateAnimation.setFillAfter(true);
			listView.translateAnimation.setDuration(0);
			quickReturnView.startAnimation(listView.translateAnimation);
		}
		// Else, we use setTranslationY.
		else
			quickReturnView.setTranslationY(translationY);
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState)
	{
		
		// Pauses the callback's work only while flinging, and resumes it for idle and touch
		// scrolling.
		if( scrollState  == OnScrollListener.SCROLL_STATE_FLING) 
		{
			if (callback != null){
				callback.setPauseWork(true);
			}
		}
		else
		{
			if (callback != null)
			{
				callback.setPauseWork(false);
			}
		}
		
	}
}
