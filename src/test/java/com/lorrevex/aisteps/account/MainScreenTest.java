package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Switch;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContactData;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.contacts.phonebook.ContactsFromPhonebookActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

/** The main screen after a login: its tabs with their first content, and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Backend backend;
    private Map<String, String> ann;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A request to the backend stand-in made by another client than the app; fails unless answered with success. */
    private String standIn(String method, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        assertTrue(method + " " + pathAndQuery, connection.getResponseCode() < 400);
        try (InputStream in = connection.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, !answer.contains("\"status\":0"));
            return answer;
        }
    }

    static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void standardTabsAndDrawerShowTheUsersData() throws Exception {
        ann.put("available_std", "12.50");
        Map<String, String> bob = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449999");
        // Ann and Bob are contacts, and Bob has posted, as their other clients did it through the backend.
        standIn("GET", "/rest/contact.php?action=insert&type=std&user=" + ann.get("user") + "&sip=" + bob.get("sipstd"));
        standIn("GET", "/rest/contact.php?action=confirm&type=std&user=" + bob.get("user") + "&sip=" + ann.get("sipstd"));
        standIn("POST", "/api/v3/customers/" + bob.get("user") + "/blogs?action=insert&customer_pk=" + bob.get("user")
                + "&title=Hello+from+Bob&text=First+post&security=public");

        MainActivity main = AccountFlow.loginToMain("ann@mail.example", "secret1");
        View screen = main.getWindow().getDecorView();
        TestSupport.idleUntil(() -> visibleText(screen).contains("Hello from Bob") && visibleText(screen).contains("12.5"));

        ActionBar actionBar = main.getActionBar();
        assertEquals(5, actionBar.getTabCount());
        assertEquals(5, main.pagerAdapter.getCount());
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.left_panel_profile_username)).getText().toString());
        String text = visibleText(screen);
        assertTrue(text, text.contains("12.5"));
        assertTrue(text, text.contains("Hello from Bob"));
        assertTrue(text, text.contains("Bob Ray"));

        // The action bar's home button reaches the drawer's toggle (MainActivity has no up parent).
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
    }

    @Test
    public void proSwitchInTheDrawerRebuildsTheTabsForThePro() throws Exception {
        ann.put("sippro", "pro" + ann.get("user"));
        ann.put("display_pro", "Dr Ann Lee");
        MainActivity main = AccountFlow.loginToMain("ann@mail.example", "secret1");
        assertEquals(5, main.getActionBar().getTabCount());

        ((Switch) main.findViewById(R.id.enabled_pro_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, main.getActionBar().getTabCount());
        assertEquals("Dr Ann Lee", ((TextView) main.findViewById(R.id.left_panel_profile_username)).getText().toString());
    }

    /** The device's phonebook, as the contacts provider gives it. */
    public static final class Phonebook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[] {"7", "+44 9999", "Bobby"});
            cursor.addRow(new Object[] {"8", "+44 5555", "Nobody"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void firstMainScreenUploadsThePhonebookOnceAndOffersTheRegistered() throws Exception {
        backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449999");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                Robolectric.setupContentProvider(Phonebook.class));

        MainActivity main = AccountFlow.loginToMain("ann@mail.example", "secret1");

        Intent offered = AccountFlow.awaitStarted(ContactsFromPhonebookActivity.class);
        PhonebookContactData data = (PhonebookContactData) offered.getSerializableExtra("CONTACT_DATA");
        assertEquals(1, data.getContacts().size());
        assertEquals("Bob Ray", data.getContacts().get(0).getDisplay());
        UserService userService = TestSupport.inject(UserService.class);
        assertTrue(userService.getUserPreferences().getBoolean("PHONE_BOOK_SYNCED", false));

        // The next main screen sends no upload (the app logs each one under the service's tag).
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        assertEquals(1, ShadowLog.getLogsForTag("PhonebookSyncWebService").size());
    }
}
