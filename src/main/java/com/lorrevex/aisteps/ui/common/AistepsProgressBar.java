/*
 * A progress bar that resizes one layer before each draw: the layer with id progress inside a
 * LayerDrawable progress drawable. Its width is set to the current progress fraction of the whole
 * drawable's width, and the bar redraws whenever progress is set.
 */
package com.lorrevex.aisteps.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lorrevex.aisteps.R;

public class AistepsProgressBar extends ProgressBar {

	public AistepsProgressBar(Context context) {
		super(context);
	}

	public AistepsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AistepsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		Drawable d = getProgressDrawable();
		if (d != null && d instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) d;
			int progress = getProgress();
			// A max of zero or less gives a scale of 0, which avoids dividing by zero.
			float scale = getMax() > 0 ? (float) progress / (float) getMax()
					: 0;

			Drawable progressDrawable = layerDrawable
					.findDrawableByLayerId(R.id.progress);
			int progressDrawableWidth = layerDrawable.getBounds().right
					- layerDrawable.getBounds().left;
			if (progressDrawable != null) {
				Rect bounds = progressDrawable.getBounds();
				// Adding 0.5 before the int cast rounds to the nearest pixel. With a width of 100
				// and progress 2 of max 3, 66.67 + 0.5 = 67.17, which gives 67.
				bounds.right = bounds.left + (int) (progressDrawableWidth * scale + 0.5f);
				progressDrawable.setBounds(bounds);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// invalidate forces onDraw to run, so the layer bounds are recomputed for the new value.
		invalidate();
	}
}
