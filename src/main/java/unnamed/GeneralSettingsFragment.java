/*
 * Lets the user choose an app language and toggle auto-login, and applies both only when save is
 * tapped, after which the activity closes. The spinner lists the display names held in
 * languageService.languages, a map from language key to name, and preselects the name of the
 * current key. Saving reverses that lookup to turn the chosen name back into its key.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public final class GeneralSettingsFragment extends RoboFragment {
    @Inject LanguageService languageService;
    @Inject UserService userService;
    @InjectView(R.id.language_spinner) Spinner languageSpinner;
    @InjectView(R.id.auto_login_switch) Switch autoLoginSwitch;
    @InjectView(R.id.save_btn) private Button saveButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_settings, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The @InjectView fields are injected inside super.onViewCreated, so they can only be used
        // after this call.
        super.onViewCreated(view, savedInstanceState);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Auto-login is written first and does not depend on the language lookup below.
                userService.setAutoLogin(autoLoginSwitch.isChecked());
                // look up the language key whose display name matches the selected item
                String languageKey = null;
                if (languageService != null && languageSpinner.getSelectedItem() != null) {
                    String selectedLanguage = languageSpinner.getSelectedItem().toString();
                    if (languageService.languages.containsValue(selectedLanguage)) {
                        // The loop takes the first entry whose name equals the selection ignoring
                        // case; when no name matches, languageKey stays null and null is passed to
                        // setLanguage.
                        for (Map.Entry<String, String> entry : languageService.languages.entrySet()) {
                            if (entry.getValue().equalsIgnoreCase(selectedLanguage)) {
                                languageKey = entry.getKey();
                                break;
                            }
                        }
                    }
                }
                languageService.setLanguage(languageKey);
                getActivity().finish();
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(languageService.languages.values()));
        languageSpinner.setAdapter(adapter);
        String language2 = languageService.getLanguage();
        // The current key is turned into a display name, and that name into a position in the
        // adapter; a key missing from the map gives a null name and a position of -1.
        int position = ((ArrayAdapter<String>)languageSpinner.getAdapter()).getPosition(languageService.languages.get(language2));
        languageSpinner.setSelection(position);
        // setting auto login
        autoLoginSwitch.setChecked(userService.isAutoLogin());
    }
}
