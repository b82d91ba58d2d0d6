package com.lorrevex.aisteps.ui.widgets.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to a circle (avatars). The circle is the largest one that
 * fits inside the padding, centred in the view.
 */
public class CircleImageView extends ImageView
{
	private final Path clipPath = new Path();

	public CircleImageView(Context context)
	{
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		int contentWidth = w - getPaddingLeft() - getPaddingRight();
		int contentHeight = h - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		clipPath.reset();
		if (radius > 0)
		{
			clipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f, radius,
				Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (clipPath.isEmpty())
		{
			super.onDraw(canvas);
			return;
		}
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
