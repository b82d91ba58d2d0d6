/*
 * One slider entry as an EventItem: title, description, images and a linked key whose kind is
 * given by "url_type", plus two string switches read as booleans. Unknown JSON keys are ignored,
 * and search matches on the title.
 */
package com.lorrevex.aisteps.rest.entity.category;

import android.content.Context;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

public class EditorsChoiceEvent extends GenericJsonEntity implements EventItem,
		Serializable {
	@JsonProperty("image_130_65")
	private String imagePreview;

	@JsonProperty("title")
    private String title;

    @JsonProperty("desc")
    private String desc;

    @JsonProperty("image")
    private String image;

    @JsonProperty("url_pk")
    private String eventOrProfPk;

	@JsonProperty("url_type")
	private String type;

	@JsonProperty("use_blog")
	private String useBlog;

	@JsonProperty("use_dialpad")
	private String useDialpad;

	@Override
    public String getDesc(Context context) {
		return desc;
	}

	public String getEventOrProfPk() {
		return eventOrProfPk;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public String getImagePreview() {
		return imagePreview;
	}

	@Override
	public String getName() {
		// Returns an empty string, not null, whereas getNoImageColor returns null.
		return "";
	}

	@Override
	public String getNoImageColor() {
		return null;
	}

	@Override
	public String getSearchableField() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	/**
	 * True only for the exact string "1"; null, "0", "true" or " 1" all give false.
	 * shouldUseDialpad follows the same rule.
	 */
	public boolean shouldUseBlog() {
		return "1".equals(useBlog);
	}

	public boolean shouldUseDialpad() {
		return "1".equals(useDialpad);
	}

}
