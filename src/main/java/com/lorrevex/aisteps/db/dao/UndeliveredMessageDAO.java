/*
 * Persists undelivered SIP messages together with their extra SipHeader rows, which live in a
 * separate table reached through the header Dao passed to the constructor. Creating a message
 * inserts the message row first and then each header that points back to it; deleting removes the
 * headers first. A lookup by remote SIP id returns one message or null.
 */
package com.lorrevex.aisteps.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.db.entity.messages.SipHeader;
import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import unnamed.AppLog;

public class UndeliveredMessageDAO extends BaseDaoImpl<UndeliveredMessage, Integer> {

    private final static String TAG = UndeliveredMessageDAO.class.getCanonicalName();
    /**
     * Only create and deleteBuilder are called on it, so its id type is left open.
     */
    private final Dao<SipHeader, ?> sipHeaderDao;

    public UndeliveredMessageDAO(ConnectionSource connectionSource, Class<UndeliveredMessage> dataClass, Dao<SipHeader, ?> sipHeaderDao) throws SQLException {
        super(connectionSource, dataClass);
        this.sipHeaderDao = sipHeaderDao;
    }

    @Override
    public int create(UndeliveredMessage data) throws SQLException {
        // The message is inserted first so it holds an id before the headers that reference it are
        // written.
        int retVal = super.create(data);
        if (data != null) {
            Collection<SipHeader> sipHeaders = data.getExtraHeadersAsCollection();
            if (sipHeaders != null) {
                for (SipHeader sipHeader : sipHeaders) {
                    AppLog.debug(TAG, "sipmessage create()  sipHeader = " + sipHeader);
                    // Each header is linked back to the message so that its foreign key column
                    // gets the message id. If a header insert throws, the message row and any
                    // earlier headers stay stored.
                    sipHeader.setUndeliveredMessage(data);
                    sipHeaderDao.create(sipHeader);
                }
            }
        }
        return retVal;
    }

    /**
     * Headers are deleted before the message row, the reverse of create: the stored rows that
     * point to this message. Null data skips header cleanup and is still passed to super.delete.
     */
    @Override
    public int delete(UndeliveredMessage data) throws SQLException {
        if (data != null) {
            DeleteBuilder<SipHeader, ?> sipHeaders = sipHeaderDao.deleteBuilder();
            sipHeaders.where().eq("undeliveredMessage_id", data.getId());
            sipHeaders.delete();
        }
        return super.delete(data);
    }

    public UndeliveredMessage getUndeliveredMessageBySipId(String sipId) {
        UndeliveredMessage item = null;
        try {
            // Returns the first match, or null when none matches or the query throws.
            List<UndeliveredMessage> items = this.query(this.queryBuilder().where().eq(UndeliveredMessage.COLUMN_REMOTE_SIP_ID, sipId).prepare());
            if (items.size() > 0) {
                return items.get(0);
            }
        } catch (SQLException e) {
            AppLog.error(TAG, "getUndeliveredMessageBySipId", e);
        }
        return item;
    }

}
