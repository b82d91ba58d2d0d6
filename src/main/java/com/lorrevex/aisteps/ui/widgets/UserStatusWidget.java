/*
 * Shows four presence rows (online, away, busy, offline), marks the stored status as done and, on
 * a click, sends the new status to PresenceWebService. A successful response takes one of three
 * paths. Going offline starts GoOfflineIntentService and an OFFLINE StatusTimeoutTask. Leaving
 * offline starts GoOnlineIntentService, an ONLINE timeout task and a recents refresh. Any other
 * switch finishes at once through onStatusSyncDone. From the click until onStatusSyncDone or an
 * error response, every row is disabled. The single pendingStatusTask is shared by the click
 * callbacks, the static helpers and SipRegistrationStatusReceiver, which is registered on attach
 * and unregistered on detach.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.service.GoOfflineIntentService;
import com.lorrevex.aisteps.core.service.GoOnlineIntentService;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.PresenceWebService;
import com.lorrevex.aisteps.user.UserService;

import roboguice.RoboGuice;

import unnamed.AppLog;
import unnamed.CompletionListener;
import unnamed.StatusTimeoutTask;

/**
 * Display the user status with timeouts - we show spinners when starting /
 * stopping and check if there is a timeout
 */
public class UserStatusWidget extends RelativeLayout
{
    /**
     * Canonical class name, used as the tag for errors logged here and returned by getLogTag.
     */
    private String logTag = UserStatusWidget.class.getCanonicalName();

    /**
     * Row-state view found in the inflated layout: markProgress(rowId) and markDone(rowId) point
     * it at a row, and markDone() ends the progress. Only the attribute constructor sets it.
     */
    UserStatusProgressWidget progressWidget;

    /**
     * At most one timeout task is kept, because each new one cancels and drops the previous one
     * first. The registration receiver cancels it, and clearPendingTask nulls it.
     */
    StatusTimeoutTask pendingStatusTask;

    @Inject
    private RecentsService recentsService;
    /**
     * Created on the first attach and reused on later attaches, so detach always unregisters the
     * same instance that was registered.
     */
    private SipRegistrationStatusReceiver registrationReceiver;
    @Inject
    UserService userService;

    @Inject
    PresenceWebService presenceWebService;

    /**
     * Injects the services but inflates no layout and configures no rows; only the two-argument
     * constructor does the row setup.
     */
    public UserStatusWidget(Context context)
    {
        super(context);

        RoboGuice.injectMembers(context, this);
    }

    public UserStatusWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Injection must come before setupStatusRow below, which reads userService for the stored
        // presence state.
        RoboGuice.injectMembers(context, this);

        // Inflate the XML view
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout's children to the widget, so the
        // findViewById calls below can find the rows.
        inflater.inflate(R.layout.user_status_widget, this);

        // Must be looked up before setupStatusRow, which calls markDone on it for the row that
        // matches the stored status.
        progressWidget = (UserStatusProgressWidget) findViewById(R.id.main_row_status);

        // Configure progress views
        setupStatusRow(R.id.user_status_online,
            R.drawable.online_left_panel,
            R.string.user_status_online,
            PresenceState.ONLINE);
        setupStatusRow(R.id.user_status_away,
            R.drawable.away_left_panel,
            R.string.user_status_away,
            PresenceState.AWAY);
        setupStatusRow(R.id.user_status_busy,
            R.drawable.busy_left_panel,
            R.string.user_status_busy,
            PresenceState.BUSY);
        setupStatusRow(R.id.user_status_offline,
            R.drawable.offline_left_panel,
            R.string.user_status_offline,
            PresenceState.OFFLINE);
    }

    @TargetApi(11)
    public UserStatusWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        RoboGuice.injectMembers(context, this);
    }

    /**
     * Fills one row's icon and title, marks the row done when it holds the stored status, and
     * attaches the click handler that changes presence to state. rowId must name a LinearLayout in
     * the inflated layout that contains row_icon and row_title.
     */
    private void setupStatusRow(final int rowId,
            int imageId,
            int titleId,
            final PresenceState state)
    {
        // Numeric status code. Rows, the stored state and the response branches are all compared
        // by this code rather than by the PresenceState itself.
        final int status = state.getStatus();

        LinearLayout row = (LinearLayout) findViewById(rowId);
        ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
        icon.setImageResource(imageId);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(titleId);

        // Mark as done if this is our status
        if (userService.getPresenceState().getStatus() == status)
        {
            progressWidget.markDone(rowId);
        }

        // The listener captures rowId, status and state, so each row always requests its own fixed
        // PresenceState.
        row.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clicking the row that already holds the current status does nothing. Otherwise
                // the whole widget stays disabled until onStatusSyncDone runs or the request fails.
                if (userService.getPresenceState().getStatus() != status)
                {
                    // Disable all rows until the process finishes
                    setEnabledRecursive(UserStatusWidget.this, false);

                    // Show progress on the selected row
                    progressWidget.markProgress(rowId);

                    // Update status in the server
                    presenceWebService.updatePresenceStatus(userService.getUserId(),
                        userService.isProSelected(),
                        state,
                        new Response.Listener()
                        {

                            // The branches compare against the stored status, which still holds
                            // the old value here because setPresenceState runs at the end; moving
                            // that call earlier would stop the leaving-offline branch from ever
                            // matching. Example: with OFFLINE stored, clicking AWAY starts the
                            // online service with AWAY and an ONLINE timeout task; with ONLINE
                            // stored, clicking BUSY re-enables the rows at once.
                            @Override
                            public void onResponse(Object response)
                            {
                                // If going offline, start the offline
                                // service and wait for the unregistration
                                // broadcast
                                if (status == PresenceState.OFFLINE.getStatus())
                                {
                                    // Stop the service
                                    getContext().startService(new Intent(getContext(),
                                        GoOfflineIntentService.class));

                                    // Cancel and reset any pending task
                                    if (pendingStatusTask != null)
                                    {
                                        // Cancels any earlier task before the field is
                                        // overwritten, so the old task is not left without a
                                        // reference that could cancel it.
                                        pendingStatusTask.cancelTask();
                                        pendingStatusTask = null;
                                    }

                                    // Execute timeout task for the
                                    // OFFLINE
                                    // status
                                    pendingStatusTask =
                                        new StatusTimeoutTask(UserStatusWidget.this,
                                            PresenceState.OFFLINE);
                                    // Starts the OFFLINE timeout task with this widget; an
                                    // ACTION_UNREGISTRATION_FINISHED broadcast to the receiver
                                    // cancels it.
                                    pendingStatusTask.execute();
                                }
                                // Otherwise, we have to wait for the
                                // registration
                                // broadcast
                                else if (userService.getPresenceState().getStatus() == PresenceState.OFFLINE.getStatus()
                                    && status != userService.getPresenceState().getStatus())
                                {
                                    // Start the service
                                    Intent startServiceIntent =
                                        new Intent(getContext(),
                                            GoOnlineIntentService.class);
                                    // The intent carries the chosen target state under this key,
                                    // while the timeout task below uses ONLINE for every
                                    // non-offline target.
                                    startServiceIntent.putExtra("EXTRA_CURRENT_PRESENCE_STATUS",
                                        state);
                                    getContext().startService(startServiceIntent);

                                    // Cancel and reset any pending task

                                    if (pendingStatusTask != null)
                                    {
                                        pendingStatusTask.cancelTask();
                                        pendingStatusTask = null;
                                    }

                                    // Execute timeout task for the
                                    // ONLINE
                                    // status
                                    pendingStatusTask =
                                        new StatusTimeoutTask(UserStatusWidget.this,
                                            PresenceState.ONLINE);
                                    // Only this path, coming back from offline, also pulls recent
                                    // chats afterwards.
                                    pendingStatusTask.execute();
                                    // refresh recent chats
                                    refreshRecentChats();
                                }
                                // We toggle between the three remaining
                                // states, so mark done
                                else
                                {
                                    // Switching among online, away and busy needs no service
                                    // start, so the rows finish and re-enable right away.
                                    onStatusSyncDone();
                                }

                                // Persist the status we just set
                                userService.setPresenceState(state,
                                    true);
                            }
                        },
                        new Response.ErrorListener()
                        {

                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // On error, log it and restore the rows to the stored status
                                AppLog.error(logTag, "error", error);
                                // The new state was never persisted, so mapping the stored status
                                // back to its row moves the done mark off the row that showed
                                // progress.
                                progressWidget.markDone(rowIdForStatus(userService.getPresenceState().getStatus()));
                                setEnabledRecursive(UserStatusWidget.this, true);
                            }
                        });
                }
            }
        });
    }

    /**
     * Maps a status code to its row id. Any code other than online, away or busy, offline
     * included, falls through to the offline row.
     */
    private int rowIdForStatus(int status)
    {
        if (status == PresenceState.ONLINE.getStatus()) return R.id.user_status_online;
        if (status == PresenceState.AWAY.getStatus()) return R.id.user_status_away;
        if (status == PresenceState.BUSY.getStatus()) return R.id.user_status_busy;
        return R.id.user_status_offline;
    }

    /**
     * Static accessor for the private log tag, for callers outside this class.
     */
    public static String getLogTag(UserStatusWidget widget)
    {
        return widget.logTag;
    }

    /**
     * Forgets the pending timeout task once it has finished.
     */
    public static void clearPendingTask(UserStatusWidget widget)
    {
        widget.pendingStatusTask = null;
    }

    /**
     * Called from the outside to indicate that the sync with SIP is done
     */
    public void onStatusSyncDone()
    {
        // Also reached directly from the response handler for switches among online, away and
        // busy.
        progressWidget.markDone();

        // Enable rows again
        setEnabledRecursive(this, true);
    }
    
    /**
     * Depth-first: sets the container's own flag, then recurses into every child of a ViewGroup.
     * Disabled rows don't fire their click listeners, which blocks a second request while one is
     * in flight.
     */
    public void setEnabledRecursive(View container, boolean status)
    {
        container.setEnabled(status);
        if (container instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++)
            {
                View child = ((ViewGroup) container).getChildAt(i);
                setEnabledRecursive(child, status);
            }
        }
    }

    /**
     * Refresh recent chats by pulling them from the server
     */
    public void refreshRecentChats()
    {
        // Once the server pull completes, sends ACTION_REFRESH_RECENT_CHATS so that receivers for
        // recent chats can reload their lists.
        recentsService.pullRecentCallsFromServer(new CompletionListener()
        {

            @Override
            public void onComplete()
            {
                // After the pull has finished, broadcast a message
                // to refresh all lists
                getContext().sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CHATS"));
            }
        });
    }

    /**
     * Static class holding an explicit reference to its widget. It only cancels the widget's
     * pending timeout task and leaves the field set.
     */
    public static class SipRegistrationStatusReceiver extends
            BroadcastReceiver
    {
        final UserStatusWidget widget;

        public SipRegistrationStatusReceiver(UserStatusWidget widget)
        {
            this.widget = widget;
        }

        @Override
        public void onReceive(Context context,
                Intent intent)
        {
            String action = intent.getAction();
            // If the pending status was ONLINE, then we should have received
            // registration is ok
            if (action.equals("ACTION_REGISTRATION_FINISHED"))
            {
                // The field is null until a click starts an offline or online change, and again
                // after clearPendingTask, so the null check is needed.
                if (widget.pendingStatusTask != null)
                {
                    widget.pendingStatusTask.cancelTask();
                }
            }
            // If the pending status was OFFLINE, then we should have received
            // unregistration is ok
            else if (action.equals("ACTION_UNREGISTRATION_FINISHED"))
            {
                // Same cancel as for registration. Either broadcast cancels whichever task is
                // pending, whatever state that task was created for.
                if (widget.pendingStatusTask != null)
                {
                    widget.pendingStatusTask.cancelTask();
                }
            }
        }

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (registrationReceiver == null)
        {
            registrationReceiver = new SipRegistrationStatusReceiver(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REGISTRATION_FINISHED");
        filter.addAction("ACTION_UNREGISTRATION_FINISHED");
        // Registered on every attach and removed in onDetachedFromWindow, which keeps one
        // registration per attach.
        getContext().registerReceiver(registrationReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // unregisterReceiver throws if the receiver isn't registered; the failure is logged
        // instead of breaking detach.
        try
        {
            if (registrationReceiver != null)
            {
                getContext().unregisterReceiver(registrationReceiver);
            }
        }
        catch (Exception e)
        {
            AppLog.error(logTag, "onDetachedFromWindow", e);
        }
    }
}
