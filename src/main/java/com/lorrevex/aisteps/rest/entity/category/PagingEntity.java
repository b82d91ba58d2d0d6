/*
 * Holds the page number, page size and total from JSON, and hasMore tests them.
 */
package com.lorrevex.aisteps.rest.entity.category;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class PagingEntity extends GenericJsonEntity {
	@JsonProperty("page")
	private long page;

	@JsonProperty("total")
	private long total;

	@JsonProperty("pagesize")
	private long pagesize;

	public long getPage() {
		return page;
	}

	public long getPagesize() {
		return pagesize;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * This reduces to page * pagesize < total. With page 2, size 20 and total 45, 60 - 45 = 15 <
	 * 20, so true; page 3 gives 35, so false.
	 */
	public boolean hasMore() {
		return (page + 1) * pagesize - total < pagesize;
	}
}
