/*
 * Collects event settings in public mutable fields that callers fill directly. getPostParameters
 * then turns them into an ordered list of 24 name/value pairs for a POST request. The parameter
 * names match JSON keys that EventDetails reads, such as service_pk, sub_service and the penalty
 * keys. time1 and time2 are sent as strings, and the separate hour and minute integers are not
 * part of the list, so a caller that sets those must also write the combined text.
 */
package com.lorrevex.aisteps.rest.entity.events;

import java.util.ArrayList;
import java.util.List;

import unnamed.PostParameter;

public class ProfessionalEvent {
    public String action;
    public String user;
    public String date;
    /**
     * "00:00" is sent when a caller leaves a time unset.
     */
    public String time1 = "00:00";
    public String time2 = "00:00";
    public int time1HH;
    public int time1MM;
    public int time2HH;
    public int time2MM;
    public String timeoffset;
    public String name;
    public String servicePk;
    public String serviceType;
    public String serviceSubType;
    public String billing;
    public String sessions;
    public String replication;
    public String maxParticipants;
    public String price;
    public String eventPk;

    public String unsubscribeHours;
    public String penaltyHoursFrom;
    public String penaltyHoursTill;
    public String penaltyAi;
    public String penaltyHoursLess;
    public String penaltyAiLess;
    public String useBlog;

    public boolean isStartNow = false;

    /**
     * Builds a new list in a fixed order on each call; every field is added even when null, and
     * isStartNow is sent as "1" or "0" under start_now_flag.
     */
    public List<PostParameter> getPostParameters() {
        List<PostParameter> result = new ArrayList<>();
        result.add(new PostParameter("action", action));
        result.add(new PostParameter("user", user));
        result.add(new PostParameter("date", date));
        result.add(new PostParameter("time1", time1));
        result.add(new PostParameter("time2", time2));
        result.add(new PostParameter("timeoffset", timeoffset));
        result.add(new PostParameter("name", name));
        result.add(new PostParameter("service_pk", servicePk));
        result.add(new PostParameter("service_type", serviceType));
        // The serviceSubType field goes out under the key "sub_service".
        result.add(new PostParameter("sub_service", serviceSubType));
        result.add(new PostParameter("billing", billing));
        result.add(new PostParameter("sessions", sessions));
        result.add(new PostParameter("replication", replication));
        result.add(new PostParameter("max_participants", maxParticipants));
        result.add(new PostParameter("price", price));
        result.add(new PostParameter("event_pk", eventPk));

        result.add(new PostParameter("unsubscribe_hours", unsubscribeHours));
        result.add(new PostParameter("penalty_hours_from", penaltyHoursFrom));
        result.add(new PostParameter("penalty_hours_till", penaltyHoursTill));
        result.add(new PostParameter("penalty_ai", penaltyAi));
        result.add(new PostParameter("penalty_hours_less", penaltyHoursLess));
        result.add(new PostParameter("penalty_ai_less", penaltyAiLess));
        result.add(new PostParameter("use_blog", useBlog));

        result.add(new PostParameter("start_now_flag", isStartNow ? "1" : "0"));

        return result;
    }

}
