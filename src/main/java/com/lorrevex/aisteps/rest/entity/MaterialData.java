package com.lorrevex.aisteps.rest.entity;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of a user's materials (images or videos). The paging fields come from PagingEntity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MaterialData extends PagingEntity {

    @JsonProperty("items")
    private List<Material> materials;

    /**
     * Null when the response has no "items" key.
     */
    public List<Material> getMaterials() {
        return materials;
    }
}
