package com.lorrevex.aisteps.enums;

/**
 * The Enum MaterialType represents the supported types for file material
 * sharing.
 * 
 */
public enum MaterialType {

	/**
	 * Image file type
	 */
	IMAGES("5"),
	/**
	 * Video file type
	 */
	VIDEOS("4"),
	/**
	 * Other file type
	 */
	OTHER("3");

	/**
	 * This code string differs from the ordinal: IMAGES is "5" but its ordinal is 0.
	 */
	private String value;

	private MaterialType(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

}
