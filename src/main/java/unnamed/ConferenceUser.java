/*
 * Holds one conference participant: the sipId, a display name, and the flags that
 * ConferenceControlAdapter binds to row checkboxes.
 */
package unnamed;

/**
 * User of the conference call with user level controls
 */
public final class ConferenceUser {
	String sipId;
	String displayName;
	/**
	 * Only setVideoDisplayedForUser sets this, and it sets it for at most one user.
	 */
	boolean videoEnabled = false; // only one can be true
	boolean voiceMuted = false;
	boolean textEnabled = true;
	
	public ConferenceUser(String sipId) {
        this.sipId = sipId;
	}
	
	public ConferenceUser(String sipId, String displayName) {
		this.sipId = sipId;
		this.displayName = displayName;
	}
	
	/**
	 * Equality and hashCode depend on sipId alone, so the same sipId with another name or other
	 * flags counts as equal. A null sipId on this object throws NullPointerException.
	 */
	@Override
	public final boolean equals(final Object o) {
		boolean isEqual = false;
		
		if (this == o) {
			isEqual = true;
			
		} else if (o == null || getClass() != o.getClass()) {
			isEqual = false;	
		} else {
				
			final ConferenceUser user = (ConferenceUser) o;

            isEqual = sipId.equals(user.sipId);
		}
		
		return isEqual;
	}
	
	@Override
	public final int hashCode() {
		return sipId.hashCode();
	}

}
