/*
 * Holds one scheduled event as Jackson reads it from JSON, with setters so code can also fill or
 * edit it, plus a client-side selected flag that has no JSON key. Start and end each arrive twice,
 * as text and as Unix values. The date field alone drives compareTo, so sorting a list orders
 * events by date. Most numeric-looking values, such as price, sessions and max_participants, stay
 * strings and are not parsed here; only subscribers and the two Unix times are numbers. Two flags
 * are derived from strings: isSignedUp from signed_up and isEventStarted from conf_room.
 */
package com.lorrevex.aisteps.rest.entity.events;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Events compare by date only, so two different events on the same date compare as equal, and a
 * sorted set would keep just one of them.
 */
public class EventDetails extends GenericJsonEntity implements Comparable<EventDetails> {
    @JsonProperty("event_pk") private String eventPk;
    /**
     * The text and Unix forms of start and end come from separate JSON keys and nothing here keeps
     * them in step; setStartTime does not change startTimeUnix, nor the reverse.
     */
    @JsonProperty("starttime") private String startTime;
    @JsonProperty("endtime") private String endTime;
    /**
     * These are primitive longs, so a missing unix_starttime or unix_endtime reads as 0 rather
     * than null.
     */
    @JsonProperty("unix_starttime") private long startTimeUnix;
    @JsonProperty("unix_endtime") private long endTimeUnix;
    /**
     * Jackson converts the "date" value into a java.util.Date, and this is the only field
     * compareTo looks at.
     */
    @JsonProperty("date") private Date date;
    @JsonProperty("status") private String status;
    @JsonProperty("text") private String text;
    /**
     * service_pk, service_type and sub_service use the same keys that ProfessionalEvent sends,
     * where sub_service comes from its serviceSubType field.
     */
    @JsonProperty("service_pk") private String servicePk;
    @JsonProperty("service_type") private String serviceType;
    @JsonProperty("sub_service") private String subService;
    @JsonProperty("price") private String price;
    /**
     * replication, billing and sessions are strings passed through unchanged; ProfessionalEvent
     * posts values under the same three names.
     */
    @JsonProperty("replication") private String replication;
    @JsonProperty("max_participants") private String maxParticipants;
    @JsonProperty("billing") private String billing;
    @JsonProperty("sessions") private String sessions;
    @JsonProperty("first_session") private String firstSession;
    @JsonProperty("first_session2") private String firstSession2;
    /**
     * The unsubscribe and penalty values are kept as raw strings, so any hour arithmetic or
     * comparison must parse them first.
     */
    @JsonProperty("unsubscribe_hours") private String unsubscribeHours;
    @JsonProperty("penalty_hours_from") private String penaltyHoursFrom;
    @JsonProperty("penalty_hours_till") private String penaltyHoursTill;
    @JsonProperty("penalty_ai") private String penaltyAi;
    /**
     * A primitive int, so an absent "subscribers" key reads as 0.
     */
    @JsonProperty("subscribers") private int subscribers;
    @JsonProperty("service_description") private String serviceDescription;
    @JsonProperty("penalty_hours_less") private String penaltyHoursLess;
    @JsonProperty("penalty_ai_less") private String penaltyAiLess;
    @JsonProperty("conf_room") private String confRoom;
    @JsonProperty("customer_display_pro") private String customerDisplayPro;
    @JsonProperty("customer_pk") private String customerPk;
    /**
     * Flag string; isSignedUp treats only "1" as true.
     */
    @JsonProperty("signed_up") private String signedUp;
    @JsonProperty("name") private String name;
    @JsonProperty("image") private String image;
    /**
     * The JSON key "image_130_65" fills this field, which getImagePreview returns.
     */
    @JsonProperty("image_130_65") private String imagePreview;
    @JsonProperty("noimage_color") private String noImageColor;

    /**
     * Client-side selection state that starts false; it has no JSON key but toString prints it.
     */
    private boolean selected = false;

    /**
     * Sorts by date ascending through Date.compareTo: an earlier date returns a negative number
     * against a later one, and equal dates return 0. Both dates must be non-null, because a null
     * date on either side raises NullPointerException.
     */
    @Override
    public int compareTo(EventDetails o) {
        return getDate().compareTo(o.getDate());
    }

    public String getBilling() {
        return billing;
    }

    public String getConfRoom() {
        return confRoom;
    }

    public String getCustomerDisplayPro() {
        return customerDisplayPro;
    }

    public String getCustomerPk() {
        return customerPk;
    }

    public Date getDate() {
        return date;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getEndTimeUnix() {
        return endTimeUnix;
    }

    public String getEventPk() {
        return eventPk;
    }

    public String getFirstSession() {
        return firstSession;
    }

    public String getFirstSession2() {
        return firstSession2;
    }

    public String getImage() {
        return image;
    }

    public String getImagePreview() {
        return imagePreview;
    }

    public String getMaxParticipants() {
        return maxParticipants;
    }

    public String getName() {
        return name;
    }

    public String getNoImageColor() {
        return noImageColor;
    }

    public String getPenaltyAi() {
        return penaltyAi;
    }

    public String getPenaltyAiLess() {
        return penaltyAiLess;
    }

    public String getPenaltyHoursFrom() {
        return penaltyHoursFrom;
    }

    public String getPenaltyHoursLess() {
        return penaltyHoursLess;
    }

    public String getPenaltyHoursTill() {
        return penaltyHoursTill;
    }

    public String getPrice() {
        return price;
    }

    public String getReplication() {
        return replication;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public String getServicePk() {
        return servicePk;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSessions() {
        return sessions;
    }

    public String getSignedUp() {
        return signedUp;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartTimeUnix() {
        return startTimeUnix;
    }

    public String getStatus() {
        return status;
    }

    public String getSubService() {
        return subService;
    }

    public int getSubscribers() {
        return subscribers;
    }

    public String getText() {
        return text;
    }

    public String getUnsubscribeHours() {
        return unsubscribeHours;
    }

    /**
     * A room of "  " trims to "" and returns false; a null room returns false without reaching
     * trim.
     */
    public boolean isEventStarted() {
        // a started event has a non-blank conference room
        return getConfRoom() != null && !getConfRoom().trim().equals("");
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * "1" has no letter case, so equalsIgnoreCase acts like equals here; null or any other value,
     * such as "0", gives false.
     */
    public boolean isSignedUp() {
        return "1".equalsIgnoreCase(signedUp);
    }

    /**
     * The setters below let code build or adjust an event without JSON; each stores its argument
     * as given, with no validation or conversion.
     */
    public void setBilling(String billing) {
        this.billing = billing;
    }

    /**
     * Changing the conference room changes what isEventStarted returns.
     */
    public void setConfRoom(String confRoom) {
        this.confRoom = confRoom;
    }

    public void setCustomerDisplayPro(String customerDisplayPro) {
        this.customerDisplayPro = customerDisplayPro;
    }

    public void setCustomerPk(String customerPk) {
        this.customerPk = customerPk;
    }

    /**
     * Changing the date of an event already held in a sorted collection leaves that collection out
     * of order until it is sorted again.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeUnix(long endTimeUnix) {
        this.endTimeUnix = endTimeUnix;
    }

    public void setEventPk(String eventPk) {
        this.eventPk = eventPk;
    }

    public void setFirstSession(String firstSession) {
        this.firstSession = firstSession;
    }

    public void setFirstSession2(String firstSession2) {
        this.firstSession2 = firstSession2;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImagePreview(String imagePreview) {
        this.imagePreview = imagePreview;
    }

    public void setMaxParticipants(String maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoImageColor(String noImageColor) {
        this.noImageColor = noImageColor;
    }

    public void setPenaltyAi(String penaltyAi) {
        this.penaltyAi = penaltyAi;
    }

    public void setPenaltyAiLess(String penaltyAiLess) {
        this.penaltyAiLess = penaltyAiLess;
    }

    public void setPenaltyHoursFrom(String penaltyHoursFrom) {
        this.penaltyHoursFrom = penaltyHoursFrom;
    }

    public void setPenaltyHoursLess(String penaltyHoursLess) {
        this.penaltyHoursLess = penaltyHoursLess;
    }

    public void setPenaltyHoursTill(String penaltyHoursTill) {
        this.penaltyHoursTill = penaltyHoursTill;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReplication(String replication) {
        this.replication = replication;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void setServicePk(String servicePk) {
        this.servicePk = servicePk;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSessions(String sessions) {
        this.sessions = sessions;
    }

    public void setSignedUp(String signedUp) {
        this.signedUp = signedUp;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeUnix(long startTimeUnix) {
        this.startTimeUnix = startTimeUnix;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubService(String subService) {
        this.subService = subService;
    }

    public void setSubscribers(int subscribers) {
        this.subscribers = subscribers;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnsubscribeHours(String unsubscribeHours) {
        this.unsubscribeHours = unsubscribeHours;
    }

    /**
     * Prints every field, including the unannotated selected flag. String values appear in single
     * quotes, nulls print as null, and long and int values appear unquoted.
     */
    @Override
    public String toString() {
        return "EventDetails{" +
                "eventPk='" + eventPk + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", startTimeUnix=" + startTimeUnix +
                ", endTimeUnix=" + endTimeUnix +
                ", date=" + date +
                ", status='" + status + '\'' +
                ", text='" + text + '\'' +
                ", servicePk='" + servicePk + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", subService='" + subService + '\'' +
                ", price='" + price + '\'' +
                ", replication='" + replication + '\'' +
                ", maxParticipants='" + maxParticipants + '\'' +
                ", billing='" + billing + '\'' +
                ", sessions='" + sessions + '\'' +
                ", firstSession='" + firstSession + '\'' +
                ", firstSession2='" + firstSession2 + '\'' +
                ", unsubscribeHours='" + unsubscribeHours + '\'' +
                ", penaltyHoursFrom='" + penaltyHoursFrom + '\'' +
                ", penaltyHoursTill='" + penaltyHoursTill + '\'' +
                ", penaltyAi='" + penaltyAi + '\'' +
                ", subscribers=" + subscribers +
                ", serviceDescription='" + serviceDescription + '\'' +
                ", penaltyHoursLess='" + penaltyHoursLess + '\'' +
                ", penaltyAiLess='" + penaltyAiLess + '\'' +
                ", confRoom='" + confRoom + '\'' +
                ", customerDisplayPro='" + customerDisplayPro + '\'' +
                ", customerPk='" + customerPk + '\'' +
                ", signedUp='" + signedUp + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", imagePreview='" + imagePreview + '\'' +
                ", noImageColor='" + noImageColor + '\'' +
                ", selected=" + selected +
                '}';
    }
}
