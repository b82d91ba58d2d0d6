/*
 * Owns the "messages" SQLite database, which holds one ORMLite table for ChatMessage, and hands
 * out a lazily created DAO for it. Guice provides it as a singleton, so the cached DAO is shared;
 * close clears that cache so the next getChatMessageDao call asks the reopened helper for a fresh
 * one.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

import java.sql.SQLException;

import unnamed.AppLog;

@Singleton
public class ChatMessageDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "messages";
    /**
     * Changing this value triggers onUpgrade, which discards all stored chat messages.
     */
    private static final int VERSION = 40;
    private static final String TAG = ChatMessageDbHelper.class.getName();
    private Dao<ChatMessage, Long> chatMessageDao;

    @Inject
    public ChatMessageDbHelper(final Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void close() {
        super.close();
        chatMessageDao = null;
    }

    public Dao<ChatMessage, Long> getChatMessageDao() throws SQLException {
        if (chatMessageDao == null) {
            chatMessageDao = getDao(ChatMessage.class);
        }

        return chatMessageDao;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ChatMessage.class);
        } catch (SQLException e) {
            AppLog.error(TAG, "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        try {
            // The true flag tells TableUtils to ignore drop errors such as a missing table.
            TableUtils.dropTable(connectionSource, ChatMessage.class, true);
            // The one-argument onCreate comes from the ORMLite base class, which supplies its own
            // connection source and forwards to the two-argument method above.
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            AppLog.error(TAG, "error", e);
        }
    }

}
