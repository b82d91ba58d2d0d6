/*
 * Carries the "exported" and "imported" values of a sync as raw strings, with getters and setters.
 * "item" serves as the root key when the mapper wraps roots.
 */
package com.lorrevex.aisteps.rest.entity.blog.socialsync;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("item")
public class SyncStatus extends GenericJsonEntity {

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

    public void setExported(String exported) {
        this.exported = exported;
    }

    public void setImported(String imported) {
        this.imported = imported;
    }
}
