package com.lorrevex.aisteps.presence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$1;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.user.UserService;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Others' presence as the app polls it: a contact's on their details, a professional's on their profile. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private Map<String, String> ann;
    private Map<String, String> bob;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        bob = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449876543");
        LoginService loginService = TestSupport.inject(LoginService.class);
        loginService.webService.loginWithEmail("ann@mail.example", "secret1", new LoginService$1(loginService), e -> { });
        TestSupport.idleUntil(TestSupport.inject(UserService.class)::isLoggedIn);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The drawable the view shows, as the resource it came from. */
    private static int shown(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aContactsPresenceShowsOnTheirDetailsAndFollowsTheirChanges() throws Exception {
        try (InputStream in = new URL(backend.url() + "/app/rest/contact.php?format=json&action=insert&user="
                + bob.get("user") + "&sip=" + ann.get("sipstd") + "&type=std").openStream()) {
            in.readAllBytes();
        }
        Map<String, Object> bobInfo = new LinkedHashMap<>();
        bobInfo.put("customer_pk", bob.get("user"));
        bobInfo.put("sipstd", bob.get("sipstd"));
        bobInfo.put("display_std", "Bob Ray");
        bobInfo.put("isconfirmed_std", 1);
        Intent details = new Intent(app, ContactDetailsActivity.class)
                .putExtra("EXTRA_USER_INFO", new ObjectMapper().convertValue(bobInfo, UserInfo.class));
        ActivityController<ContactDetailsActivity> screen = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup();
        ImageView presence = (ImageView) screen.get().findViewById(R.id.contact_details_indicator);
        TestSupport.idleUntil(() -> shown(presence) == R.drawable.online);
        assertEquals(R.drawable.online, shown(presence));

        // Bob's app reports him busy; Ann comes back to his details.
        bob.put("status_std", "3");
        screen.pause().resume();
        TestSupport.idleUntil(() -> shown(presence) == R.drawable.busy);
        assertEquals(R.drawable.busy, shown(presence));
        screen.pause().stop().destroy();
    }

    @Test
    public void aProfessionalsPresenceShowsOnTheirProfile() throws Exception {
        bob.put("status_pro", "2");
        Intent profile = new Intent(app, ProfessionalDetailsActivity.class).putExtra("EXTRA_USER_ID", bob.get("user"));
        ActivityController<ProfessionalDetailsActivity> screen = Robolectric.buildActivity(ProfessionalDetailsActivity.class, profile).setup();
        ImageView presence = (ImageView) screen.get().findViewById(R.id.professional_details_indicator);
        TestSupport.idleUntil(() -> shown(presence) == R.drawable.away);
        assertEquals(R.drawable.away, shown(presence));
        screen.pause().stop().destroy();
    }
}
