/*
 * One popular category as an EventItem: key, title, counts and two image URLs from JSON, with
 * unknown keys ignored. Its description is built from the professional count and a string
 * resource, and search matches on the title. getName and getNoImageColor always return null.
 */
package com.lorrevex.aisteps.rest.entity.category;

import android.content.Context;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopularCategory extends GenericJsonEntity implements EventItem {

    @JsonProperty("category_pk")
    private long categoryPk;

    @JsonProperty("title")
    private String title;

    /**
     * event_count is exposed only through its getter and plays no part in the description.
     */
    @JsonProperty("event_count")
    private long eventCount;

    @JsonProperty("professional_count")
    private long professionalCount;

    @JsonProperty("image_130_65")
    private String imagePreview;

    @JsonProperty("image")
    private String image;

    public String getImage() {
        return image;
    }

    @Override
    public String getImagePreview() {
        return imagePreview;
    }

    public long getCategoryPk() {
        return categoryPk;
    }

    @Override
    public String getDesc(Context context) {
        // Returns an empty string rather than null when context is null or the count is zero or
        // less. A count of 12 gives "12+ " followed by the resource text.
        if (context != null) {
            if (professionalCount > 0) {
                return professionalCount + "+ " + context.getString(R.string.services_professionals);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public long getEventCount() {
        return eventCount;
    }

    @Override
    public String getName() {
        return null;
    }

    public long getProfessionalCount() {
        return professionalCount;
    }

	public String getSearchableField() {
		return getTitle();
	}

	public String getTitle() {
		return title;
	}

    @Override
    public String getNoImageColor(){
        return null;
    }
}
