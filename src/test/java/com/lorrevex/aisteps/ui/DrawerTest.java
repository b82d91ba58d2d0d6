package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.AboutActivity;
import com.lorrevex.aisteps.ui.activity.InfoBalanceActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.profile.std.UserProfileDetailsActivity;
import com.lorrevex.aisteps.ui.settings.SettingsActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer of the main screen, logged in: each entry opens its screen, which shows the user's data. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567").put("available_std", "12.50");
        SignedIn.login("ann@mail.example", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Clicks the drawer entry and starts the screen it asks for, as Android would. */
    private Activity open(MainActivity main, int entry, Class<? extends Activity> expected) {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = SignedIn.main();
        assertEquals("Ann Lee", text(main, R.id.left_panel_profile_username));
        assertEquals("12.5 Ai$", text(main, R.id.left_panel_balance_number));

        Activity profile = open(main, R.id.user_profile_linear_layout, UserProfileDetailsActivity.class);
        assertEquals("Ann Lee", text(profile, R.id.contact_details_name));

        Activity balance = open(main, R.id.balance_linear_layout, InfoBalanceActivity.class);
        TestSupport.idleUntil(() -> text(balance, R.id.available_std).startsWith("12.5"));
        assertEquals("12.5 Ai$", text(balance, R.id.available_std));

        Activity settings = open(main, R.id.left_panel_layout_preferences, SettingsActivity.class);
        assertEquals(main.getString(R.string.general_settings), text(settings, R.id.general_settings_tw));

        Activity support = open(main, R.id.left_panel_layout_live_support, ProfessionalDetailsActivity.class);
        TestSupport.idleUntil(() -> text(support, R.id.professional_details_name).length() > 0);
        assertEquals("Live support", text(support, R.id.professional_details_name));

        Activity about = open(main, R.id.left_panel_layout_about, AboutActivity.class);
        assertEquals(main.getString(R.string.version) + " 1.0", text(about, R.id.about_version_text));
    }

    @Test
    public void aboutLinksOpenTheWebsiteAndTerms() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.about_go_to_aisteps_com).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        about.findViewById(R.id.about_privacy_policy).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.walkfit.example"), site.getData());
        assertEquals(Uri.parse("http://www.walkfit.example/terms-of-use"), terms.getData());
    }
}
