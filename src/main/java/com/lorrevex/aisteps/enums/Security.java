package com.lorrevex.aisteps.enums;

import com.lorrevex.aisteps.R;

import java.util.Locale;

/**
 * The Enum Security represents the sharing levels of a blog post.
 * 
 */
public enum Security {

	/**
	 * Post is public
	 */
	PUBLIC(R.string.blog_write_post_share_public),
	/**
	 * Post is visible to friends only
	 */
	FRIENDS(R.string.blog_write_post_share_friends),
	/**
	 * Post is visible only to the user
	 */
	PRIVATE(R.string.blog_write_post_share_private);

	/**
	 * String resource id of the label shown for this sharing level.
	 */
	private int resId;

	Security(int resId) {
		this.resId = resId;
	}

	/**
	 * The name is derived from the constant name, so FRIENDS gives "friends". Renaming a constant
	 * changes this string.
	 */
	public final String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	public final int getResId() {
		return resId;
	}

}
