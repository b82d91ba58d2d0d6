/*
 * Reloads recent calls and chats on request by broadcast, with handleReceive mapping each refresh
 * action to refreshRecentChats, refreshRecentCalls or both. Calls are delegated to RecentsService.
 * Chats are fetched here with a Volley JacksonRequest against the history list endpoint, turned
 * into RecentChatEvent objects and saved in one bulk call. The injected services are used again
 * inside the request callbacks, which run asynchronously once the queue delivers a response.
 */
package com.lorrevex.aisteps.core.receiver;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.HistoryWebService;
import com.lorrevex.aisteps.rest.entity.HistoryChatDetail;
import com.lorrevex.aisteps.rest.entity.HistoryListDetailedResponse;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.AppLog;
import unnamed.JacksonRequest;

public class RecentsLoaderReceiver extends RoboBroadcastReceiver {

    final static String TAG = RecentsLoaderReceiver.class.getName();

    @Inject
    RecentsService recentsService;

    @Inject
    UserService userService;

    @Inject
    DisplayNameService displayNameService;

    @Inject
    private HistoryWebService historyWebService;


    private void refreshRecentCalls() {
        this.recentsService.pullRecentCallsFromServer(null);
    }

    private void refreshRecentChats() {
        // The URL combines the session parameters from HistoryWebService with the user's own SIP
        // id as list_owner, so the list fetched is the history owned by this user.
        final String url = "https://api.example/rvil/history.php?method=list_detailed" + this.historyWebService.getSessionParams() + "&list_owner=" + historyWebService.userService.getSipId();

        /**
         * Drop the cached response so the recents are always fetched from the server
         * */
        this.historyWebService.requestQueue.getCache().remove(url);

        AppLog.d(HistoryWebService.TAG, "getRecentChatEventsWithTime() url = " + url);

        // The request parses the body into HistoryListDetailedResponse; it uses the same url
        // string whose cache entry was just removed, so it is not answered from that cached copy.
        final JacksonRequest<HistoryListDetailedResponse> req = new JacksonRequest<HistoryListDetailedResponse>(url, HistoryListDetailedResponse.class,
                new Response.Listener<HistoryListDetailedResponse>() {
                    @Override
                    public void onResponse(HistoryListDetailedResponse response) {
                        // A null response saves nothing and logs nothing.
                        if (response != null) {
                            List<RecentChatEvent> allRecentChatEvents = new ArrayList<RecentChatEvent>();

                            final List<HistoryChatDetail> historyChats = response.getChats();
                            // A null or empty chat list saves nothing. If every entry is filtered
                            // out, bulkSaveRecentChatEvents is still called with an empty list.
                            if (historyChats != null && historyChats.size() > 0) {

                                RecentChatEvent recentChatEvent;

                                for (HistoryChatDetail historyChat : historyChats) {
                                    if (historyChat != null) {

                                        //messageSentTo contains the contact we had a conversation with, the recipient may either be the remoteUserSipId or a conference Id
                                        final String messageSentTo = historyChat.getMessageSentTo();
                                        final String messageSentFrom = historyChat.getMessageSentFrom();

                                        /**
                                         * Filter out events that were sent to ourselves
                                         * */
                                        if (messageSentTo != null && !messageSentTo.equals(messageSentFrom)) {

                                            try {
                                                // The recipient's display name is stored even for
                                                // entries later dropped for JSON content; a failure
                                                // here is only logged and the entry is still turned
                                                // into an event.
                                                displayNameService.createOrUpdateContactName(messageSentTo, historyChat.getDisplayName());
                                            } catch (SQLException e) {
                                                AppLog.e(TAG, "Could not save display name", e);
                                            } catch (StringUtils.EmptyArgumentException e) {
                                                AppLog.d(TAG, "Could not save display name");
                                            }

                                            recentChatEvent = new RecentChatEvent();

                                            recentChatEvent.setSipCallId(historyChat.getSipCallId());

                                            // Date reads getTime() as milliseconds since the
                                            // epoch.
                                            recentChatEvent.setStartTime(new Date(historyChat.getTime()));

                                            // Direction is decided by HistoryChatDetail against
                                            // the current user's SIP id, and incoming is simply
                                            // its negation.
                                            boolean isOutgoingCall = historyChat.isOutgoing(userService.getSipId());

                                            //It can only be incoming if it's NOT outgoing
                                            recentChatEvent.setIncoming(!isOutgoingCall);

                                            boolean isConferenceUri = ConferenceService.isConferenceId(historyChat.getMessageSentTo());

                                            // The stored SIP id is the other party of the
                                            // conversation. For example, a message from X to the
                                            // user is incoming and not to a conference, so the id
                                            // is X; a message from X to a conference id is
                                            // incoming but stored under the conference id; any
                                            // outgoing message is stored under its recipient.
                                            if (isOutgoingCall) {
                                                recentChatEvent.setSipId(historyChat.getMessageSentTo());
                                            } else {
                                                if (isConferenceUri) {
                                                    recentChatEvent.setSipId(messageSentTo);
                                                } else {
                                                    recentChatEvent.setSipId(messageSentFrom);
                                                }
                                            }

                                            AppLog.d(TAG, "getRecentChatEventsWithTime historyChat.getContentType() = " + historyChat.getContentType() + " !ContentType.JSON.equalsIgnoreCase(historyChat.getContentType()) = " + !"application/json".equalsIgnoreCase(historyChat.getContentType()));

                                            /*
                                             * Store every recent except those with JSON content
                                             * */
                                            if (!"application/json".equalsIgnoreCase(historyChat.getContentType())) {

                                                allRecentChatEvents.add(recentChatEvent);
                                            }
                                        }
                                    }
                                }
                                // Saving happens once per response, after the loop, so all kept
                                // events reach RecentsService in a single call.
                                recentsService.bulkSaveRecentChatEvents(allRecentChatEvents);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure the error is only logged; nothing is retried or
                // saved.
                AppLog.e(TAG, "pullRecentChatsFromServer()", error);
            }
        });


        // Adding to the queue only schedules the request; refreshRecentChats returns before any
        // response arrives.
        this.historyWebService.requestQueue.add(req);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {

        String action = intent.getAction();

        AppLog.d(TAG, "onReceive " + action);

        // Unknown actions are ignored. For ACTION_REFRESH_ALL_RECENTS the chat request is only
        // queued before the calls refresh starts, so the two refreshes are not ordered by
        // completion.
        if (action.equals("ACTION_REFRESH_RECENT_CHATS")) {
            refreshRecentChats();
        } else if (action.equals("ACTION_REFRESH_RECENT_CALLS")) {
            refreshRecentCalls();
        } else if (action.equals("ACTION_REFRESH_ALL_RECENTS")) {
            refreshRecentChats();
            refreshRecentCalls();
        }
    }
}
