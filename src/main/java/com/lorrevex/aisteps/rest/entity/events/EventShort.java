/*
 * Maps a compact event record whose fields are read-only and 0 when absent. "event_pk" is read as
 * an int, unlike the string in EventDetails, and "time1" and "time2" are read as longs.
 */
package com.lorrevex.aisteps.rest.entity.events;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventShort extends GenericJsonEntity {
    @JsonProperty("event_pk") private int eventPk;
    @JsonProperty("time1") private long time1;
    @JsonProperty("time2") private long time2;

    public int getEventPk() {
        return eventPk;
    }

    public long getTime1() {
        return time1;
    }

    public long getTime2() {
        return time2;
    }
}
