/*
 * Carries one page of professionals from the server: the list under "items" plus the paging data
 * inherited from PagingEntity.
 */
package com.lorrevex.aisteps.rest.entity.professional;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents list of professionals received from server.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfessionalData extends PagingEntity implements Serializable {

    /**
     * Only a getter exists, so Jackson fills this list through the annotation. Because of
     * ignoreUnknown, reply keys with no matching property are skipped instead of failing the
     * parse.
     */
    @JsonProperty(value = "items")
    private List<Professional> professionalList;

    public List<Professional> getProfessionalList() {
        return professionalList;
    }

}
