/*
 * Holds a message text with its content type and target SIP id until it can be delivered, together
 * with its extra SIP headers. Headers live in two forms: the eager foreign collection of SipHeader
 * rows that ORMLite fills on load, and a Bundle passed to the constructor that is not a database
 * field and so is never stored. The two getters bridge them, turning the Bundle into SipHeader
 * objects for saving and the loaded rows back into a Bundle.
 */
package com.lorrevex.aisteps.db.entity.messages;

import android.os.Bundle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.AppLog;

@DatabaseTable
public class UndeliveredMessage {
    public static final String COLUMN_REMOTE_SIP_ID = "remoteSipId'";
    private static final String TAG = UndeliveredMessage.class.getName();

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(canBeNull = false, columnName = COLUMN_REMOTE_SIP_ID)
    private String remoteSipId;

    @DatabaseField(canBeNull = false)
    private String messageText;

    @DatabaseField(canBeNull = false)
    private String contentType;

    /**
     * Null on an object built by the four-argument constructor; ORMLite sets it when the row is
     * queried.
     */
    @ForeignCollectionField(eager = true)
    private Collection<SipHeader> extraHeaders;

    private Bundle extraHeadersBundle;

    public UndeliveredMessage() {
    }

    public UndeliveredMessage(String remoteSipId, String messageText, String contentType, Bundle extraHeaders) {
        this.remoteSipId = remoteSipId;
        this.messageText = messageText;
        this.contentType = contentType;
        this.extraHeadersBundle = extraHeaders;
    }

    /**
     * Returns null only when getExtraHeadersAsBundle does, that is when neither header form
     * exists.
     */
    public String getCallIdHeader() {
        Bundle extraHeaders = getExtraHeadersAsBundle();

        return extraHeaders != null ? extraHeaders.getString("Call-ID") : null;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Prefers the loaded rows; if two rows share a header name, the later one overwrites the
     * earlier in the Bundle. Without rows it returns the constructor's Bundle, which may be null.
     */
    public Bundle getExtraHeadersAsBundle() {
        Bundle extraHeadersBundle = new Bundle();

        AppLog.debug(TAG, "sipmessage getExtraHeadersAsBundle "+ extraHeaders +" extraHeadersBundle = " + this.extraHeadersBundle);
        if(extraHeaders != null) {
            for (SipHeader extraHeader : extraHeaders) {
                extraHeadersBundle.putString(extraHeader.getHeaderName(), extraHeader.getHeaderValue());
            }
        } else {
            extraHeadersBundle = this.extraHeadersBundle;
        }

        return extraHeadersBundle;
    }

    /**
     * Returns null rather than an empty list when there is no Bundle; the new SipHeader objects
     * have no parent set yet.
     */
    public Collection<SipHeader> getExtraHeadersAsCollection() {
        Collection<SipHeader> sipHeaders = null;

        if(extraHeadersBundle != null) {
            sipHeaders = new ArrayList<SipHeader>();

            for (String headerName : extraHeadersBundle.keySet()) {
                SipHeader sipHeader = new SipHeader(headerName, extraHeadersBundle.getString(headerName));

                sipHeaders.add(sipHeader);
            }
        }

        return sipHeaders;
    }

    public Long getId() {
        return id;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getRemoteSipId() {
        return remoteSipId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setRemoteSipId(String remoteSipId) {
        this.remoteSipId = remoteSipId;
    }
}
