/*
 * Top-level wrapper: Jackson turns its "data" JSON object into a DictionaryData holding the lookup
 * lists, reached through getDictionaryData.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Dictionaries extends GenericJsonEntity {
    @JsonProperty("data") private DictionaryData dictionaryData;

    public DictionaryData getDictionaryData() {
        return dictionaryData;
    }
}
