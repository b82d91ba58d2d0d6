package com.lorrevex.aisteps.filetransfer.common.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A generic base entity class for json messages for the transfer of files.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericJsonEntity {

}
