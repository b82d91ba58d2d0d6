/*
 * Keeps the app's display language. A fixed table maps six language codes to their localized
 * names. getLanguage reads the user's saved pick or falls back to the device locale, and
 * setLanguage saves a pick and switches the app's resources to it. The pick is stored under
 * PICKED_LANGUAGE in the preferences that UserService supplies.
 */
package com.lorrevex.aisteps.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.user.UserService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppLog;

@Singleton
public class LanguageService {

    private final static String TAG = LanguageService.class.getName();

    /**
     * Keys are the codes getLanguage can fall back to and setLanguage will apply; values are
     * display names from string resources.
     */
    public Map<String, String> languages = new HashMap<>();

    @Inject
    public LanguageService(Context context) {
        this.context = context;
        languages.put("en", context.getString(R.string.language_en));
        languages.put("es", context.getString(R.string.language_es));
        languages.put("ru", context.getString(R.string.language_ru));
        languages.put("fr", context.getString(R.string.language_french));
        languages.put("it", context.getString(R.string.language_italian));
        languages.put("de", context.getString(R.string.language_german));
    }

    public String getLanguage() {
        String lang = null;
        SharedPreferences mPrefs = userService.getUserPreferences();
        if (mPrefs != null) {
            lang = mPrefs.getString("PICKED_LANGUAGE", null);
        }
        // With no saved pick, the device language is used if it is in the table, else English; for
        // example, a device set to Portuguese gives "en".
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
            if (!languages.containsKey(lang.toLowerCase())) {
                lang = "en";
            }
        }
        return lang;
    }

    public void setLanguage(String code) {
        SharedPreferences.Editor ed = userService.getUserPreferences().edit();
        ed.putString("PICKED_LANGUAGE", code);
        // commit() writes synchronously, so getLanguage sees the new value as soon as this
        // returns.
        ed.commit();
        // The code is saved even when it is unknown, but only a code in the table changes the
        // default locale and the resource configuration.
        if (languages != null && languages.containsKey(code)) {
            Locale locale = new Locale(code);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            AppLog.debug(TAG, "Updated language settings to " + code + " locale " + locale.getLanguage());
        }
    }

    @Inject private UserService userService;

    @Inject private Context context;
}
