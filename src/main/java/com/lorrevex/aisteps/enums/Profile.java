package com.lorrevex.aisteps.enums;

/**
 * The Enum Profile represents the available profile keys.
 * 
 */
public enum Profile {
	/**
	 * getValue gives the short key, not the constant name. For example, PROFESSIONAL yields "pro".
	 */
	PROFESSIONAL("pro"), STANDARD("std");

	private String value;

	private Profile(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
