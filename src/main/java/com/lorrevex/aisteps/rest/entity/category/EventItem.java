package com.lorrevex.aisteps.rest.entity.category;

import android.content.Context;

import unnamed.Searchable;

public interface EventItem extends Searchable {
	/**
	 * Implementations may ignore the context. PopularCategory returns an empty string when it is
	 * null.
	 */
	String getDesc(Context context); // May return null

	String getImage(); // May return null

	public String getImagePreview(); // May return null

	public String getName(); // May return null

	public String getNoImageColor(); // May return null

	public String getTitle(); // May return null
}
