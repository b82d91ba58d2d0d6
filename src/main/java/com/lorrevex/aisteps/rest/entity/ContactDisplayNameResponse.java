package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Answer of user/sip_to_display_name: the display name registered for a sip id. Status and msg
 * come from BaseStatusResponse. Read with root unwrapping, like AvatarUrlResponse.
 */
@JsonRootName(value = "response")
public class ContactDisplayNameResponse extends BaseStatusResponse {

	/**
	 * Display name of the contact. Null when the key is absent.
	 */
	@JsonProperty(value = "display_name")
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}
}
