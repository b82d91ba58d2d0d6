/*
 * Wraps a server command report: the command name from the JSON key "cmd" and a nested data object
 * with the report's details.
 */
package com.lorrevex.aisteps.rest.entity.message;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class ServerCommandMessageReport extends GenericJsonEntity {

    @JsonProperty(value = "cmd")
    private String command;

    /**
     * Has no annotation, so Jackson binds it to the JSON key "data" by its property name. It stays
     * null when that key is absent.
     */
    private ServerCommandMessageReportData data;

    public String getCommand() {
        return command;
    }

    public ServerCommandMessageReportData getData() {
        return data;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setData(ServerCommandMessageReportData data) {
        this.data = data;
    }
}
