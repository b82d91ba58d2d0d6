package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.contactsOf;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.professional;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;

import java.util.Map;
import java.util.TimeZone;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J30: a professional's profile; follow and unfollow; call, video and chat hand on to the call and chat screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalDetailsActivityTest {

    private Backend backend;
    private Map<String, String> ann;
    private Map<String, String> pat;
    private ProfessionalDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = account(backend, "Ann");
        pat = professional(backend, "Pat");
        login(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessionalDetailsActivity.class);
        intent.putExtra("EXTRA_USER_ID", pat.get("user"));
        activity = Robolectric.buildActivity(ProfessionalDetailsActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> activity.userInfo != null);
    }

    @After
    public void tearDown() {
        activity.finish();
        backend.stop();
    }

    private String followers() {
        return ((TextView) activity.findViewById(R.id.professional_details_followers)).getText().toString();
    }

    private boolean visible(int item) {
        return shadowOf(activity).getOptionsMenu().findItem(item).isVisible();
    }

    @Test
    public void followThenUnfollow() throws Exception {
        assertEquals("Dr Pat", ((TextView) activity.findViewById(R.id.professional_details_name)).getText().toString());
        assertTrue(followers().startsWith("0 "));
        // The professional's presence shows (online).
        ImageView presence = activity.findViewById(R.id.professional_details_indicator);
        TestSupport.idleUntil(() -> presence.getDrawable() != null);
        assertEquals(R.drawable.online, shadowOf(presence.getDrawable()).getCreatedFromResId());
        assertTrue(visible(R.id.menu_pro_details_follow));
        assertFalse(visible(R.id.menu_pro_details_unfollow));

        shadowOf(activity).clickMenuItem(R.id.menu_pro_details_follow);
        TestSupport.idleUntil(() -> followers().startsWith("1 "));
        assertTrue(followers().startsWith("1 "));
        assertTrue(contactsOf(backend, ann, "std").containsKey(pat.get("sippro")));
        assertTrue(contactsOf(backend, pat, "pro").containsKey(ann.get("sipstd")));
        assertTrue(visible(R.id.menu_pro_details_unfollow));
        assertFalse(visible(R.id.menu_pro_details_follow));
        // Opened again, the profile says so too.
        assertEquals("1", ContactsTesting.userInfo(pat).getFollowerCount());
        assertTrue(ContactsTesting.userInfo(pat).isInvitedPro());

        shadowOf(activity).clickMenuItem(R.id.menu_pro_details_unfollow);
        TestSupport.idleUntil(() -> followers().startsWith("0 "));
        assertTrue(followers().startsWith("0 "));
        assertTrue(contactsOf(backend, ann, "std").isEmpty());
        assertTrue(visible(R.id.menu_pro_details_follow));
    }

    @Test
    public void freeMinutesShowAsMinutesAlsoInAHalfHourTimeZone() throws Exception {
        pat.put("pro_free_sec", "300");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            activity.finish();
            activity = Robolectric.buildActivity(ProfessionalDetailsActivity.class, activity.getIntent()).setup().get();
            TextView free = activity.findViewById(R.id.professional_details_free_time);
            TestSupport.idleUntil(() -> free.getText().length() > 0);
            assertTrue(free.getText().toString(), free.getText().toString().contains("05:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void callVideoAndChatButtonsOpenCallAndChatScreens() throws Exception {
        View call = activity.findViewById(R.id.professional_details_call_button);
        TestSupport.idleUntil(() -> call.hasOnClickListeners());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        call.performClick();
        Intent started = app.getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pat.get("sippro"), started.getStringExtra("EXTRA_REMOTE_SIP_ID"));

        activity.findViewById(R.id.professional_details_video_button).performClick();
        started = app.getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Dr Pat", started.getStringExtra("EXTRA_REMOTE_DISPLAY_NAME"));

        activity.findViewById(R.id.professional_details_chat_button).performClick();
        started = app.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pat.get("sippro"), started.getStringExtra("EXTRA_REMOTE_SIP_ID"));
    }
}
