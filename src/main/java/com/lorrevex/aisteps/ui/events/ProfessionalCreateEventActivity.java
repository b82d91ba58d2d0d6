/*
 * Shows a form that lets a professional create a new calendar event or edit an existing one, then
 * posts it as a multipart request. startForResult or start checks the chosen date and opens the
 * screen with date, user and optional event extras. onCreate builds the ProfessionalEvent model,
 * fills the spinners and fetches the user's services; in edit mode it copies the event's values
 * into the form once those services arrive. validateClick runs the Saripaar validator, whose
 * success callback applies cross-field checks, copies every field into professionalEvent and sends
 * it. The billing choice toggles the sessions and replication inputs, two text watchers keep
 * paired hour fields equal, and onActivityResult stores a picked image path that is attached to
 * the upload.
 */
package com.lorrevex.aisteps.ui.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.blog.CreateUpdateEventResponse;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.ProfessionalEvent;
import com.lorrevex.aisteps.rest.entity.professional.ProService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DateUtils;
import unnamed.DecimalInputFilter;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import unnamed.ImagePickClickListener;
import unnamed.KeyLabelPair;
import com.mobsandgeeks.saripaar.Validator;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.StringPairLoader;
import unnamed.TimePickerClickListener;
import com.mobsandgeeks.saripaar.Rule;
import unnamed.ErrorToastListener;

/**
 * RoboGuice inflates this layout and binds the InjectView fields during super.onCreate, so none of
 * the views below may be touched before that call.
 */
@ContentView(R.layout.activity_professional_event)
public class ProfessionalCreateEventActivity extends BaseRoboFragmentActivity implements Validator.ValidationListener {

    static final String TAG = ProfessionalCreateEventActivity.class.getCanonicalName();

    /**
     * Request code passed to startActivityForResult; a caller compares it in its own
     * onActivityResult to recognise this screen's RESULT_OK after a successful save.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Intent keys shared by the launchers and onCreate; EXTRA_EVENT carries a Serializable
     * EventDetails, and its presence switches the screen into edit mode.
     */
    private static final String EXTRA_DATE = "EXTRA_DATE";
    private static final String EXTRA_USER = "EXTRA_USER";
    private static final String EXTRA_EVENT = "EXTRA_EVENT";

    @InjectView(R.id.prof_event_starts_at_rl)
    protected RelativeLayout startsAtLayout;
    /**
     * The order values set the sequence in which the validator checks the annotated fields: the
     * name must be present and non-empty, then both time labels, then participants as a long, then
     * price as a double.
     */
    @Required(order = 1)
    @TextRule(order = 2, minLength = 1, messageResId = R.string.reg_service_name_invalid_message)
    @InjectView(R.id.prof_event_name_et)
    protected EditText eventNameEt;


    /**
     * Required on its displayed text, which stays empty until a time is picked or the edit branch
     * fills it.
     */
    @Required(order = 3)
    @InjectView(R.id.prof_event_starts_at_tv)
    protected TextView startsAtTv;
    @InjectView(R.id.prof_event_ends_at_rl)
    protected RelativeLayout endsAtLayout;
    @Required(order = 4)
    @InjectView(R.id.prof_event_ends_at_tv)
    protected TextView endsAtTv;
    @InjectView(R.id.prof_event_service_spinner)
    protected Spinner serviceSpinner;
    @InjectView(R.id.prof_event_service_type_spinner)
    protected Spinner serviceTypeSpinner;
    @InjectView(R.id.prof_event_service_sub_type_spinner)
    protected Spinner serviceSubTypeSpinner;
    /**
     * Must parse as a long, so an entry such as 2.5 fails with the participants message.
     */
    @Required(order = 5)
    @NumberRule(order = 6, type = NumberRule.NumberType.LONG, messageResId = R.string.reg_max_participants_invalid_message)
    @InjectView(R.id.prof_event_max_participants_et)
    protected EditText maxParticipantsEt;
    /**
     * Its selection decides whether sessionsEt and replicationSpinner are shown; see the listener
     * set in onCreate.
     */
    @InjectView(R.id.prof_event_service_billing_spinner)
    public Spinner billingSpinner;
    @InjectView(R.id.prof_event_sessions_et)
    protected EditText sessionsEt;
    @InjectView(R.id.prof_event_replication_spinner)
    protected Spinner replicationSpinner;
    /**
     * Must parse as a double; the DecimalInputFilter set in onCreate also restricts what can be
     * typed here.
     */
    @Required(order = 7)
    @NumberRule(order = 8, type = NumberRule.NumberType.DOUBLE, messageResId = R.string.reg_price_invalid_message)
    @InjectView(R.id.prof_event_price_et)
    protected EditText priceEt;
    /**
     * Text typed here is copied into penaltyHoursFromEt on each edit, and penaltyHoursTillEt is
     * copied into penaltyHoursLessEt, so the server's equality rules hold unless the copies are
     * edited afterwards.
     */
    @InjectView(R.id.prof_event_unsubscribe_hours_et)
    protected EditText unsubscribeHoursEt;
    @InjectView(R.id.prof_event_penalty_hours_from_et)
    protected EditText penaltyHoursFromEt;
    @InjectView(R.id.prof_event_penalty_hours_till_et)
    protected EditText penaltyHoursTillEt;
    @InjectView(R.id.prof_event_penalty_ai_et)
    protected EditText penaltyAiEt;
    @InjectView(R.id.prof_event_penalty_hours_less_et)
    protected EditText penaltyHoursLessEt;
    @InjectView(R.id.prof_event_penalty_ai_less_et)
    protected EditText penaltyAiLessEt;
    @InjectView(R.id.prof_event_image_iv)
    protected ImageView imageIv;
    @InjectView(R.id.prof_event_use_blog)
    protected CheckBox useBlogCheckBox;

    @InjectView(R.id.register_validate_iw)
    Button registerValidateButton;

    @Inject
    protected UserInfoWebService userInfoWebService;
    @Inject
    protected UserService userService;
    @Inject
    protected BlogWebService blogWebService;
    @Inject
    protected EventWebService eventWebService;
    @Inject
    protected ImageVideoService imageVideoService;

    /**
     * Built in onCreate over this activity's annotated fields; validateClick triggers it and the
     * results arrive through the ValidationListener callbacks.
     */
    private Validator validator;
    /**
     * Path of the last accepted image file; it stays null until onActivityResult accepts one, and
     * is then added as the event_image part.
     */
    private String imagePath;

    /**
     * Model that collects the form values and supplies the POST parameters; it is created afresh
     * in each onCreate.
     */
    public ProfessionalEvent professionalEvent;

    @Inject
    EventConferenceSipService conferenceSipService;

    /**
     * Non-null only when the screen was opened with EXTRA_EVENT; then the form is prefilled, the
     * button reads as update, and the request is sent with action update and the event's key.
     */
    EventDetails eventDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first so that the injected views and services exist before the code below uses
        // them.
        super.onCreate(savedInstanceState);

        professionalEvent = new ProfessionalEvent();
        // The device's timezone offset in hours is stored on the model as a string.
        professionalEvent.timeoffset = "" + DateUtils.getTimezoneOffsetHours();
        AppLog.debug(TAG, "professionalEvent.timeoffset = " + professionalEvent.timeoffset);

        // Each extra is read only if present; start never puts EXTRA_EVENT, so a screen opened
        // that way is always in create mode.
        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_DATE)) {
                professionalEvent.date = getIntent().getStringExtra(EXTRA_DATE);
            }

            if (getIntent().hasExtra(EXTRA_USER)) {
                professionalEvent.user = getIntent().getStringExtra(EXTRA_USER);
            }

            if (getIntent().hasExtra(EXTRA_EVENT)) {
                eventDetails = ((EventDetails) getIntent().getSerializableExtra(EXTRA_EVENT));
            }
        }

        // The validator reports back to this activity through onValidationSucceeded and
        // onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        getActionBar().setTitle(getString(R.string.title_activity_professional_event) + " " + professionalEvent.date);

        // Tapping either row opens a TimePickerClickListener bound to the matching label; the
        // boolean tells the start picker from the end picker.
        startsAtLayout.setOnClickListener(new TimePickerClickListener(this, startsAtTv, R.string.prof_event_starts_at, true));
        endsAtLayout.setOnClickListener(new TimePickerClickListener(this, endsAtTv, R.string.prof_event_ends_at, false));

        // The progress indicator stays up until one of the two Volley callbacks hides it.
        showProgress();
        // Volley delivers the response on the main thread, which cannot happen before onCreate
        // returns. The four populateSpinner calls below have therefore already set the adapters
        // that the edit branch casts and searches.
        userInfoWebService.getUserInfo(userService.getUserId(),
                new Response.Listener<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo response) {
                        hideProgress();
                        List<ProService> proServices = response.getProServices();
                        // A missing list becomes an empty one so that the placeholder can still be
                        // inserted.
                        if (proServices == null) {
                            proServices = new ArrayList<>();
                        }
                        // Placeholder at position 0 with id -1; onValidationSucceeded rejects a
                        // selected service whose id is -1, so the user must pick a real one.
                        ProService chooseService = new ProService();
                        chooseService.setServiceId("-1");
                        chooseService.setText(getString(R.string.choose_service));
                        proServices.add(0, chooseService);
                        ArrayAdapter<ProService> serviceTypesAdapter = new ArrayAdapter<>(ProfessionalCreateEventActivity.this, android.R.layout.simple_spinner_item, proServices);
                        serviceTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        serviceSpinner.setAdapter(serviceTypesAdapter);

                        // Edit mode: prefill every input from the event being edited.
                        if (eventDetails != null) {
                            registerValidateButton.setText(getString(R.string.update_an_event));
                            String image = eventDetails.getImage();
                            // An empty or one-character image value is treated as no image.
                            if (image != null && image.length() > 1) {
                                ImageLoader.getInstance().displayImage(image, imageIv);
                            }
                            // Times are kept both as digits without the colon and as hour and
                            // minute parts. A start time of 09:30 becomes time1 0930, and the
                            // first two values from parseTime go to time1HH and time1MM.
                            professionalEvent.time1 = eventDetails.getStartTime().replace(":", "");
                            final int[] timeFrom = DateUtils.parseTime(eventDetails.getStartTime());
                            professionalEvent.time1HH = timeFrom[0];
                            professionalEvent.time1MM = timeFrom[1];
                            professionalEvent.time2 = eventDetails.getEndTime().replace(":", "");
                            final int[] timeTo = DateUtils.parseTime(eventDetails.getEndTime());
                            professionalEvent.time2HH = timeTo[0];
                            professionalEvent.time2MM = timeTo[1];

                            eventNameEt.setText(eventDetails.getName());
                            startsAtTv.setText(eventDetails.getStartTime());
                            endsAtTv.setText(eventDetails.getEndTime());

                            // getPosition compares items with equals, so these lookups depend on
                            // ProService and KeyLabelPair matching on id or key alone. That is why
                            // each probe KeyLabelPair is built with only its key set.
                            ArrayAdapter<ProService> serviceSpinnerAdapter = (ArrayAdapter<ProService>) serviceSpinner.getAdapter();
                            int position = serviceSpinnerAdapter.getPosition(new ProService(eventDetails.getServicePk()));
                            serviceSpinner.setSelection(position);

                            ArrayAdapter<KeyLabelPair> serviceTypeSpinnerAdapter = (ArrayAdapter<KeyLabelPair>) serviceTypeSpinner.getAdapter();
                            int position2 = serviceTypeSpinnerAdapter.getPosition(new KeyLabelPair(new String[]{eventDetails.getServiceType(), null}));
                            serviceTypeSpinner.setSelection(position2);

                            ArrayAdapter<KeyLabelPair> serviceSubTypeSpinnerAdapter = (ArrayAdapter<KeyLabelPair>) serviceSubTypeSpinner.getAdapter();
                            int position3 = serviceSubTypeSpinnerAdapter.getPosition(new KeyLabelPair(new String[]{eventDetails.getSubService(), null}));
                            serviceSubTypeSpinner.setSelection(position3);

                            maxParticipantsEt.setText(eventDetails.getMaxParticipants());

                            ArrayAdapter<KeyLabelPair> serviceBillingSpinnerAdapter = (ArrayAdapter<KeyLabelPair>) billingSpinner.getAdapter();
                            int position4 = serviceBillingSpinnerAdapter.getPosition(new KeyLabelPair(new String[]{eventDetails.getBilling(), null}));
                            billingSpinner.setSelection(position4);

                            sessionsEt.setText(eventDetails.getSessions());

                            // Unlike the other spinners, replication is guarded against a missing
                            // adapter and a null stored value before a selection is made.
                            ArrayAdapter<KeyLabelPair> replicationSpinnerAdapter = (ArrayAdapter<KeyLabelPair>) replicationSpinner.getAdapter();
                            if (replicationSpinnerAdapter != null && eventDetails.getReplication() != null) {
                                int position5 = replicationSpinnerAdapter.getPosition(new KeyLabelPair(new String[]{eventDetails.getReplication(), null}));
                                replicationSpinner.setSelection(position5);
                            }

                            priceEt.setText(eventDetails.getPrice());

                            unsubscribeHoursEt.setText(eventDetails.getUnsubscribeHours());
                            penaltyHoursFromEt.setText(eventDetails.getPenaltyHoursFrom());
                            penaltyHoursTillEt.setText(eventDetails.getPenaltyHoursTill());
                            penaltyAiEt.setText(eventDetails.getPenaltyAi());
                            penaltyHoursLessEt.setText(eventDetails.getPenaltyHoursLess());
                            penaltyAiLessEt.setText(eventDetails.getPenaltyAiLess());

                        }
                    }
                },

                new Response.ErrorListener() {
                    // A failed lookup only logs. serviceSpinner then has no items, so validation
                    // stops at the please-choose-service check.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideProgress();
                        AppLog.error(TAG, "volleyError", volleyError);
                    }
                }, false);

        // Every other spinner is filled from a string array resource of key and label pairs.
        populateSpinner(R.array.servicetype, serviceTypeSpinner);
        populateSpinner(R.array.servicesubtype, serviceSubTypeSpinner);
        populateSpinner(R.array.servicebilling, billingSpinner);
        populateSpinner(R.array.servicereplication, replicationSpinner);

        // Price and both penalty amounts get DecimalInputFilter, each bound to its own field.
        priceEt.setFilters(new InputFilter[]{new DecimalInputFilter(priceEt)});
        penaltyAiEt.setFilters(new InputFilter[]{new DecimalInputFilter(penaltyAiEt)});
        penaltyAiLessEt.setFilters(new InputFilter[]{new DecimalInputFilter(penaltyAiLessEt)});


        // Changing billing can show or hide the sessions and replication inputs, and
        // onValidationSucceeded checks them only while they are visible.
        billingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter item ids equal positions, so only the third and fourth billing
                // entries show sessions and replication. Any other entry, or no selection, hides
                // them and clears their values.
                if (id == 2 || id == 3) {
                    sessionsEt.setVisibility(View.VISIBLE);
                    replicationSpinner.setVisibility(View.VISIBLE);
                } else {
                    resetSessionAndReplication(ProfessionalCreateEventActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                resetSessionAndReplication(ProfessionalCreateEventActivity.this);
            }
        });

        // The picked image is handled in onActivityResult, which sets the preview and imagePath.
        imageIv.setOnClickListener(new ImagePickClickListener(this));

        // Each change overwrites penaltyHoursFromEt with the same text; typing 24 here leaves 24
        // in the penalty-from field.
        unsubscribeHoursEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                penaltyHoursFromEt.setText(unsubscribeHoursEt.getText().toString());
            }
        });

        // Mirrors penalty hours till into penalty hours less in the same way, keeping the two
        // equal as the server requires.
        penaltyHoursTillEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                penaltyHoursLessEt.setText(penaltyHoursTillEt.getText().toString());
            }
        });

    }

    /**
     * The parameter names mention billing, but the method serves every KeyLabelPair spinner.
     * Calling it again replaces the adapter and therefore the items.
     */
    private void populateSpinner(int serviceBillings, Spinner serviceBillingSpinner) {
        ArrayAdapter<KeyLabelPair> serviceBillingsAdapter = new ArrayAdapter<>(ProfessionalCreateEventActivity.this,
                android.R.layout.simple_spinner_item,
                StringPairLoader.loadPairs(serviceBillings, getResources()));
        serviceBillingsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceBillingSpinner.setAdapter(serviceBillingsAdapter);
    }

    /**
     * Static access to populateSpinner for the time picker, which swaps the billing choices when
     * "start now" is toggled.
     */
    public static void setServiceBillingOptions(ProfessionalCreateEventActivity activity, int serviceBillings, Spinner serviceBillingSpinner) {
        activity.populateSpinner(serviceBillings, serviceBillingSpinner);
    }

    /**
     * Creates and starts ProfessionalCreateEventActivity
     *
     * @param activity Calling activity which expects to receive activity result
     * @param date     Date as string
     * @param user     User id
     */
    public static void startForResult(Activity activity, String date, String user, EventDetails eventDetails) {
        // A null date, a value without exactly three slash-separated parts, or a date before today
        // only shows a toast and opens nothing; for example, a/b splits into two parts and is
        // rejected as badly formatted.
        if (date != null) {
            if (date.split("/").length != 3) {
                Toast.makeText(activity, activity.getString(R.string.incorrect_date_format),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!DateUtils.isBeforeToday(date)) {
                    Intent intent = new Intent(activity, ProfessionalCreateEventActivity.class);
                    intent.putExtra(EXTRA_DATE, date);
                    intent.putExtra(EXTRA_USER, user);
                    // eventDetails may be null, which leaves the screen in create mode.
                    intent.putExtra(EXTRA_EVENT, eventDetails);
                    activity.startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_choose_correct_day),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_choose_calendar_day), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Variant for any Context with the same date checks. It sends no event and uses startActivity,
     * so no result comes back and the screen opens in create mode.
     */
    public static void start(Context activity, String date, String user) {
        if (date != null) {
            if (date.split("/").length != 3) {
                Toast.makeText(activity, activity.getString(R.string.incorrect_date_format),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!DateUtils.isBeforeToday(date)) {
                    Intent intent = new Intent(activity, ProfessionalCreateEventActivity.class);
                    intent.putExtra(EXTRA_DATE, date);
                    intent.putExtra(EXTRA_USER, user);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_choose_correct_day),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_choose_calendar_day), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs once the annotated fields pass. It applies the cross-field checks in a fixed order and
     * stops at the first that fails, then copies the form into professionalEvent and posts it.
     */
    @Override
    public final void onValidationSucceeded() {
        boolean allValid = true;

        // Times are compared as colon-free strings, so 0930 against 0930 is the equal case;
        // otherwise isTimeAfter must confirm that the end is later than the start.
        if (professionalEvent.time1.equals(professionalEvent.time2)) {
            allValid = false;
            Toast.makeText(this, R.string.time2_equals_time1, Toast.LENGTH_SHORT).show();
        } else if (!DateUtils.isTimeAfter(professionalEvent.time1, professionalEvent.time2)) {
            allValid = false;
            Toast.makeText(this, R.string.time2_less_than_time1, Toast.LENGTH_SHORT).show();
        } else if (serviceSpinner.getSelectedItem() == null
                || ((ProService) serviceSpinner.getSelectedItem()).getServiceId().equals("-1")) {
            // Reached when serviceSpinner is empty after a failed lookup, or still shows the
            // placeholder; the null check runs before the cast for the empty case.
            allValid = false;
            Toast.makeText(this, R.string.please_choose_service, Toast.LENGTH_SHORT).show();
        } else if (((KeyLabelPair) serviceTypeSpinner.getSelectedItem()).key.equals("-1")) {
            allValid = false;
            Toast.makeText(this, R.string.please_choose_service_type, Toast.LENGTH_SHORT).show();
        } else if (((KeyLabelPair) serviceSubTypeSpinner.getSelectedItem()).key.equals("-1")) {
            allValid = false;
            Toast.makeText(this, R.string.please_choose_service_sub_type, Toast.LENGTH_SHORT).show();
        } else if (((KeyLabelPair) billingSpinner.getSelectedItem()).key.equals("-1")) {
            allValid = false;
            Toast.makeText(this, R.string.please_choose_service_billing, Toast.LENGTH_SHORT).show();
        } else {
            // Sessions and replication are checked only while the billing listener shows them;
            // when hidden, both are sent as null.
            if (sessionsEt.getVisibility() == View.VISIBLE) {
                String sessions = sessionsEt.getText().toString();
                if (TextUtils.isEmpty(sessions)) {
                    allValid = false;
                    sessionsEt.requestFocus();
                    sessionsEt.setError(getString(R.string.please_enter_sessions_number));
                    // Returns at once instead of only clearing allValid, so the replication check
                    // below is skipped until sessions is filled.
                    return;
                } else {
                    sessionsEt.setError(null);
                    professionalEvent.sessions = sessions;
                }
            } else {
                professionalEvent.sessions = null;
            }
            if (replicationSpinner.getVisibility() == View.VISIBLE) {
                // A key of -1 counts as no replication chosen. The cleared flag blocks sending,
                // and the toast asks for a choice.
                if (((KeyLabelPair) replicationSpinner.getSelectedItem()).key.equals("-1")) {
                    allValid = false;
                    professionalEvent.replication = null;
                    Toast.makeText(this, R.string.please_choose_replication, Toast.LENGTH_SHORT).show();
                } else {
                    professionalEvent.replication = ((KeyLabelPair) replicationSpinner.getSelectedItem()).key;
                }
            } else {
                professionalEvent.replication = null;
            }
        }

        // Create or update depends only on whether eventDetails was supplied.
        if (allValid) {
            if (eventDetails == null) {
                professionalEvent.action = "insert";
            } else {
                professionalEvent.action = "update";
                professionalEvent.eventPk = eventDetails.getEventPk();
            }
            professionalEvent.servicePk = ((ProService) serviceSpinner.getSelectedItem()).getServiceId();
            professionalEvent.name = eventNameEt.getText().toString();
            professionalEvent.serviceType = ((KeyLabelPair) serviceTypeSpinner.getSelectedItem()).key;
            professionalEvent.serviceSubType = ((KeyLabelPair) serviceSubTypeSpinner.getSelectedItem()).key;
            professionalEvent.maxParticipants = maxParticipantsEt.getText().toString();

            professionalEvent.billing = ((KeyLabelPair) billingSpinner.getSelectedItem()).key;

            professionalEvent.price = priceEt.getText().toString();
            professionalEvent.unsubscribeHours = unsubscribeHoursEt.getText().toString();
            professionalEvent.penaltyHoursFrom = penaltyHoursFromEt.getText().toString();
            professionalEvent.penaltyHoursTill = penaltyHoursTillEt.getText().toString();
            professionalEvent.penaltyAi = penaltyAiEt.getText().toString();
            professionalEvent.penaltyHoursLess = penaltyHoursLessEt.getText().toString();
            professionalEvent.penaltyAiLess = penaltyAiLessEt.getText().toString();
            // The blog checkbox is sent as 1 or 0.
            professionalEvent.useBlog = useBlogCheckBox.isChecked() ? "1" : "0";

            AppLog.debug(TAG, "professionalEvent = " + professionalEvent);
            // Checked after the fields are copied but before anything is sent; on failure,
            // isPriceValid has already shown its toast.
            if (!isPriceValid(professionalEvent.price)) {
                //toast should be shown
                return;
            }

            List<PostParameter> params = professionalEvent.getPostParameters();
            // The upload sends the file at imagePath whenever an image was picked.
            if (imagePath != null) {
                params.add(new PostParameter("event_image", new File(imagePath)));
            }

            showProgress();

            // A status of 1 with no error flag is success. Only then, and only for a start-now
            // event with a returned key, the SIP conference starts before the screen closes with
            // RESULT_OK.
            Response.Listener<CreateUpdateEventResponse> successListener =
                    new Response.Listener<CreateUpdateEventResponse>() {
                        @Override
                        public void onResponse(CreateUpdateEventResponse createEventResponse) {
                            hideProgress();
                            if (createEventResponse.getStatus().intValue() == 1) {
                                if (!createEventResponse.isError()) {
                                    final Long eventPk = createEventResponse.getResult().getEventPk();
                                    if (professionalEvent.isStartNow && eventPk != null) {
                                        conferenceSipService.startConferenceEvent(String.valueOf(eventPk));
                                    }
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    CommonUtils.showLongToast(ProfessionalCreateEventActivity.this, createEventResponse.getMsg());
                                }
                            } else {
                                // Any other status: known server messages are matched by substring
                                // and shown as localized text, and unmatched messages are shown as
                                // sent.
                                if (createEventResponse.getMsg().contains("Price should not be more than 1000")) {
                                    Toast.makeText(ProfessionalCreateEventActivity.this, getString(R.string.price_limit_message), Toast.LENGTH_LONG).show();
                                } else
                                if (createEventResponse.getMsg().contains("Penalty hours less should be equal with penalty hours till")) {
                                    Toast.makeText(ProfessionalCreateEventActivity.this, getString(R.string.penalty_hours_less_should_equal_penalty_hours_till), Toast.LENGTH_LONG).show();
                                } else if (createEventResponse.getMsg().contains("Penalty hours from should be equal with unsubscribe hours")){
                                    Toast.makeText(ProfessionalCreateEventActivity.this, getString(R.string.penalty_hours_from_should_equal_with_unsubscribe), Toast.LENGTH_LONG).show();
                                } else if (createEventResponse.getMsg().contains("Penalty hours till should be smaller than unsubscribe hours")){
                                    Toast.makeText(ProfessionalCreateEventActivity.this, getString(R.string.penalty_hours_till_should_be_smaller_than_unsubscribe), Toast.LENGTH_LONG).show();
                                } else {
                                    CommonUtils.showLongToast(ProfessionalCreateEventActivity.this, createEventResponse.getMsg());
                                }
                            }
                        }
                    };

            // Network or parse failures hide the progress, log, and show a toast built from the
            // error; the screen stays open so the user can send again.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideProgress();
                    AppLog.error(TAG, "volleyError", volleyError);
                    ErrorToastListener.showToast(ProfessionalCreateEventActivity.this, volleyError);
                }
            };

            // The endpoint is fixed here; only the request queue and the log tag come from
            // EventWebService.
            final String url = Uri.parse("https://wg.vod.events.example/rvil/rest/event.php?format=json&api_version=2")
                    .buildUpon().build().toString();
            // Clearing the shared queue's cache first means later reads through this queue fetch
            // fresh data instead of responses cached before this change.
            eventWebService.requestQueue.getCache().clear();
            AppLog.debug(eventWebService.tag, "url = " + url);
            AppLog.debug(eventWebService.tag, "params = " + params);
            // Sent as multipart so that the optional image file travels with the form fields.
            MultipartPostRequest<CreateUpdateEventResponse> createProEventRequest = new MultipartPostRequest<>(
                    url, CreateUpdateEventResponse.class, params, successListener, errorListener);
            eventWebService.requestQueue.add(createProEventRequest);
        }
    }

    /**
     * Rejects the form when either penalty amount exceeds the price, comparing both as doubles.
     * Unreadable or empty text counts as 0, so price 50 with penalty 60 fails and shows that
     * field's hint in the toast, while an empty penalty passes.
     */
    private boolean isPriceValid(String price) {
        EditText[] amounts = {penaltyAiEt, penaltyAiLessEt};

        for (EditText amount : amounts) {
            if (amount == null) {
                continue;
            }
            double amountVal = parseAmount(amount.getText().toString());
            double priceVal = parseAmount(price);
            if (amountVal > priceVal) {
                Toast.makeText(this, amount.getHint() + " " + getString(R.string.error_more_event_price), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 for any text Double.parseDouble cannot read, such as an empty string or 1,5.
     */
    private static double parseAmount(String price) {
        double amount = 0;
        try {
            amount = Double.parseDouble(price);
        } catch (NumberFormatException e1) {
        }
        return amount;
    }

    /**
     * EditText extends TextView, so both branches do the same thing: focus the view and show the
     * rule's message as its error. Views that are not TextViews get a toast instead.
     */
    @Override
    public final void onValidationFailed(View view, Rule<?> error) {
        String message = error.getFailureMessage();
        if (view instanceof EditText) {
            view.requestFocus();
            ((EditText) view).setError(message);
        } else if (view instanceof TextView) {
            view.requestFocus();
            ((TextView) view).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only starts validation; the outcome arrives in onValidationSucceeded or onValidationFailed.
     */
    public void validateClick(View v) {
        validator.validate();
    }

    /**
     * Handles every result regardless of requestCode, and treats a null path from
     * ImageVideoService as nothing picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info(ImageVideoService.TAG, "setImagePreview resultCode = " + resultCode);
        // This local variable shadows the field, hence this.imagePath below.
        String imagePath = imageVideoService.getImagePathFromResult(resultCode, data);
        if (imagePath != null) {
            String mimeType = ImageVideoService.getMimeType(imagePath);
            // Only MIME types containing image are accepted. A picked video, for instance, shows a
            // toast and keeps the previous path and preview.
            if (mimeType != null && mimeType.contains("image")) {
                // The preview is decoded at about 150 by 150 pixels, while the upload sends the
                // full file at the stored path.
                imageIv.setImageBitmap(ImageVideoService.decodeSampledBitmap(imagePath, 150, 150));
                this.imagePath = imagePath;
            } else {
                Toast.makeText(imageVideoService.context, R.string.no_image_file_picked, Toast.LENGTH_LONG).show();
            }
        }
        // The stored path changes only when an image file was picked, so it matches the preview.
        // CENTER_CROP is applied only after a successful pick, so the placeholder keeps its own
        // scale type until then.
        if (resultCode == Activity.RESULT_OK) { // If we have picture then set the preview scale
            imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Hides sessions and replication and clears both the views and the model fields, so values
     * entered before a billing change are not sent; replication goes back to position 0.
     */
    public static void resetSessionAndReplication(ProfessionalCreateEventActivity activity) {
        activity.sessionsEt.setError(null);
        activity.sessionsEt.setText(null);
        activity.professionalEvent.sessions = null;
        activity.sessionsEt.setVisibility(View.GONE);
        activity.replicationSpinner.setSelection(0);
        activity.professionalEvent.replication = null;
        activity.replicationSpinner.setVisibility(View.GONE);
    }
}
