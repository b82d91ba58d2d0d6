/*
 * Status response typed on the Result type from this package, with no fields or methods of its
 * own.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;

public class BlogSyncResponse extends BaseStatusWithResultResponse<Result> {

}
