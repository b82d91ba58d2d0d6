package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.ui.activity.AboutActivity;
import com.lorrevex.aisteps.ui.activity.InfoBalanceActivity;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.settings.AiShareSettingsActivity;
import com.lorrevex.aisteps.ui.settings.GeneralSettingsActivity;
import com.lorrevex.aisteps.ui.settings.ProfileSettingsActivity;
import com.lorrevex.aisteps.ui.settings.SettingsActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings: the hub, privacy of the profile and of AiShare, and the general settings with the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    private Backend backend;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
    }

    @After
    public void tearDown() {
        backend.stop();
        Locale.setDefault(locale);
    }

    private static void select(Spinner spinner, String label) {
        @SuppressWarnings("unchecked")
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(label)) {
                spinner.setSelection(i);
            }
        }
    }

    private static Spinner spinner(Activity activity, int id) throws InterruptedException {
        Spinner spinner = (Spinner) activity.findViewById(id);
        TestSupport.idleUntil(() -> spinner.getAdapter() != null);
        return spinner;
    }

    @Test
    public void settingsHubOpensItsThreeScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] entries = {R.id.profile_settings_tw, R.id.aishare_settings_tw, R.id.general_settings_tw};
        Class<?>[] screens = {ProfileSettingsActivity.class, AiShareSettingsActivity.class, GeneralSettingsActivity.class};

        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void privacyChoicesAreSavedAndShownAgain() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        String friendsOnly = TestSupport.inject(android.content.Context.class).getString(R.string.friends_only);
        String onlyMe = TestSupport.inject(android.content.Context.class).getString(R.string.only_me);

        Activity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        select(spinner(profile, R.id.contact_privacy_spinner), friendsOnly);
        profile.findViewById(R.id.save_btn).performClick();
        TestSupport.idleUntil(profile::isFinishing);
        Activity aiShare = Robolectric.buildActivity(AiShareSettingsActivity.class).setup().get();
        select(spinner(aiShare, R.id.blog_wall_privacy_spinner), onlyMe);
        aiShare.findViewById(R.id.save_btn).performClick();
        TestSupport.idleUntil(aiShare::isFinishing);

        Activity profileAgain = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        assertEquals(friendsOnly, spinner(profileAgain, R.id.contact_privacy_spinner).getSelectedItem());
        Activity aiShareAgain = Robolectric.buildActivity(AiShareSettingsActivity.class).setup().get();
        assertEquals(onlyMe, spinner(aiShareAgain, R.id.blog_wall_privacy_spinner).getSelectedItem());
    }

    @Test
    public void chosenLanguageRestartsTheMainScreenInIt() throws Exception {
        UserService userService = SignedIn.login("ann@mail.example", "secret1");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        assertEquals("Settings", drawerLabel(main, R.id.left_panel_layout_preferences));

        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        select((Spinner) general.findViewById(R.id.language_spinner), general.getString(R.string.language_german));
        ((Switch) general.findViewById(R.id.auto_login_switch)).setChecked(false);
        general.findViewById(R.id.save_btn).performClick();

        assertTrue(general.isFinishing());
        assertFalse(userService.isAutoLogin());
        assertEquals("de", TestSupport.inject(LanguageService.class).getLanguage());
        mainController.pause().resume();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity german = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Einstellungen", drawerLabel(german, R.id.left_panel_layout_preferences));
        assertEquals("Abmelden", drawerLabel(german, R.id.left_panel_layout_logout));

        // Screens of other areas show the values-de text, not the English one.
        Class<?>[] screens = {LoginActivity.class, InfoBalanceActivity.class, AboutActivity.class};
        int[] texts = {R.string.log_in, R.string.available, R.string.privacy_policy};
        for (int i = 0; i < screens.length; i++) {
            String text = resources(german, Locale.GERMAN).getString(texts[i]);
            assertNotEquals("no German text for " + german.getResources().getResourceEntryName(texts[i]),
                    resources(german, Locale.ENGLISH).getString(texts[i]), text);
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertTrue(screens[i].getSimpleName() + " shows " + text,
                    shownTexts(screen.getWindow().getDecorView()).contains(text));
        }
    }

    private static Resources resources(Activity activity, Locale locale) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        return activity.createConfigurationContext(config).getResources();
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String drawerLabel(Activity activity, int entry) {
        return ((TextView) ((android.view.ViewGroup) activity.findViewById(entry)).getChildAt(0)).getText().toString();
    }
}
