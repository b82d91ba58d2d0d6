/*
 * Stand-in for android-viewbadger's com.readystatesoftware.viewbadger.BadgeView (no public registry
 * serves it), with only the members the app calls: a small rounded text badge drawn over a target
 * view. The target is wrapped in a FrameLayout, in its own place in its parent, and the badge sits
 * in a corner of that frame. It starts hidden.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	/** Corner of the target: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. */
	public int badgePosition = 2;

	private boolean shown;

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setVisibility(View.GONE);
		attachTo(target);
	}

	private void attachTo(View target) {
		FrameLayout frame = new FrameLayout(getContext());
		ViewParent parent = target.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			group.removeView(target);
			group.addView(frame, index, params);
		}
		frame.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		switch (badgePosition) {
			case 1:
				params.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 3:
				params.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 4:
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case 5:
				params.gravity = Gravity.CENTER;
				break;
			default:
				params.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		setLayoutParams(params);
		setVisibility(View.VISIBLE);
		shown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		shown = false;
	}

	@Override
	public boolean isShown() {
		return shown;
	}
}
