package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The result of a blog synchronisation: how many posts went out and how many came in, kept as the
 * numeric strings received (as in SyncStatus).
 */
public class Result extends GenericJsonEntity {

    @JsonProperty("exported")
    private String exported;

    @JsonProperty("imported")
    private String imported;

    public String getExported() {
        return exported;
    }

    public String getImported() {
        return imported;
    }
}
