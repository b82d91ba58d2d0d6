/*
 * One top event as an EventItem: customer key, start and end dates, service name and description,
 * images, event key, fallback color and display name, with unknown JSON keys ignored. getName
 * prefers the name and falls back to the service name, while getTitle and search use only the
 * service name. Setters let callers override the customer key, image, name and title.
 */
package com.lorrevex.aisteps.rest.entity.category;

import android.content.Context;
import android.text.TextUtils;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopEvent extends GenericJsonEntity implements EventItem {

    @JsonProperty("customer_pk")
    private long customer_pk;

    @JsonProperty("start_datetime")
    private Date startdate;

    @JsonProperty("end_datetime")
    private Date enddate;

    @JsonProperty("image_130_65")
    private String imagePreview;

    @JsonProperty("service_name")
    private String title;

    @JsonProperty("service_description")
    private String desc;

    @JsonProperty("image")
    private String image;

    @JsonProperty("event_pk")
    private String eventPk;

    @JsonProperty("noimage_color")
    private String noImageColor;

    @JsonProperty("name")
    private String name;

    public String getImage() {
        return image;
    }

    public String getName() {
        // TextUtils.isEmpty treats null and "" alike, so a null or "" name with title "Yoga"
        // returns "Yoga". If both are empty, the title is returned as it is, possibly null.
        return TextUtils.isEmpty(name) ? title : name;
    }

    @Override
    public String getNoImageColor() {
        return noImageColor;
    }

    @Override
    public String getImagePreview() {
        return imagePreview;
    }

    public long getCustomer_pk() {
        return customer_pk;
    }

    public String getDesc(Context context) {
        return desc;
    }

    public Date getStartdate() {
        return startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

        public void setCustomer_pk(long customer_pk) {
        this.customer_pk = customer_pk;
        }

        public void setImage(String image) {
        this.image = image;
        }

        public String getEventPk() {
        return eventPk;
        }

        public void setName(String name) {
        this.name = name;
        }

        public String getTitle() {
        return title;
        }

        /**
         * Changing the title also changes getName's fallback and the search field.
         */
        public void setTitle(String title) {
        this.title = title;
        }

        @Override
            public String getSearchableField(){
           return getTitle();
        }
    }
