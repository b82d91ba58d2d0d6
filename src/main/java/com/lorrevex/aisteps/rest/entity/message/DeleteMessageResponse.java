/*
 * Carries the server's reply to a message deletion and binds the JSON count "rows_affected" into a
 * long.
 */
package com.lorrevex.aisteps.rest.entity.message;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class DeleteMessageResponse extends GenericJsonEntity {

    /**
     * The field is a primitive long, so a reply without this key leaves it at 0.
     */
    @JsonProperty(value = "rows_affected")
    private long rowsDeleted;

    public long getRowsDeleted() {
        return rowsDeleted;
    }

    public void setRowsDeleted(long rowsDeleted) {
        this.rowsDeleted = rowsDeleted;
    }

}
