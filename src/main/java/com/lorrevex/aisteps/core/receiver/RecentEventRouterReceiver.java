package com.lorrevex.aisteps.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.lorrevex.aisteps.recents.RecentsService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.AppLog;
import unnamed.SessionEventListener;

/**
 * Updates the new-event counters through RecentsService, then pushes counts to the registered
 * listeners. The listener methods stand for categories here: onEnded carries the call count,
 * onRinging chats, onFailed contacts, onConnected the total, and onStart a refresh.
 */
public class RecentEventRouterReceiver extends RoboBroadcastReceiver

{
    private static final String TAG = RecentEventRouterReceiver.class.getName();

    @Inject
    private RecentsService recentsService;

    /**
     * Duplicates are allowed. A listener added twice is notified twice, and remove drops only one
     * occurrence.
     */
    private List<SessionEventListener> listeners = new ArrayList<SessionEventListener>();


    /**
     * The count is read from RecentsService once per listener, not once per loop.
     */
    private void notifyCallsChanged()
    {
        /**
         * We need to notify the UI to reflect new recent calls
         * AND
         * We need to notify the tab and main activity badge
         */
        for (SessionEventListener listener : listeners)
            listener.onEnded(recentsService.getNewRecentCallEventCount());

        notifyBadgesChanged();
    }

    private void notifyChatsChanged()
    {
        /**
         * Notify the listeners that the new chat count has changed
         */
        for (SessionEventListener listener : listeners)
            listener.onRinging(recentsService.getNewRecentChatEventCount());

        notifyBadgesChanged();
    }

    /**
     * We notify the UI that recent contact requests have changed
     * */
    private void notifyContactsChanged()
    {
        for (SessionEventListener listener : listeners)
            listener.onFailed(recentsService.getNewRecentContactEventCount());

        notifyBadgesChanged();
    }

    private void notifyRecentsRefreshed()
    {
        for (SessionEventListener listener : listeners)
            listener.onStart();
    }

    /**
     * Runs after every category notification, so listeners receive the category count first and
     * the total after it. The ACTION_REFRESH_BADGES broadcast reaches receivers that are not in
     * this list.
     */
    private void notifyBadgesChanged()
    {
        /**
         * One way or the other, we need to notify the listeners to refresh all the badges
         */
        for (SessionEventListener listener : listeners)
            listener.onConnected(recentsService.getTotalNewRecentEventCount());

        //Broadcast a request to refresh the badges
        recentsService.context.sendBroadcast(new Intent("ACTION_REFRESH_BADGES"));
    }

    public final void addListener(final SessionEventListener listener)
    {
        listeners.add(listener);
    }

    public final void removeListener(final SessionEventListener listener)
    {
        listeners.remove(listener);
    }


    @Override
    protected void handleReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        AppLog.d(TAG, "handleReceive action = " + action);
        ArrayList<String> ids;

        if (action.equals("ACTION_RECENT_CALLS_ADDED")) {

            ids = intent.getStringArrayListExtra("EXTRA_NEW_RECENT_EVENT_LIST");

            // Counters are persisted before notifying, so the counts read in notifyCallsChanged
            // already include these ids.
            this.recentsService.persistRecentCallEventCounters(ids);

            notifyCallsChanged();

        } else if (action.equals("ACTION_RECENT_CHATS_ADDED")) {
             /*
            *Unlike contacts, chats already hit the DB and so we just need to ask the DB how many new chat counts are outstanding
            * */
            notifyChatsChanged();
        } else if (action.equals("ACTION_RECENT_CONTACTS_ADDED")) {
            ids = intent.getStringArrayListExtra("EXTRA_NEW_RECENT_EVENT_LIST");

            this.recentsService.persistRecentContactEventCounters(ids);

            notifyContactsChanged();
        } else if (action.equals("ACTION_RECENT_CONTACTS_REMOVED")) {

            // A SQLException during the delete is only logged. Listeners are notified either way
            // and re-read the counts.
            final String toDelete = intent.getStringExtra("EXTRA_DELETED_INCOMING_CONTACT_REQUEST_EVENT_ID");

            try {
                this.recentsService.dbHelper.getRecentContactDao().deleteById(toDelete);
            } catch (SQLException e) {
                AppLog.e(RecentsService.logTag, "removeNewRecentContactRequestEvent", e);
            }

            notifyContactsChanged();
        } else if (action.equals("ACTION_CLEAR_NEW_CALL_COUNT")) {

            String conversationId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");

            // A missing or empty remote id clears every call counter. A specific id clears only
            // that conversation and sends no notification from here.
            if (TextUtils.isEmpty(conversationId)) {

                int affectedRows = this.recentsService.clearRecentCallEventCounter();

                /**
                 * If no counters were cleared, the number of outstanding counters is unchanged and no notification is needed
                 * */
                if (affectedRows > 0) {

                    notifyCallsChanged();
                }
            } else {
                this.recentsService.clearNewRecentEventsFor(conversationId);
            }
        } else if (action.equals("ACTION_CLEAR_NEW_CHAT_COUNT")) {

            String conversationId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");

            // Neither branch notifies listeners for chats, whether all counters or one
            // conversation are cleared.
            if (TextUtils.isEmpty(conversationId)) {
                this.recentsService.clearRecentChatEventCounters();



            } else {
                this.recentsService.clearNewRecentChatEventsFor(conversationId);
            }
        } else if (action.equals("ACTION_CLEAR_NEW_CONTACT_COUNT")) {

            int affectedRows = this.recentsService.clearRecentContactEventCounter();

            // As with calls, listeners are notified only when rows were actually cleared.
            if (affectedRows > 0) {
                notifyContactsChanged();
            }
        } else if (action.equals("ACTION_NOTIFY_MAIN_ACTIVITY_OF_NEW_RECENT_EVENT_COUNT")) {
            notifyBadgesChanged();
        } else if (action.equals("ACTION_RECENTS_REFRESHED")) {


            notifyRecentsRefreshed();
        }
    }
}
