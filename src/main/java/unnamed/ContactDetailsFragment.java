/*
 * Shows a contact's birthday, gender and location from a UserInfo passed in the fragment
 * arguments. When the contact is another user, it offers call, chat and video buttons whose
 * listeners read this fragment's package-private userInfo and sipCallMaker. When the profile is
 * the signed-in user's own, an edit menu item opens the profile editor. The editor's result
 * replaces userInfo, and the views are filled again by calling onViewCreated directly. Services
 * and views are injected by RoboGuice.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.user.UserService;

import java.util.List;

import roboguice.inject.InjectView;

public final class ContactDetailsFragment extends ProgressFragment {

    @Inject
    Context context;
    @Inject
    private UserService userService;
    @Inject
    private UserInfoWebService userInfoWebService;
    /**
     * Package-private so the call and video click listeners can start calls through it.
     */
    @Inject
    SipCallMaker sipCallMaker;

    @InjectView(R.id.contact_info_birthday)
    private TextView birthdayView;
    @InjectView(R.id.contact_info_gender)
    private TextView genderView;
    @InjectView(R.id.contact_info_location)
    private TextView locationView;

    @InjectView(R.id.contact_info_button_line)
    private LinearLayout buttonLine;
    @InjectView(R.id.contact_info_call_button)
    private LinearLayout callButton;
    @InjectView(R.id.contact_info_chat_button)
    private LinearLayout chatButton;
    @InjectView(R.id.contact_info_video_button)
    private LinearLayout videoButton;

    /**
     * Set in onCreate from the arguments and replaced by a successful edit result; onCreateView,
     * onViewCreated and the click listeners all dereference it.
     */
    UserInfo userInfo;

    // Looks up the country name for the given country code, or null if not found.
    private String getCountryName(final String countryIso) {

        // define local variables
        String countryName = null;

        // check input
        if (countryIso == null || countryIso.length() <= 0) {
            // A null or empty code skips loading the country list entirely.
            return countryName;
        }

        // load available countries
        List<StringBundle> countriesAll;
        // Each loaded StringBundle is matched on its first value and yields its third. The first
        // match wins: for a code "X", the bundle whose first is "X" supplies the name.
        CountryLoader countryLoader = new CountryLoader(context);
        try {
            countriesAll = countryLoader.loadCountries();
            if (countriesAll != null && !countriesAll.isEmpty()) {
                for (StringBundle stringBundle : countriesAll) {
                    if (countryIso.equals(stringBundle.first)) {
                        countryName = stringBundle.third;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // error is ignored
        }

        // Any failure while loading leaves the result null, which onViewCreated treats like an
        // unknown country.
        return countryName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check result
        if (resultCode == Activity.RESULT_OK) {
            // get data
            userInfo = (UserInfo) data.getSerializableExtra("EXTRA_USER_INFO");
        }
        // Re-runs view setup with the root view and a null state for every result code, so the
        // texts refresh from whatever userInfo now holds.
        onViewCreated(getView(), null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView dereferences this value at once, so the fragment must be created with an
        // EXTRA_USER_INFO argument, as ContactProfilePagerAdapter does.
        userInfo = (UserInfo) getArguments().getSerializable("EXTRA_USER_INFO");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only reached when onCreateView enabled the options menu, that is, for the signed-in
        // user's own profile.
        super.onCreateOptionsMenu(menu, inflater);
        // create new menu item
        MenuItem menuItem = menu.add(getString(R.string.edit));
        // set action bar options
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // set menu item click listener
        menuItem.setOnMenuItemClickListener(new ContactEditMenuClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // add menu options
        if (userInfo.getCustomerPk().equals(userService.getUserId())) {
            setHasOptionsMenu(true);
        }
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against a container.
        return inflater.inflate(R.layout.fragment_contact_details, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppLog.debug("ContactDetailsFragment", "userInfo = " + userInfo);

        getActivity();
        // hide loading progress
        hideProgress();

        // set birth date view
        birthdayView.setText(userInfo.getDateOfBirth());

        // set gender view
        genderView.setText(userInfo.getGenderAsString(context));

        // set location view
        String city = userInfo.getCity();
        String location = getCountryName(userInfo.getCountryFk());
        // Example: country "France" and city "Lyon" give "France, Lyon". No country match with
        // city "Lyon" gives "Lyon", and neither one gives an empty text.
        if (location != null) {
            if (city != null && city.length() > 0) {
                location = location + ", " + city;
            }
        } else if (city != null && city.length() > 0) {
            location = city;
        } else {
            location = "";
        }
        locationView.setText(location);


        // Buttons are wired only when the contact is someone else, userService.isProSelected() is
        // false and the contact allows contact. Otherwise buttonLine keeps the visibility set in
        // its layout.
        if (!userInfo.getCustomerPk().equals(userService.getUserId()) && !userService.isProSelected() && userInfo.allowContact()) {
            // show button line
            buttonLine.setVisibility(View.VISIBLE);
            // setup button listeners
            callButton.setOnClickListener(new ContactCallClickListener(this));
            chatButton.setOnClickListener(new ContactChatClickListener(this));
            videoButton.setOnClickListener(new ContactVideoClickListener(this));
        }
    }
}
