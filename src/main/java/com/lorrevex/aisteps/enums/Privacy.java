package com.lorrevex.aisteps.enums;

/**
 * The Enum Privacy represents the visibility values.
 * 
 */
public enum Privacy {

	/**
	 * Visible to all
	 */
	ALL("1"),
	/**
	 * Visible to friends only
	 */
	FRIENDS_ONLY("2");

	/**
	 * This code string is not the ordinal: ALL is "1" while its ordinal is 0.
	 */
	private String value;

	private Privacy(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

}
