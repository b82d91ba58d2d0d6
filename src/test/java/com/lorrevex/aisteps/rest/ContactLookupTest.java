package com.lorrevex.aisteps.rest;

import static org.junit.Assert.assertEquals;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.ContactDisplayNameResponse;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding a user by sip (recents, mentions) and a sip's display name (chat), through the app's services. */
@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest {

    private Backend backend;
    private Map<String, String> bob;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        bob = backend.addAccount("bob@mail.example", "secret1", "Bob", "Ray", "+4412");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void userInfoForSipComesThroughContactSearch() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        TestSupport.inject(UserInfoWebService.class).getUserInfoForContact(bob.get("sipstd"), answer::set, answer::set);
        TestSupport.idleUntil(() -> answer.get() != null);

        assertEquals(bob.get("user"), ((UserInfo) answer.get()).getCustomerPk());
        assertEquals("Bob Ray", ((UserInfo) answer.get()).getDisplayStd());
    }

    @Test
    public void displayNameOfSipIsFetchedAndKept() throws Exception {
        DisplayNameService service = TestSupport.inject(DisplayNameService.class);
        AtomicReference<Object> answer = new AtomicReference<>();
        service.getContactNameFromRest(bob.get("sipstd"), answer::set, answer::set);
        TestSupport.idleUntil(() -> answer.get() != null);

        assertEquals("Bob Ray", ((ContactDisplayNameResponse) answer.get()).getDisplayName());
        assertEquals("Bob Ray", service.getLocalDisplayName(bob.get("sipstd")));
    }
}
