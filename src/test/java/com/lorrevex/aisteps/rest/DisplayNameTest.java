package com.lorrevex.aisteps.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.IntentFilter;
import android.widget.TextView;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.receiver.DisplayNameChangedReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ResponseListener;

/** Display names: looked up on the server by SIP id, kept in the display_names database, passed to open screens. */
@RunWith(RobolectricTestRunner.class)
public class DisplayNameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String bobSip;
    private DisplayNameService displayNameService;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        Map<String, String> bob = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449876543");
        bobSip = bob.get("sipstd");
        displayNameService = TestSupport.inject(DisplayNameService.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The name for a SIP id as the app resolves it (stored, else from the server), or null. */
    private String lookUp(String sipId) throws InterruptedException {
        String[] name = new String[1];
        displayNameService.getDisplayNameFallbackToRest(sipId, new ResponseListener() {
            @Override
            public void onResult(String result) {
                name[0] = result;
            }

            @Override
            public void onError(Exception ex) {
                name[0] = "error: " + ex;
            }
        });
        TestSupport.idleUntil(() -> name[0] != null);
        return name[0];
    }

    @Test
    public void aNameFromTheServerIsKeptAndReachesTheOpenScreens() throws Exception {
        // An open chat or call screen listens so (AbstractCommunicationActivity).
        List<String> changes = new ArrayList<>();
        app.registerReceiver(new DisplayNameChangedReceiver((sipId, name) -> changes.add(sipId + "=" + name)),
                new IntentFilter("ACTION_DISPLAY_NAME_CHANGED"));

        assertEquals("Bob Ray", lookUp(bobSip));
        TestSupport.idleUntil(() -> !changes.isEmpty());
        assertEquals(List.of(bobSip + "=Bob Ray"), changes);
        assertEquals("Bob Ray", displayNameService.getLocalDisplayName(bobSip));

        // Kept: found again with the server gone.
        backend.stop();
        assertEquals("Bob Ray", lookUp(bobSip));
    }

    @Test
    public void aSipIdTheServerDoesNotKnowLeavesTheNameAsItWas() throws Exception {
        TextView unknown = new TextView(app);
        unknown.setText("?");
        TextView known = new TextView(app);

        displayNameService.setDisplayName("std9999", unknown);
        displayNameService.setDisplayName(bobSip, known);
        TestSupport.idleUntil(() -> known.getText().length() > 0);
        // The other answer, asked for first, has had its time too.
        long end = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);

        assertEquals("Bob Ray", known.getText().toString());
        assertEquals("?", unknown.getText().toString());
        assertNull(displayNameService.getLocalDisplayName("std9999"));
    }

    @Test
    public void aLookUpAnsweredWithAnEmptyNameEndsInAnError() throws Exception {
        // Bob has no display name on the server.
        backend.findAccount("sipstd", bobSip).put("display_std", "");

        String answer = lookUp(bobSip);
        assertNotNull("the caller was never answered", answer);
        assertTrue(answer, answer.startsWith("error: "));
        assertNull(displayNameService.getLocalDisplayName(bobSip));
    }
}
