package com.lorrevex.aisteps.ui.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.common.LiveJournalLoginActivity;
import com.lorrevex.aisteps.ui.settings.AiShareSettingsActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Social sync: the overview of the three networks (and the feed's social panel), and each network's
 * screen: connect, options kept, sync now, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSyncTest extends BlogTestBase {

    /** No Facebook sign-in from an earlier test. */
    @Before
    public void noFacebookSessionYet() {
        Session.setActiveSession(null);
    }

    /** The backend's record of a connection, as its status route answers it; null when not connected. */
    Map<?, ?> stored(Map<String, String> account, String site) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + "/rvil/api/v3/customers/"
                + account.get("user") + "/connections/" + site).openConnection();
        if (http.getResponseCode() == 404) {
            return null;
        }
        try (InputStream in = http.getInputStream()) {
            return (Map<?, ?>) new ObjectMapper().readValue(in, Map.class).get("item");
        }
    }

    boolean storedOption(Map<String, String> account, String site, String option) {
        try {
            Map<?, ?> connection = stored(account, site);
            return connection != null && Integer.valueOf(1).equals(connection.get(option));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** From the start: settings, the blog's settings screen, its "social networks" button. */
    ActivityController<SyncSettingsActivity> openOverview() throws Exception {
        Activity settings = Robolectric.buildActivity(AiShareSettingsActivity.class).setup().get();
        settings.findViewById(R.id.social_networks_btn).performClick();
        ActivityController<SyncSettingsActivity> overview = startedScreen(settings, SyncSettingsActivity.class);
        TestSupport.idleUntil(() -> overview.get().findViewById(R.id.soc_sync_twitter).hasOnClickListeners());
        return overview;
    }

    /** A network's settings screen, opened from the overview's row; waits for its connection status. */
    <T extends Activity> T openSettings(int row, Class<T> type) throws Exception {
        SyncSettingsActivity overview = openOverview().get();
        overview.findViewById(row).performClick();
        T screen = startedScreen(overview, type).get();
        View switcher = screen.findViewById(type == FacebookSettingsActivity.class ? R.id.fb_switcher
                : type == TwitterSettingsActivity.class ? R.id.twi_switcher : R.id.lj_switcher);
        TestSupport.idleUntil(() -> switcher.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The screen the activity starts next with startActivity, built as Android would. */
    <T extends Activity> T nextStarted(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent intent; started[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                started[0] = type.getName().equals(intent.getComponent().getClassName()) ? intent : null;
            }
            return started[0] != null;
        });
        if (started[0] == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Answers the stand-ins' sign-in dialog now showing: types into its fields in order, then presses the button. */
    static void answerDialog(int button, String... fields) throws Exception {
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(i))).setText(fields[i]);
        }
        dialog.getButton(button).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());
    }

    String successMessage(Activity from) throws Exception {
        SyncSuccessActivity success = nextStarted(from, SyncSuccessActivity.class);
        return ((TextView) success.findViewById(R.id.sys_success_sync_msg)).getText().toString();
    }

    @Test
    public void overviewAndFeedPanelShowWhichNetworksAreConnected() throws Exception {
        logIn(ann);
        ActivityController<SyncSettingsActivity> overview = openOverview();
        for (int row : new int[] {R.id.soc_sync_facebook, R.id.soc_sync_livejournal, R.id.soc_sync_twitter}) {
            assertFalse(overview.get().findViewById(row).isActivated());
        }

        overview.get().findViewById(R.id.soc_sync_twitter).performClick();
        TwitterSettingsActivity twitter = startedScreen(overview.get(), TwitterSettingsActivity.class).get();
        assertEquals(ann.get("user"), twitter.userId);
        TestSupport.idleUntil(() -> twitter.switcher.getVisibility() == View.VISIBLE);
        twitter.switcher.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE, "tw-token", "tw-secret");
        TestSupport.idleUntil(() -> twitter.syncButton.isEnabled());
        overview.pause().resume();
        TestSupport.idleUntil(() -> overview.get().findViewById(R.id.soc_sync_twitter).isActivated());
        assertTrue(overview.get().findViewById(R.id.soc_sync_twitter).isActivated());
        assertFalse(overview.get().findViewById(R.id.soc_sync_facebook).isActivated());
        assertEquals(overview.get().getString(R.string.sync_connected),
                ((TextView) overview.get().findViewById(R.id.soc_sync_twitter).findViewById(R.id.soc_sync_state)).getText().toString());

        openFeed();
        View twitterRow = feed.getView().findViewById(R.id.twi_layout);
        TestSupport.idleUntil(twitterRow::hasOnClickListeners);
        assertEquals(main.getResources().getColor(R.color.tw__blue_default), ((ColorDrawable) twitterRow.getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.light_grey_social_bar),
                ((ColorDrawable) feed.getView().findViewById(R.id.fb_layout).getBackground()).getColor());
        feed.getView().findViewById(R.id.lj_layout).performClick();
        LiveJournalSettingsActivity lj = startedScreen(main, LiveJournalSettingsActivity.class).get();
        assertEquals(ann.get("user"), lj.userId);
    }

    @Test
    public void facebookConnectsWithPublishPermissionKeepsOptionsSyncsAndDisconnects() throws Exception {
        logIn(ann);
        post("Walk", "Out", Security.PUBLIC);
        post("Diary", "Mine", Security.PRIVATE);
        FacebookSettingsActivity fb = openSettings(R.id.soc_sync_facebook, FacebookSettingsActivity.class);
        assertFalse(fb.switcher.isChecked());
        assertFalse(fb.exportBox.isEnabled());

        fb.switcher.performClick();
        // Facebook's sign-in: the user gives a token, then allows publishing.
        answerDialog(DialogInterface.BUTTON_POSITIVE, "fb-token");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idleUntil(() -> fb.exportBox.isEnabled());
        assertEquals("fb-token", stored(ann, "facebook").get("access_token"));
        fb.exportBox.performClick();
        fb.privatePostBox.performClick();
        TestSupport.idleUntil(() -> storedOption(ann, "facebook", "do_export") && storedOption(ann, "facebook", "sync_private"));

        FacebookSettingsActivity again = openSettings(R.id.soc_sync_facebook, FacebookSettingsActivity.class);
        assertTrue(again.switcher.isChecked());
        assertTrue(again.exportBox.isChecked());
        assertTrue(again.privatePostBox.isChecked());
        assertFalse(again.importBox.isChecked());
        assertFalse(again.autoPostBox.isChecked());
        again.syncButton.performClick();
        SyncSuccessActivity success = nextStarted(again, SyncSuccessActivity.class);
        assertEquals("2 posts are exported to your facebook account",
                ((TextView) success.findViewById(R.id.sys_success_sync_msg)).getText().toString());
        success.checkSuccess(null);
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        java.util.List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("RESET_LIST", broadcasts.get(broadcasts.size() - 1).getAction());
        again.syncButton.performClick();
        assertEquals("No new posts are available for export/import", successMessage(again));

        again.switcher.performClick();
        TestSupport.idleUntil(() -> !again.syncButton.isEnabled());
        assertFalse(again.exportBox.isChecked());
        assertNull(stored(ann, "facebook"));
    }

    @Test
    public void facebookSignInWithoutPublishPermissionConnectsNothing() throws Exception {
        logIn(ann);
        FacebookSettingsActivity fb = openSettings(R.id.soc_sync_facebook, FacebookSettingsActivity.class);
        fb.switcher.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE, "fb-token");
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.idleUntil(() -> !fb.switcher.isChecked() && !fb.syncButton.isEnabled());

        assertFalse(fb.switcher.isChecked());
        assertFalse(fb.syncButton.isEnabled());
        assertNull(stored(ann, "facebook"));
    }

    @Test
    public void twitterConnectsKeepsOptionsSyncsAndDisconnects() throws Exception {
        logIn(ann);
        TwitterSettingsActivity twitter = openSettings(R.id.soc_sync_twitter, TwitterSettingsActivity.class);
        assertFalse(twitter.switcher.isChecked());
        twitter.switcher.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE, "tw-token", "tw-secret");
        TestSupport.idleUntil(() -> twitter.syncButton.isEnabled());
        assertEquals("tw-secret", stored(ann, "twitter").get("access_token_secret"));
        twitter.importCheckBox.performClick();
        twitter.autoPostCheckBox.performClick();
        TestSupport.idleUntil(() -> storedOption(ann, "twitter", "do_import") && storedOption(ann, "twitter", "auto_post"));

        TwitterSettingsActivity again = openSettings(R.id.soc_sync_twitter, TwitterSettingsActivity.class);
        assertTrue(again.switcher.isChecked());
        assertTrue(again.importCheckBox.isChecked());
        assertTrue(again.autoPostCheckBox.isChecked());
        assertFalse(again.exportCheckBox.isChecked());
        again.syncButton.performClick();
        assertEquals("No new posts are available for export/import", successMessage(again));

        again.switcher.performClick();
        TestSupport.idleUntil(() -> !again.syncButton.isEnabled());
        assertNull(stored(ann, "twitter"));
    }

    /** An account linked to Twitter but logged in by e-mail has no Twitter session here: it signs in first. */
    @Test
    public void twitterWithoutSessionHereSignsInAndAFailedSignInTurnsTheSwitchBack() throws Exception {
        ann.put("twitter_id", "4711");
        logIn(ann);
        TwitterSettingsActivity twitter = openSettings(R.id.soc_sync_twitter, TwitterSettingsActivity.class);
        twitter.switcher.performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.idleUntil(() -> !twitter.switcher.isChecked());

        assertFalse(twitter.switcher.isChecked());
        assertNull(stored(ann, "twitter"));
    }

    @Test
    public void liveJournalLogsInKeepsOptionsSyncsAndDisconnects() throws Exception {
        logIn(ann);
        post("Walk", "Out", Security.FRIENDS);
        post("Diary", "Mine", Security.PRIVATE);
        LiveJournalSettingsActivity lj = openSettings(R.id.soc_sync_livejournal, LiveJournalSettingsActivity.class);
        assertFalse(lj.switchView.isChecked());
        lj.switchView.performClick();
        LiveJournalLoginActivity login = startedScreen(lj, LiveJournalLoginActivity.class).get();
        ((EditText) login.findViewById(R.id.lj_username)).setText("ann_walks");
        ((EditText) login.findViewById(R.id.lj_password)).setText("lj-secret");
        login.ljLoginClick(null);
        assertTrue(login.isFinishing());
        returnResult(lj, login);
        TestSupport.idleUntil(() -> lj.syncButton.isEnabled());
        assertEquals("ann_walks", stored(ann, "livejournal").get("username"));
        lj.exportCheckBox.performClick();
        TestSupport.idleUntil(() -> storedOption(ann, "livejournal", "do_export"));

        LiveJournalSettingsActivity again = openSettings(R.id.soc_sync_livejournal, LiveJournalSettingsActivity.class);
        assertTrue(again.switchView.isChecked());
        assertTrue(again.exportCheckBox.isChecked());
        assertFalse(again.autoPostPrivateCheckBox.isChecked());
        again.syncButton.performClick();
        assertEquals("1 posts are exported to your livejournal account", successMessage(again));

        again.switchView.performClick();
        TestSupport.idleUntil(() -> !again.syncButton.isEnabled());
        assertNull(stored(ann, "livejournal"));
    }

    @Test
    public void liveJournalLoginRefusesAnEmptyPasswordAndLeavingItTurnsTheSwitchBack() throws Exception {
        logIn(ann);
        LiveJournalSettingsActivity lj = openSettings(R.id.soc_sync_livejournal, LiveJournalSettingsActivity.class);
        lj.switchView.performClick();
        LiveJournalLoginActivity login = startedScreen(lj, LiveJournalLoginActivity.class).get();
        ((EditText) login.findViewById(R.id.lj_username)).setText("ann_walks");
        login.ljLoginClick(null);

        assertFalse(login.isFinishing());
        assertNotNull(((EditText) login.findViewById(R.id.lj_password)).getError());
        login.finish();
        returnResult(lj, login);
        assertFalse(lj.switchView.isChecked());
        assertNull(stored(ann, "livejournal"));
    }
}
