/*
 * Maps a JSON reply whose root is named "response": a small avatar photo URL under "photo_small",
 * plus the status and message fields inherited from BaseStatusResponse.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value = "response")
public class AvatarUrlResponse extends BaseStatusResponse {

	@JsonProperty(value = "photo_small")
	private String photoSmall;

	public String getPhotoSmall() {
		return photoSmall;
	}

	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}
}
