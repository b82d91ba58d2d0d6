/*
 * Lets the signed-in user edit their profile and send the changes to the server. onCreate fills
 * the name, display name, mobile, avatar, birth date, gender and country controls from the
 * account's cached UserInfo. It also wires listeners that keep selectedGender, selectedCountry,
 * dateOfBirth and selectedYear in step with those controls. Picking an avatar and changing the
 * phone number go through child activities, and onActivityResult stores their results in photoPath
 * and the mobile field. validateClick checks the fields, builds a multipart PATCH from the field
 * values and that shared state, and on success reloads the user info, returns it as the result and
 * finishes.
 */
package com.lorrevex.aisteps.ui.profile.std;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.AvatarService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.ImagePickClickListener;
import unnamed.CommonUtils;
import unnamed.CountryLoader;
import unnamed.DateUtils;
import unnamed.PatchMultipartRequest;
import unnamed.PostParameter;
import unnamed.StringBundle;

/**
 * The layout comes from the ContentView annotation and the views from InjectView, so the view
 * fields are only usable after super.onCreate has run.
 */
@ContentView(R.layout.activity_user_profile)
public class UserProfileEditActivity extends BaseRoboFragmentActivity {

    static final String TAG = UserProfileEditActivity.class.getCanonicalName();

    @Inject
    UserInfoWebService userInfoService;

    @Inject
    private ImageVideoService imageVideoService;

    @Inject
    private AvatarService avatarService;

    @Inject
    UserService userService;

    @Inject
    private LoginRegisterWebService loginRegisterService;

    @InjectView(R.id.userprof_contact_avatar_iw)
    private ImageView avatarView;

    @InjectView(R.id.userprof_mobile_et)
    private EditText mobileEdit;

    @InjectView(R.id.userprof_change_num)
    private TextView changeNumberView;

    @InjectView(R.id.userprof_contact_firstname_et)
    EditText firstNameEdit;

    @InjectView(R.id.userprof_contact_lastname_et)
    EditText lastNameEdit;

    @InjectView(R.id.userprof_display_name)
    EditText displayNameEdit;

    @InjectView(R.id.userprof_country_spinner)
    Spinner countrySpinner;

    @InjectView(R.id.userprof_gender_spinner)
    Spinner genderSpinner;

    @InjectView(R.id.userprof_date_of_birth_et)
    EditText dateOfBirthEdit;

    /**
     * Shown both from the birth-date field and when validateClick rejects the chosen year.
     */
    DatePickerDialog datePickerDialog;

    /**
     * Country code sent as "country"; it is null while the prompt row is chosen, and that blocks
     * saving.
     */
    String selectedCountry;

    /**
     * Holds "m", "f" or null, and is sent as it stands, null included.
     */
    String selectedGender;

    /**
     * Birth-date text sent as "dateofbirth"; it starts as the stored value and each picker change
     * replaces it.
     */
    String dateOfBirth;

    /**
     * Path of the chosen avatar image; the file is attached to the save only when this is set.
     */
    String photoPath;

    /**
     * The dialog was built with no callback, so changes reach this activity only through this
     * picker listener, not through the dialog's set button. It keeps the field, dateOfBirth and
     * selectedYear together.
     */
    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            String date = DateUtils.formatDateFields(day, month, year);
            dateOfBirthEdit.setText(date);
            dateOfBirth = date;
            selectedYear = year;
        }
    };

    private UserInfo userInfo;
    /**
     * Written only by dateChangedListener, so it stays 0 until the user moves the picker, and 0
     * passes the year check in validateClick.
     */
    int selectedYear;

    /**
     * Set from PhoneChangeActivity's result; when present it takes precedence over the stored
     * mobile.
     */
    private String newPhoneNumber;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Comes ahead of super.onCreate because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.title_activity_profile));

        // Placeholder date only; the picker is initialised again below with the account's birth
        // date.
        datePickerDialog = new DatePickerDialog(this, null, 2012, 7, 7);

        // Each name listener flags a field that is empty after trimming, but only when the field
        // loses focus; validateClick forces these checks by moving focus through the fields.
        firstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String firstName = firstNameEdit.getText().toString().trim();
                if (!hasFocus) {
                    if (!(firstName != null && firstName.length() > 0)) {
                        firstNameEdit.setError(getString(R.string.reg_firstname_invalid_message));
                    }
                }
            }
        });
        lastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String lastName = lastNameEdit.getText().toString().trim();
                if (!b) {
                    if (!(lastName != null && lastName.length() > 0)) {
                        lastNameEdit.setError(getString(R.string.reg_lastname_invalid_message));
                    }
                }
            }
        });
        displayNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String displayName = displayNameEdit.getText().toString().trim();
                if (!b) {
                    if (!(displayName != null && displayName.length() > 0)) {
                        displayNameEdit.setError(getString(R.string.reg_displayname_invalid_message));
                    }
                }
            }
        });
        dateOfBirthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // The copy kept in the field is what validateClick null-checks and reads the unchanged
        // email from.
        UserInfo userInfo = userService.currentAccount.userInfo;
        this.userInfo = userInfo;
        // Stored dates are day/month/year. For day 05 and month 03, the calendar holds month 2 and
        // day 5, because Calendar months are zero-based like DatePicker's. An absent or unparsable
        // date is logged, and the picker then opens on today.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dateOfBirth = userInfo.getDateOfBirth();
        Date date = null;
        if (dateOfBirth != null) {
            try {
                date = df.parse(dateOfBirth);
            } catch (ParseException e) {
                AppLog.error(TAG, "error", e);
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date != null ? date : new Date());
        // The field and dateOfBirth keep the raw stored text, even when it failed to parse.
        dateOfBirthEdit.setText(dateOfBirth);
        this.dateOfBirth = dateOfBirth;
        // The picker is initialised with the account's date and dateChangedListener, which makes
        // every later change update the field.
        DatePicker datePicker = CommonUtils.getDatePicker(datePickerDialog);
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dateChangedListener);

        firstNameEdit.setText(userInfo.getName());
        lastNameEdit.setText(userInfo.getSurname());
        // Pro and standard modes keep separate display names and photos; validateClick uses the
        // same switch to pick its parameter keys.
        String displayName = userService.isProSelected() ? userInfo.getDisplayPro() : userInfo.getDisplayStd();
        displayNameEdit.setText(displayName);

        
        // Falls back to the stored mobile when no new number has been set.
        String mobile=newPhoneNumber!=null?newPhoneNumber:userInfo.getMobile();
        mobileEdit.setText(mobile);
        
        if (userService.isProSelected()) {
            avatarService.loadAvatar(userInfo.getFoto(), avatarView);
        } else {
            avatarService.loadAvatar(userInfo.getFotoStd(), avatarView);
        }

        // The spinner lists the localised labels sorted alphabetically, after a prompt at position
        // 0. The map turns a label back into its "m" or "f" code.
        String gender = userInfo.getGender();
        final Map<String, String> genderMap;
        try {
            // Seeded with the stored code, so an untouched spinner still sends it.
            if (null != gender) {
                selectedGender = gender;
            }
            genderMap = new HashMap<String, String>();
            genderMap.put("m", getResources().getString(R.string.male));
            genderMap.put("f", getResources().getString(R.string.female));
            ArrayList<String> gendersList = new ArrayList<String>(genderMap.values());
            Collections.sort(gendersList);
            gendersList.add(0, getString(R.string.choose_your_gender));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gendersList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(adapter);
            if (null != gender) {
                genderSpinner.setSelection(adapter.getPosition(genderMap.get(gender)));
            }
            genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Matching is by label text, ignoring case. The prompt matches neither label,
                    // so choosing it clears the gender.
                    if (genderMap.get("m").equalsIgnoreCase((String) genderSpinner.getSelectedItem())) {
                        selectedGender = "m";
                    } else if (genderMap.get("f").equalsIgnoreCase((String) genderSpinner.getSelectedItem())) {
                        selectedGender = "f";
                    } else {
                        selectedGender = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected, the spinner returns to the prompt row.
                    genderSpinner.setSelection(0);
                }
            });

        } catch (Exception exception) {
            Toast.makeText(this, "Failed to get gender list", Toast.LENGTH_SHORT).show();
        }
        // The stored country code decides which name starts selected.
        populateCountries(userInfo.getCountryFk());
        // Refreshes the user info from the server. The only visible effect here is that the
        // progress indicator is hidden on success; errors are only logged.
        userInfoService.getUserInfo(userService.getUserId(), new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.error(TAG, "volleyError", volleyError);
            }
        }, true);
        // This request code must match the 11243 branch in onActivityResult.
        avatarView.setOnClickListener(new ImagePickClickListener(this, 11243));
        changeNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserProfileEditActivity.this, PhoneChangeActivity.class);
                // Request code 3 is handled in onActivityResult, which copies the returned number
                // into the mobile field.
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * Maps each loaded country's display name to its code, so the spinner shows sorted names and a
     * selection resolves back to a code. When a name repeats, the last code loaded wins. Any
     * failure while loading shows a toast and leaves the spinner without this adapter.
     */
    private void populateCountries(String countryCode) {
        CountryLoader countryLoader = new CountryLoader(this);
        try {
            List<StringBundle> stringBundles = countryLoader.loadCountries();
            final Map<String, String> countryMap = new HashMap<String, String>();

            for (StringBundle stringBundle : stringBundles) {
                countryMap.put(stringBundle.third, stringBundle.first);
            }
            ArrayList<String> coutryList = new ArrayList<String>(countryMap.keySet());
            Collections.sort(coutryList);
            coutryList.add(0, "Choose your country");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, coutryList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(adapter);
            // The stored code is found by scanning the map's values. If no name matches, the
            // spinner stays on the prompt, but selectedCountry still holds the stored code.
            if (!TextUtils.isEmpty(countryCode)) {
                String countryName = null;
                for (Map.Entry<String, String> entry : countryMap.entrySet()) {
                    if (countryCode.equals(entry.getValue())) {
                        countryName = entry.getKey();
                        break;
                    }
                }
                if (countryName != null) {
                    countrySpinner.setSelection(adapter.getPosition(countryName));
                }
                selectedCountry = countryCode;
            }
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The code is looked up by the selected item's text. The prompt row is not in
                    // the map, so choosing it makes selectedCountry null.
                    selectedCountry = countryMap.get(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    countrySpinner.setSelection(0);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Failed to get country list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every exit through finish, both save outcomes included, first removes the temporary bitmaps
     * held by imageVideoService.
     */
    @Override
    public void finish() {
        imageVideoService.deleteTempBitmaps();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so photoPath and the mobile field keep their earlier
        // values.
        if (resultCode == Activity.RESULT_OK) {
            // The picked image is not shown yet. It goes to the image processing screen first, and
            // a result with request code 2 later brings back a path under "imagePath" that
            // replaces photoPath and is shown as the thumbnail.
            if (requestCode == 11243) {
                photoPath = imageVideoService.getImagePathFromResult(resultCode, data);
                ImageVideoService.openImageProcessActivity(this, photoPath);
            } else if (requestCode == 2) {
                photoPath = data.getStringExtra("imagePath");
                ImageVideoService.showThumbnail(photoPath, avatarView);
            }else if(3 == requestCode) {
            	newPhoneNumber = data.getStringExtra("PHONE_NUMBER_EXTRA");
            	// The verified number goes into the field that the save sends.
            	mobileEdit.setText(newPhoneNumber);
            }
        }
    }   

			/**
			 * Click handler that saves only when no name error is set, the birth year is before
			 * the current year and a country is chosen.
			 */
			@SuppressWarnings("deprecation")
    public void validateClick(View v) {
        if (userInfo == null) {
            Toast.makeText(this, "Not received from server PRO detail", Toast.LENGTH_LONG).show();
            return;
        }
        // Moving focus into and out of each field fires its focus-lost listener, so empty names
        // gain their error even if the user never touched them.
        firstNameEdit.requestFocus();
        firstNameEdit.clearFocus();
        lastNameEdit.requestFocus();
        lastNameEdit.clearFocus();
        displayNameEdit.requestFocus();
        displayNameEdit.clearFocus();
        boolean acceptChecked = true;
        CharSequence firstName = firstNameEdit.getError();
        CharSequence lastName = lastNameEdit.getError();
        CharSequence displayName = displayNameEdit.getError();
        CharSequence mobile = mobileEdit.getError();

        // The chained reference checks hold only when all four errors are null. Otherwise focus is
        // requested from the bottom field upward, so the topmost field with an error ends up
        // focused.
        if (!(firstName == lastName && lastName == displayName && displayName == mobile && mobile == null)) {
            if (displayName != null) {
                displayNameEdit.requestFocus();
            }
            if (lastName != null) {
                lastNameEdit.requestFocus();
            }
            if (firstName != null) {
                firstNameEdit.requestFocus();
            }
            acceptChecked = false;
        }
        if (acceptChecked) {
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            // A year equal to the current one, or later, is rejected and the picker reopens; one
            // year earlier passes.
            if (selectedYear >= currentYear) {
                Toast.makeText(this, getString(R.string.select_valid_birthdate_massage),Toast.LENGTH_SHORT).show();
                datePickerDialog.show();
                return;
            }
            // Also covers the prompt row, which maps to no code; the spinner is opened so the user
            // can choose.
            if (selectedCountry == null) {
                countrySpinner.performClick();
                Toast.makeText(this, getString(R.string.select_your_country),Toast.LENGTH_SHORT).show();
                return;
            }
           
            // Each response path clears the indicator through hideProgress.
            setProgressBarIndeterminateVisibility(true);
            String firstNameStr = firstNameEdit.getText().toString().trim();
            String lastNameStr = lastNameEdit.getText().toString().trim();
            String displayNameStr = displayNameEdit.getText().toString().trim();
            String mobileStr = mobileEdit.getText().toString().trim();

            // Gender may be null here. The email is resent unchanged from the loaded info.
            List<PostParameter> params = new ArrayList<PostParameter>();
            params.add(new PostParameter("user", userService.getUserId()));
            params.add(new PostParameter("name", firstNameStr));
            params.add(new PostParameter("surname", lastNameStr));
            params.add(new PostParameter("dateofbirth", dateOfBirth));
            params.add(new PostParameter("email", userInfo.getEmail()));
            params.add(new PostParameter("mobile", mobileStr));
            params.add(new PostParameter("gender", selectedGender));
            params.add(new PostParameter("country", selectedCountry));
            if (userService.isProSelected()) {
                params.add(new PostParameter("display_name_pro", displayNameStr));
            } else {
                params.add(new PostParameter("display_name_std", displayNameStr));
            }
            // Uses the same pro or standard switch as the display-name key above, so the photo
            // lands on the profile being edited.
            String fotoKey = userService.isProSelected() ? "foto" : "foto_std";
            if (photoPath != null) {
                params.add(new PostParameter(fotoKey, new File(photoPath)));
            }
            // Asks the server to answer in JSON, which the request parses into GenericJsonEntity.
            params.add(new PostParameter("format", "json"));
            String userId = userService.getUserId();
            // On success the user info is fetched again, cached in userService and returned to the
            // caller as EXTRA_USER_INFO with RESULT_OK. If that fetch fails, the activity still
            // finishes, but without setting a result.
            Response.Listener<GenericJsonEntity> listener = new Response.Listener<GenericJsonEntity>() {
                @Override
                public void onResponse(GenericJsonEntity genericJsonEntity) {
                    userInfoService.getUserInfo(userService.getUserId(), new Response.Listener<UserInfo>() {
                        @Override
                        public void onResponse(UserInfo userInfo) {
                            userService.setUserInfo(userInfo);
                            hideProgress();
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_USER_INFO", userInfo);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideProgress();
                            finish();
                        }
                    }, false);

                }
            };
            // A failed save keeps the activity open with the entered values, so the user can try
            // again.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideProgress();
                    AppLog.error(TAG, "VolleyError", volleyError);
                    Toast.makeText(UserProfileEditActivity.this, "" + volleyError.toString(), Toast.LENGTH_SHORT).show();
                }
            };
            // The customer resource is addressed by appending the user id to the path.
            String url = Uri.parse("https://service.example/rvil/api/v3/customers/" + userId).buildUpon().build()
                    .toString();
            PatchMultipartRequest<GenericJsonEntity> request = new PatchMultipartRequest<GenericJsonEntity>(url,
                    GenericJsonEntity.class, params, listener, errorListener);
            // The request goes on the queue held by loginRegisterService, and the listeners above
            // run when it completes.
            loginRegisterService.requestQueue.add(request);
        } else {
            // Reached when any name error remains; the user is asked to fill the required fields.
            Toast.makeText(this, getString(R.string.reg_fill_required_message), Toast.LENGTH_SHORT).show();
        }
    }
}
