/*
 * Shared paging fields and helpers for slider responses. Offset, limit and total come from JSON,
 * and hasMore compares them. getEventListFromWrapper pulls the events out of the wrapper list that
 * subclasses pass in.
 */
package com.lorrevex.aisteps.rest.entity.category;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BaseSliderData extends GenericJsonEntity {

	public BaseSliderData() {
		super();
	}

	@JsonProperty("offset")
    private long offset;

    @JsonProperty("limit")
    private long limit;

    @JsonProperty("total")
    private long total;

    public long getOffset() {
        return offset;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Example: offset 0, limit 20, total 45 gives 20 < 45, so true; offset 40 gives 60 < 45, so
     * false.
     */
    public boolean hasMore() {
        return offset + limit < total;
    }

    /**
     * Only the first wrapper's list is returned. A null or empty list gives a new empty list, but
     * a first wrapper whose own list was never filled still yields null.
     */
    public List<EventItem> getEventListFromWrapper(List<SliderData> list) {
        if (list != null && list.size() != 0) {
            return list.get(0).getEventList();
        } else {
            return new ArrayList<EventItem>(0);
        }
    }
}
