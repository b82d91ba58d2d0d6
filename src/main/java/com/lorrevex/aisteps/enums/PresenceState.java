package com.lorrevex.aisteps.enums;

/**
 * Presence states with their numeric status codes.
 * 
 */
public enum PresenceState {

	/**
	 * Offline
	 */
	OFFLINE(0),
	/**
	 * Online
	 */
	ONLINE(1),
	/**
	 * Away
	 */
	AWAY(2),
	/**
	 * Busy
	 */
	BUSY(3),
	/**
	 * Invisible
	 */
	INVISIBLE(4);

	/**
	 * The code currently equals the ordinal (OFFLINE 0 to INVISIBLE 4). Reordering the constants
	 * changes their ordinals but not these codes.
	 */
	private int status;

	PresenceState(int status) {
		this.status = status;
	}

	public final int getStatus() {
		return status;
	}

}
