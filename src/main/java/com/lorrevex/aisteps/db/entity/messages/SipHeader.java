/*
 * Persists one name/value SIP header as its own row, linked to the UndeliveredMessage it belongs
 * to through a required foreign key; UndeliveredMessage converts these rows to and from an Android
 * Bundle. Instances are built with the two-argument constructor and must get their parent through
 * setUndeliveredMessage before they are stored.
 */
package com.lorrevex.aisteps.db.entity.messages;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SipHeader implements Serializable {
    public static final long serialVersionUID = 49726532L;

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(canBeNull = false)
    private String headerName;

    @DatabaseField(canBeNull = false)
    private String headerValue;

    /**
     * Non-null foreign column; with foreignAutoRefresh, ORMLite loads the full parent row whenever
     * a header is read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UndeliveredMessage undeliveredMessage;

    /**
     * No-argument constructor that ORMLite uses when it builds objects from query results.
     */
    public SipHeader() {
    }

    public SipHeader(String headerName, String headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public Long getId() {
        return id;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUndeliveredMessage(UndeliveredMessage undeliveredMessage) {
        this.undeliveredMessage = undeliveredMessage;
    }

    @Override
    public String toString() {
        return "SipHeader{" +
                "id=" + id +
                ", headerName='" + headerName + '\'' +
                ", headerValue='" + headerValue + '\'' +
                '}';
    }
}
