/*
 * Shows one event and lets the viewer book, unbook or join it, while the event's owner can edit
 * it, delete it or start its conference. onCreate gets the event either from a serialized intent
 * extra or by fetching it by key. Every successful fetch replaces the shared eventDetails field
 * and calls populateEvent. populateEvent fills the views, sets button visibility from the end time
 * and signup state, loads the organiser's profile, and invalidates the options menu so
 * onPrepareOptionsMenu can add the owner-only items. Booking and unbooking go through a
 * confirmation dialog, switch the buttons at once, then refetch the event to redraw it. finish
 * reports RESULT_OK on every exit path.
 */
package com.lorrevex.aisteps.ui.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.widgets.BaseTextView;
import com.lorrevex.aisteps.user.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.ActivityErrorListener;
import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DateParts;
import unnamed.ErrorToastListener;
import unnamed.RedirectCallback;
import unnamed.FragmentResponseListener;

@ContentView(R.layout.activity_event_prof_detail)
public class EventDetailsActivity extends BaseRoboFragmentActivity {
    public static final String TAG = EventDetailsActivity.class.getSimpleName();

    /**
     * The event currently on screen, replaced whole by each successful fetch. It stays null until
     * onCreate reads the extra or the first fetch succeeds. onPrepareOptionsMenu is the only place
     * that tests it for null before use.
     */
    EventDetails eventDetails;

    @InjectView(R.id.event_detail_day)
    private TextView dayText;
    @InjectView(R.id.event_detail_group_tw_day_week)
    private TextView dayOfWeekText;
    @InjectView(R.id.event_detail_group_tw_month)
    private TextView monthText;
    @InjectView(R.id.event_detail_image)
    private ImageView eventImage;
    @InjectView(R.id.event_detail_name)
    private TextView nameText;
    @InjectView(R.id.event_detail_time)
    private TextView timeText;
    @InjectView(R.id.event_detail_pro_image)
    ImageView proImage;
    @InjectView(R.id.event_detail_price)
    private TextView priceText;
    @InjectView(R.id.event_detail_subscribers)
    private TextView subscribersText;
    @InjectView(R.id.event_detail_description)
    private BaseTextView descriptionText;

    @InjectView(R.id.event_detail_cancel_free_hours)
    private TextView cancelFreeHoursText;
    @InjectView(R.id.event_detail_cancel_price)
    private TextView cancelPriceText;
    @InjectView(R.id.event_detail_cancel_from_to)
    private TextView cancelFromToText;
    @InjectView(R.id.event_detail_cancel_less_price)
    private TextView cancelLessPriceText;
    @InjectView(R.id.event_detail_cancel_less_hours)
    private TextView cancelLessHoursText;

    @InjectView(R.id.event_detail_pro_name)
    TextView proNameText;
    @InjectView(R.id.event_detail_pro_view_detail)
    TextView proViewDetailText;
    @InjectView(R.id.event_detail_author_line)
    private LinearLayout authorLine;
    @InjectView(R.id.event_detail_terms)
    TextView termsText;

    @InjectView(R.id.event_detail_button_book)
    Button bookButton;
    @InjectView(R.id.event_detail_join)
    Button joinButton;
    @InjectView(R.id.event_detail_unbook)
    Button unbookButton;

    /**
     * Used in two ways: by onClickJoinEvent to join as a participant, and by the owner's start
     * view to check the event time and start the conference.
     */
    @Inject
    EventConferenceSipService eventConferenceSipService;

    @Inject
    EventWebService eventWebService;

    @Inject
    private UserService userService;

    @Inject
    private UserInfoWebService userInfoWebService;

    /**
     * Sets RESULT_OK before finishing, so the caller sees OK after a back press as well as after a
     * successful delete.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Opens the booking dialog only when checkBalance accepts the price parsed as a float;
     * otherwise nothing happens here. Float.valueOf throws NumberFormatException if the price text
     * is not numeric.
     */
    public void onClickBookEvent(View view) {
        if (userService.checkBalance(this, Float.valueOf(eventDetails.getPrice()))) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventDetailsActivity.this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.terms_and_conds));
            // The penalty amount in the message comes straight from the event price string.
            alertDialogBuilder.setMessage("Free unsuscribe up to 5 hours.\nCancellation penalty " + eventDetails.getPrice() + "ai$");
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.book_now_simple),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            showProgress();

                            // The booking result goes to a FragmentResponseListener bound to this
                            // activity. Failures go to an ActivityErrorListener, and the success
                            // path below does not run.
                            eventWebService.bookEvent(eventDetails.getEventPk(), new FragmentResponseListener<BaseStatusResponse>(
                                    EventDetailsActivity.this) {

                                @Override
                                protected void onSuccess(BaseStatusResponse response) {

                                    // These visibility changes match the signed-up branch of
                                    // populateEvent, so the screen shows the booking before the
                                    // refetch returns.
                                    termsText.setVisibility(View.GONE);
                                    bookButton.setVisibility(View.GONE);
                                    unbookButton.setVisibility(View.VISIBLE);
                                    joinButton.setVisibility(View.VISIBLE);

                                    final Toast toast = Toast.makeText(EventDetailsActivity.this,
                                            getString(R.string.successfully_subscribed), Toast.LENGTH_LONG);
                                    toast.show();

                                    // Refetches the event so that server-side fields, such as the
                                    // subscriber count and signup flag, are redrawn by
                                    // populateEvent.
                                    showProgress();
                                    eventWebService.getEventDetails(eventDetails.getEventPk(),
                                            new Response.Listener<EventDetailsData>() {

                                                @Override
                                                public void onResponse(final EventDetailsData responseData) {
                                                    hideProgress();
                                                    List<EventDetails> events = responseData.getEventDetails();

                                                    // Only the first event in the list is used. A null
                                                    // or empty list, or a null first element, leaves the
                                                    // current event and views unchanged.
                                                    if (events != null && events.size() > 0) {
                                                        EventDetails event = events.get(0);

                                                        if (event != null) {
                                                            eventDetails = event;
                                                            populateEvent();
                                                        }
                                                    }
                                                }

                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    hideProgress();
                                                    // A failed refetch is only logged; the optimistic
                                                    // button state set above stays as it is.
                                                    AppLog.error(TAG, "volleyError", volleyError);

                                                }
                                            });

                                    // Runs right after the refetch is queued, before its response
                                    // arrives. The join therefore goes through onClickJoinEvent
                                    // with whichever eventDetails is held at that moment.
                                    joinButton.performClick();

                                }
                            },new ActivityErrorListener(EventDetailsActivity.this, true));
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Passes the whole current event to the conference service, which handles joining.
     */
    public void onClickJoinEvent(View view) {
        eventConferenceSipService.joinEvent(eventDetails);
    }

    /**
     * Unlike booking, this path runs no balance check. It shows a confirmation dialog and, on
     * success, returns the screen to the not-signed-up state before refetching.
     */
    public void onClickUnbookEvent(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventDetailsActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.terms_and_conditions));
        alertDialogBuilder.setMessage(getString(R.string.you_will_unsubscribe));
        alertDialogBuilder.setPositiveButton(getString(R.string.unsubscribe),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This path uses the window's indeterminate progress indicator rather than
                        // showProgress.
                        setProgressBarIndeterminateVisibility(true);
                        eventWebService.unbookEvent(eventDetails.getEventPk(), new FragmentResponseListener<BaseStatusResponse>(EventDetailsActivity.this) {
                            @Override
                            protected void onSuccess(BaseStatusResponse response) {
                                // These changes match the not-signed-up branch of populateEvent,
                                // so the screen reflects the cancellation before the refetch
                                // returns.
                                termsText.setVisibility(View.VISIBLE);
                                bookButton.setVisibility(View.VISIBLE);
                                unbookButton.setVisibility(View.GONE);
                                joinButton.setVisibility(View.GONE);
                                showProgress();
                                eventWebService.getEventDetails(eventDetails.getEventPk(),
                                        new Response.Listener<EventDetailsData>() {
                                            @Override
                                            public void onResponse(final EventDetailsData responseData) {
                                                hideProgress();
                                                List<EventDetails> events = responseData.getEventDetails();
                                                if (events != null && events.size() > 0) {
                                                    EventDetails event = events.get(0);
                                                    if (event != null) {
                                                        eventDetails = event;
                                                        populateEvent();
                                                    }
                                                }
                                            }

                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        hideProgress();
                                        AppLog.error(TAG, "volleyError", volleyError);
                                    }
                                });

                                // The toast is shown as soon as unbooking succeeds, without
                                // waiting for the refetch.
                                final Toast toast = Toast.makeText(EventDetailsActivity.this, getString(R.string.event_success_unsubscribe_message), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }, new ActivityErrorListener(EventDetailsActivity.this, true));
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only logs the new configuration; any other handling is left to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.info(TAG, "onConfigurationChanged newConfig = " + newConfig);
    }

    /**
     * Refetches only when request code 1 comes back with RESULT_OK; every other result is ignored.
     * The method does not call super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setProgressBarIndeterminateVisibility(true);
            eventWebService.getEventDetails(eventDetails.getEventPk(),
                    new Response.Listener<EventDetailsData>() {
                        @Override
                        public void onResponse(final EventDetailsData responseData) {
                            // The progress indicator is turned off before the list is checked, so
                            // it clears even when no usable event comes back.
                            setProgressBarIndeterminateVisibility(false);
                            List<EventDetails> events = responseData.getEventDetails();
                            if (events != null && events.size() > 0) {
                                EventDetails event = events.get(0);
                                if (event != null) {
                                    eventDetails = event;
                                    populateEvent();
                                }
                            }
                        }
                    }, new ErrorToastListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setProgressBarIndeterminateVisibility(false);
                            // After clearing the progress indicator, error reporting is left to
                            // ErrorToastListener's own handling.
                            super.onErrorResponse(error);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar title is set before any event data exists, so it does not depend on how
        // the event is obtained.
        getActionBar().setTitle(getString(R.string.title_activity_contact_event_details));

        // A serialized event in the extras takes priority and is shown without a network call. If
        // neither extra is present, nothing is populated and no fetch is made.
        if (getIntent().hasExtra("EXTRA_EVENT_DETAILS")) {
            eventDetails = (EventDetails) getIntent().getSerializableExtra(
                    "EXTRA_EVENT_DETAILS");
            populateEvent();
        } else if (getIntent().hasExtra("EXTRA_EVENT_PK")) {
            showProgress();
            // The int key is read with a default of 0 and turned into a string by concatenation;
            // for example, 42 becomes "42". A failed fetch is only logged, which leaves the views
            // empty.
            eventWebService.getEventDetails(
                    "" + getIntent().getIntExtra("EXTRA_EVENT_PK", 0),
                    new Response.Listener<EventDetailsData>() {

                        @Override
                        public void onResponse(final EventDetailsData responseData) {
                            hideProgress();
                            List<EventDetails> events = responseData.getEventDetails();

                            if (events != null && events.size() > 0) {
                                EventDetails event = events.get(0);

                                if (event != null) {
                                    eventDetails = event;
                                    populateEvent();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideProgress();
                            AppLog.error(TAG, "volleyError", volleyError);

                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 and 2 are the owner-only items added in onPrepareOptionsMenu.
        switch (item.getItemId()) {

        case 1:
            // Passes the event date formatted as dd/MM/yyyy, which zero-pads day and month; for
            // example, day 7 of month 9 gives "07/09/" followed by the four-digit year.
            ProfessionalCreateEventActivity.startForResult(this, new SimpleDateFormat("dd/MM/yyyy")
                    .format(eventDetails.getDate()), userService.getUserId(), eventDetails);
            return true;
        // Deleting asks for confirmation first. On an isOk response the activity finishes, which
        // sends RESULT_OK through the finish override. Otherwise the server's message is shown in
        // a short toast.
        case 2:
            new AlertDialog.Builder(this).setTitle(getString(R.string.delete_event))
                    .setMessage(getString(R.string.delete_event_confirm))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress();
                            eventWebService.deleteEvent(eventDetails.getEventPk(),
                                    new Response.Listener<BaseStatusResponse>() {

                                        @Override
                                        public void onResponse(BaseStatusResponse response) {
                                            hideProgress();
                                            AppLog.debug("deleteEvent response", String.valueOf(response));
                                            if (response.isOk()) {
                                                finish();
                                            } else {
                                                CommonUtils.showShortToast(EventDetailsActivity.this,
                                                        response.getMsg());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            hideProgress();
                                            AppLog.error(TAG, "volleyError", volleyError);
                                        }
                                    });

                            // The dialog is dismissed as soon as the delete request is queued, not
                            // when the response arrives.
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Redraws the whole screen from eventDetails and must be called after every change to that
     * field. It invalidates the menu first so that onPrepareOptionsMenu re-evaluates ownership for
     * the new event.
     */
    void populateEvent() {
        invalidateOptionsMenu();

        // current time in seconds, shifted by the configured offset in hours
        long unixTimeNow = Calendar.getInstance().getTimeInMillis() / 1000;
        // The offset is counted in hours and converted to seconds; an offset of 2 adds 7200 to the
        // current Unix time.
        unixTimeNow += 3600 * ApplicationPreferences.getTimeZoneOffset();
        AppLog.debug(TAG, "unixTimeNow = " + unixTimeNow);
        AppLog.debug(TAG, "event.getStartTimeUnix() = " + eventDetails.getStartTimeUnix());
        AppLog.debug(TAG, "event.getEndTimeUnix() = " + eventDetails.getEndTimeUnix());
        AppLog.debug(TAG, "event = " + eventDetails);

        // buttons stay available until five minutes after the event has ended
        if (eventDetails.getEndTimeUnix() > unixTimeNow - 300) {
            // The enclosing test keeps the buttons while the end time is later than now minus 300
            // seconds. With an end time of 10000, it passes at a now of 10299 (10000 > 9999) and
            // fails at 10300 (10000 > 10000 is false). While it passes, a signed-up user gets
            // unbook and join, and anyone else gets book and the terms.
            if (eventDetails.isSignedUp()) {
                unbookButton.setVisibility(View.VISIBLE);

                bookButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                termsText.setVisibility(View.GONE);
            } else {
                unbookButton.setVisibility(View.GONE);

                bookButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                termsText.setVisibility(View.VISIBLE);
            }
        } else {
            // For a past event only the three buttons are hidden; termsText keeps whatever
            // visibility it had before.
            bookButton.setVisibility(View.GONE);
            unbookButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
        }

        // CommonUtils splits the event date into day, weekday, month and year parts, and month and
        // year share one view.
        DateParts dp = CommonUtils.getDateParts(eventDetails.getDate(), EventDetailsActivity.this);
        dayText.setText(dp.day);
        dayOfWeekText.setText(dp.dayOfWeek);
        monthText.setText(dp.month + " " + dp.year);

        String eventUrl = eventDetails.getImage();
        // A null or empty image URL hides the image view. Otherwise ImageLoader loads the image
        // into it asynchronously.
        if (eventUrl != null && eventUrl.length() > 0) {
            ImageLoader.getInstance().displayImage(eventUrl, eventImage);
        } else {
            eventImage.setVisibility(View.GONE);
        }

        // Fills the cancellation tiers from the event's own values. For example, 24 unsubscribe
        // hours shows "> 24" followed by the hours label, and the middle tier shows "from - till"
        // followed by the hours label.
        cancelFreeHoursText.setText("> " + eventDetails.getUnsubscribeHours() + " "
                + getString(R.string.hrs));
        cancelPriceText.setText(eventDetails.getPenaltyAi() + " " + getString(R.string.aidollar));
        cancelFromToText.setText(eventDetails.getPenaltyHoursFrom() + " - "
                + eventDetails.getPenaltyHoursTill() + " " + getString(R.string.hrs));
        cancelLessPriceText.setText(eventDetails.getPenaltyAiLess() + " "
                + getString(R.string.aidollar));
        cancelLessHoursText.setText("< " + eventDetails.getPenaltyHoursLess() + " "
                + getString(R.string.hrs));

        descriptionText.setLinkedText(eventDetails.getServiceDescription());

        // The subscriber count and price are shown as returned, each followed by its unit label.
        subscribersText.setText(eventDetails.getSubscribers() + " " + getString(R.string.users));
        priceText.setText(eventDetails.getPrice() + " " + getString(R.string.ai_dollar));
        nameText.setText(eventDetails.getName());
        timeText.setText(eventDetails.getStartTime() + " - " + eventDetails.getEndTime());

        // A pro viewing their own event gets no book button or terms, which overrides the
        // visibility set above. Any other viewer gets a book label that includes the price, and
        // terms text built around getText.
        if (userService.isProSelected()
                && eventDetails.getCustomerPk().equals(userService.getUserId())) {
            bookButton.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);

        } else {
            bookButton.setText(getResources().getString(R.string.book_now) + " "
                    + eventDetails.getPrice() + getString(R.string.ai_dollar));
            termsText.setText(getResources().getString(R.string.terms_condition_one) + "\n"
                    + getResources().getString(R.string.terms_condition_two) + " "
                    + eventDetails.getText() + " "
                    + getResources().getString(R.string.terms_condition_four) + " "
                    + getResources().getString(R.string.terms_condition_five));
        }

        // Loads the organiser's profile for the author line. The photo is loaded only when its URL
        // is non-null and non-empty. The view-detail click opens ProfessionalDetailsActivity with
        // the customerPk from this response. The error listener is empty, so a failure leaves the
        // author line unfilled.
        userInfoWebService.getUserInfo(eventDetails.getCustomerPk(),
                new Response.Listener<UserInfo>() {
                    @Override
                    public void onResponse(final UserInfo userInfo) {
                        if (userInfo.getFoto() != null && !"".equals(userInfo.getFoto())) {
                            ImageLoader.getInstance().displayImage(userInfo.getFoto(), proImage);
                        }
                        proNameText.setText(userInfo.getDisplayPro());
                        proViewDetailText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(EventDetailsActivity.this,
                                        ProfessionalDetailsActivity.class);
                                intent.putExtra("EXTRA_USER_ID",
                                        userInfo.getCustomerPk());
                                startActivity(intent);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                    }, false);

        // For the owner, the author line is swapped for the start-conference view. Each
        // populateEvent call sets a new click listener on that view, replacing the previous one.
        if (isOwnEvent(eventDetails)) {
            authorLine.setVisibility(View.GONE);
            final View view = findViewById(R.id.event_detail_start_event_conference);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conference starts only when checkEventTime returns true. If the service
                    // calls redirect, the start view is disabled and stays disabled, because
                    // nothing here enables it again.
                    if (eventConferenceSipService.checkEventTime(eventDetails, new RedirectCallback() {
                        @Override
                        public void redirect() {
                            view.setEnabled(false);
                        }
                    })) {
                        eventConferenceSipService.startConferenceEvent(eventDetails.getEventPk());
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the event has a non-null customerPk, pro mode is selected, and the
     * ids match ignoring case; for example, "ABC" matches "abc".
     */
    private boolean isOwnEvent(EventDetails eventDetails) {
        String eventCustomerPk = eventDetails.getCustomerPk();
        return eventCustomerPk != null && userService.isProSelected()
                && eventCustomerPk.equalsIgnoreCase(userService.getUserId());
    }

    /**
     * Rebuilt from scratch on every call, with clear first, so the items never duplicate.
     * eventDetails is null-checked because the menu can be prepared before a keyed fetch
     * completes. Both items are kept in the overflow menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (eventDetails != null && isOwnEvent(eventDetails)) {
            menu.add(Menu.NONE, 1, 0, getResources().getString(R.string.update_event)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, 2, 0, getResources().getString(R.string.delete_event)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
