/*
 * Shows the current user's profile on an editable registration screen and lets the user change it.
 * onViewCreated copies the account into the injected form fields and sets up a date picker for the
 * birth date. It then requests the occupation, education, company and language dictionaries, which
 * fill three spinners and a comma-separated language field. Each spinner listener keeps a matching
 * id field in step with the selection and shows a free-text field when position 1 is chosen.
 * Tapping the avatar opens a gallery/camera chooser whose result returns through onActivityResult,
 * and Saripaar annotations on the fields drive validation, which the keyboard's done action
 * starts.
 */
package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.DictionariesWebService;
import com.lorrevex.aisteps.rest.entity.dictionaries.Company;
import com.lorrevex.aisteps.rest.entity.dictionaries.Dictionaries;
import com.lorrevex.aisteps.rest.entity.dictionaries.DictionaryData;
import com.lorrevex.aisteps.rest.entity.dictionaries.Education;
import com.lorrevex.aisteps.rest.entity.dictionaries.Language;
import com.lorrevex.aisteps.rest.entity.dictionaries.Occupation;
import com.lorrevex.aisteps.ui.widgets.ChipsMultiAutoCompleteTextview;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.lorrevex.aisteps.utils.StringUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Listens both to keyboard editor actions and to the results of its own Saripaar Validator, so
 * validation failures come back to this fragment.
 */
public final class ProfileRegistrationFragment extends RoboFragment
        implements TextView.OnEditorActionListener, Validator.ValidationListener {
    /**
     * Saripaar runs rules in ascending order across all fields: first name (1, 2), then last name
     * (3, 4), then display name (5), then occupation, company and education (6 to 8).
     */
    @Required(order = 1)
    @TextRule(order = 2, minLength = 1, messageResId = R.string.reg_firstname_invalid_message)
    @InjectView(R.id.proreg1_contact_firstname_et)
            public EditText firstNameEdit;
    @Required(order = 3)
    @TextRule(order = 4, minLength = 1, messageResId = R.string.reg_lastname_invalid_message)
    @InjectView(R.id.proreg1_contact_lastname_et)
            public EditText lastNameEdit;
    /**
     * With trim set, a display name made only of spaces fails the required rule just as an empty
     * one does.
     */
    @Required(order = 5, trim = true)
    @InjectView(R.id.proreg1_display_name)
            public EditText displayNameEdit;
    @InjectView(R.id.proreg1_contact_avatar_iw)
    private ImageView avatarImage;
    @InjectView(R.id.proreg1_date_of_birth_et)
    public EditText birthDateEdit;
    /**
     * Built with no date-set listener; birth-date changes reach the form through
     * dateChangedListener on the dialog's inner DatePicker instead.
     */
    public DatePickerDialog datePickerDialog;
    @InjectView(R.id.proreg1_mobile_et)
    private EditText mobileEdit;
    @InjectView(R.id.proreg1_email_et)
    private EditText emailEdit;
    /**
     * This and the two free-text fields below are made visible only when the profile or a spinner
     * selection marks the entry as custom ("-1"); isFieldInvalid ignores them while they are not
     * visible.
     */
    @Required(order = 6, trim = true)
    @InjectView(R.id.proreg1_occupation_et)
    public EditText occupationEdit;
    @Required(order = 7, trim = true)
    @InjectView(R.id.proreg1_company_et)
    public EditText companyEdit;
    @Required(order = 8, trim = true)
    @InjectView(R.id.proreg1_education_et)
    public EditText educationEdit;
    @InjectView(R.id.proreg1_exp_years_et)
    public EditText expYearsEdit;
    @InjectView(R.id.proreg1_exp_desc_et)
    public EditText expDescEdit;
    @InjectView(R.id.proreg1_language_et)
    public ChipsMultiAutoCompleteTextview languageEdit;
    @InjectView(R.id.proreg1_occupation_spinner)
    public Spinner occupationSpinner;
    @InjectView(R.id.proreg1_education_spinner)
    public Spinner educationSpinner;
    @InjectView(R.id.proreg1_company_spinner)
    public Spinner companySpinner;
    /**
     * Selected dictionary keys, first copied from the profile and then kept current by the spinner
     * listeners: "-1" means free text, "" means position 0, and anything else is a SpinnerItem
     * key.
     */
    public String occupationId;
    public String educationId;
    public String companyId;
    @Inject
    private UserService userService;
    @Inject
    private DictionariesWebService dictionariesService;
    @Inject
    private ImageVideoService imageVideoService;
    Context context;
    /**
     * Birth date as text, starting as the profile's raw string (which may be null) and replaced by
     * each picker change.
     */
    public String birthDate;
    UserAccount profile;
    /**
     * Validator bound to this fragment's annotated fields; created in onViewCreated, so validation
     * cannot run before the view exists.
     */
    public Validator controller;
    /**
     * Holds the path from the last image result, whichever of the two request codes delivered it.
     */
    public String imagePath;
    /**
     * Written only by the picker listener, so it stays 0 until the user changes the date.
     */
    public int selectedYear;
    String tag = ProfileRegistrationFragment.class.getCanonicalName();
    final int initialMode = 1;
    /**
     * Counts dictionary requests in flight; the activity's progress indicator is turned off when
     * this drops back to 0.
     */
    public int pendingRequests = 0;

    @Override
    public void onValidationSucceeded() {
    }

    @Override
    public void onValidationFailed(View field, Rule<?> e) {
        // Text fields get the message as an inline error plus focus; any other view type falls
        // back to a short toast.
        String msg = e.getFailureMessage();
        if (field instanceof EditText) {
            field.requestFocus();
            ((EditText) field).setError(msg);
        }
        else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isFieldInvalid(EditText field) {
        // Only visible fields are checked, so hidden custom-entry fields pass. A visible field
        // fails if empty or already showing an error, and the error is then replaced by the
        // generic required message. A passing field has its error cleared, so calling this again
        // after correction removes stale errors.
        boolean result = field.getVisibility() == View.VISIBLE && (StringUtils.isEmptyText(field) ||
                field.getError() != null);
        if (result) {
            field.setError(getString(R.string.reg_fill_required_message));
            field.requestFocus();
        }
        else {
            field.setError(null);
        }
        return result;
    }

    // Camera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any status other than RESULT_OK, such as a cancelled chooser, are ignored
        // entirely.
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("onActivityResult requestCode", String.valueOf(requestCode));
        if (resultCode == Activity.RESULT_OK) {
            // Code 1 is the avatar chooser started below; the chosen image's path is passed on to
            // the image-processing screen rather than shown directly.
            if (requestCode == 1) {
                imagePath = imageVideoService.getImagePathFromResult(resultCode, data);
                ImageVideoService.openImageProcessFragment(this, imagePath);
            }
            else if (requestCode == 2) {
                // Code 2 carries the final path in the "imagePath" extra, and that path becomes
                // the avatar thumbnail.
                imagePath = data.getStringExtra("imagePath");
                ImageVideoService.showThumbnail(imagePath, avatarImage);
                AppLog.debug("CROP_FROM_CAMERA", "2");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pro_edit_screen_one, null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // the event is null when the action does not come from an enter key
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getFlags() == EditorInfo.IME_ACTION_DONE)) {
            // Done on the keyboard runs the full validator; returning true consumes the action so
            // the default behaviour does not also run.
            controller.validate();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is kept for toasts and string lookups made from callbacks that
        // may arrive later.
        context = getActivity().getApplicationContext();

        controller = new Validator(this);
        controller.setValidationListener(this);
        profile = userService.currentAccount;
        // The initial date given here is overwritten when the inner DatePicker is re-initialised
        // with the profile date further down.
        datePickerDialog = new DatePickerDialog(getActivity(), null, 2012, 7, 7);
        birthDateEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });

        // A profile key of "-1" marks a custom entry, so its free-text field is shown pre-filled
        // with the stored text.
        occupationId = profile.occupationPk;
        educationId = profile.educationPk;
        companyId = profile.companyPk;
        if (("-1").equals(occupationId)) {
            occupationEdit.setVisibility(View.VISIBLE);
            occupationEdit.setText(profile.occupation);
        }
        if (("-1").equals(educationId)) {
            educationEdit.setVisibility(View.VISIBLE);
            educationEdit.setText(profile.education);
        }
        if (("-1").equals(companyId)) {
            companyEdit.setVisibility(View.VISIBLE);
            companyEdit.setText(profile.company);
        }

        // Stored birth dates use day/month/year, e.g. "07/08/1990" parses to 7 August 1990.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        //setting dob
        String dob = profile.dateOfBirth;
        Date date = null;
        if (dob != null) {
            try {
                date = sdf.parse(dob);
            } catch (ParseException ex) {
                AppLog.error(tag, "error", ex);
            }
        }

        //initialize calender
        Calendar cal = Calendar.getInstance();
        // When the profile has no birth date or it fails to parse, the picker opens on today's
        // date instead.
        cal.setTime((date != null ? date : new Date()));
        // The text field shows the stored string as is, even if it could not be parsed.
        birthDateEdit.setText(dob);
        birthDate = dob;

        //setting the DatePickerDialog
        final DatePicker dp = CommonUtils.getDatePicker(datePickerDialog);
        // Calendar.MONTH is zero-based, matching what DatePicker expects; attaching
        // dateChangedListener here is what routes later changes into birthDate and selectedYear.
        dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                dateChangedListener);
        firstNameEdit.setText(profile.name);
        lastNameEdit.setText(profile.surname);
        displayNameEdit.setText(profile.displayName);
        mobileEdit.setText(profile.mobile);
        emailEdit.setText(profile.email);

        // With no photo address, a bundled default avatar is shown instead of loading an image.
        if (!TextUtils.isEmpty(profile.photo)) {
            String photoAddress = profile.photo;
            ImageLoader.getInstance().displayImage(photoAddress, avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.user);
        }

        expYearsEdit.setText(profile.expYears);
        expDescEdit.setText(profile.expDesc);
        languageEdit.setText(FormUtils.buildChipSpans(getActivity(), profile.languages));

        // Counted before the request starts, so either the success or the error callback can bring
        // the counter back to zero.
        pendingRequests++;
        if (getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(true);

        // One request fetches all four dictionaries by name, comma-separated.
        final String entity = "occupation,education,companies,languages";
        dictionariesService.getDictionaries(entity,
                new Response.Listener() {

                    public void onResponse(Object response) {
                        Dictionaries dictionaries = (Dictionaries) response;
                        // Skipped when the fragment is no longer attached, since the views and
                        // getActivity() would no longer be usable.
                        if (isAdded()) {
                            // Pre-decrement: with one request pending, the counter goes from 1 to
                            // 0 and the indicator is hidden.
                            if (--pendingRequests == 0 && getActivity() != null) {
                                getActivity().setProgressBarIndeterminateVisibility(false);
                            }
                            DictionaryData dictionary = dictionaries.getDictionaryData();

                            // occupation
                            List<Occupation> occ = dictionary.getOccupationList();
                            // A HashMap keyed by id: a repeated id keeps only its last text, and
                            // the map gives no ordering guarantee for the spinner entries.
                            Map<String, String> occMap = new HashMap<String, String>();
                            for (Occupation occ_1 : occ) {
                                occMap.put(occ_1.getOccupationId(), occ_1.getText());
                            }
                            FormUtils.populateSpinner(getActivity(), occupationSpinner, occMap, context.getString(R.string.choose_your_occupation), true, occupationId);
                            // education
                            List<Education> edu = dictionary.getEducationList();
                            Map<String, String> eduMap = new HashMap<String, String>();
                            for (Education edu_1 : edu) {
                                eduMap.put(edu_1.getEducationId(), edu_1.getText());
                            }
                            FormUtils.populateSpinner(getActivity(), educationSpinner, eduMap, context.getString(R.string.choose_your_education), true, educationId);
                            // company
                            List<Company> comp = dictionary.getCompanyList();
                            Map<String, String> compMap = new HashMap<String, String>();
                            for (Company comp_1 : comp) {
                                compMap.put(comp_1.getCompanyPk(), comp_1.getName());
                            }
                            FormUtils.populateSpinner(getActivity(), companySpinner, compMap, context.getString(R.string.choose_your_company), true, companyId);
                            // Language names are copied into an array in list order to back the
                            // dropdown suggestions.
                            String[] items = new String[dictionary.getLanguageList().size()];
                            for (int k = 0; k < dictionary.getLanguageList().size(); k++) {
                                items[k] = ((Language) dictionary.getLanguageList().get(k)).getName();
                            }
                            // language
                            AppLog.debug("items", String.valueOf(items));

                            languageEdit.setAdapter(new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_dropdown_item_1line, items));
                            // The comma tokenizer lets the user pick several languages, each
                            // completed separately between commas.
                            languageEdit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

                            occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position1, long id) {
                                    // Position 1 switches to free-text entry and marks the id
                                    // "-1"; every other position hides the field and clears its
                                    // error so a hidden field keeps no stale message.
                                    if (position1 == 1) {
                                        occupationEdit.setVisibility(View.VISIBLE);
                                        occupationId = "-1";
                                    }
                                    else {
                                        occupationEdit.setError(null);
                                        occupationEdit.setVisibility(View.GONE);
                                        if (position1 == 0) {
                                            occupationId = "";
                                        }
                                        else {
                                            // Positions from 2 on are read back as SpinnerItem
                                            // objects from the adapter, and their key becomes the
                                            // stored id.
                                            SpinnerItem p = (SpinnerItem) occupationSpinner.getAdapter().getItem(position1);
                                            occupationId = p.key;
                                        }
                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parentView) {
                                    occupationEdit.setError(null);
                                    occupationEdit.setVisibility(View.GONE);
                                }
                            });
                            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    if (position == 1) {
                                        companyEdit.setVisibility(View.VISIBLE);
                                        companyId = "-1";
                                    }
                                    else {
                                        companyEdit.setError(null);
                                        companyEdit.setVisibility(View.GONE);
                                        if (position == 0) {
                                            companyId = "";
                                        }
                                        else {
                                            SpinnerItem p = (SpinnerItem) companySpinner.getAdapter().getItem(position);
                                            companyId = p.key;
                                        }
                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parentView) {
                                    companyEdit.setVisibility(View.GONE);
                                    companyEdit.setError(null);
                                }
                            });
                            educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    if (position == 1) {
                                        educationEdit.setVisibility(View.VISIBLE);
                                        educationId = "-1";
                                    }
                                    else {
                                        educationEdit.setVisibility(View.GONE);
                                        educationEdit.setError(null);
                                        if (position == 0) {
                                            educationId = "";
                                        }
                                        else {
                                            SpinnerItem p = (SpinnerItem) educationSpinner.getAdapter().getItem(position);
                                            educationId = p.key;
                                        }
                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parentView) {
                                    educationEdit.setVisibility(View.GONE);
                                    educationEdit.setError(null);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures also release their count so the progress indicator does not
                        // stay on; the dictionaries are simply left unloaded.
                        if (--pendingRequests == 0 && getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                        AppLog.warn(tag, "volleyError", volleyError);
                    }
                });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.select_or_make_picture_label));
                // The camera capture intent is added as an extra choice beside the gallery apps in
                // the same chooser.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

                // Request code 1 is the one onActivityResult handles for this chooser.
                startActivityForResult(chooser, 1);

            }
        });
    }


    /**
     * Created as a field initializer, so it already exists when onViewCreated passes it to the
     * DatePicker.
     */
    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        public void onDateChanged(DatePicker view, int yy, int mm, int dd) {
            //convert date to string and display in birthDateEdit
            //setting date in textFields
            String birthDate1 = DateUtils.formatDateFields(dd, mm, yy);
            birthDate = birthDate1;
            birthDateEdit.setText(birthDate1);
            selectedYear = yy;
        }
    };

}
