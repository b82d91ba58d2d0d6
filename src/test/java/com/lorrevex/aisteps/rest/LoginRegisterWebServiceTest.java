package com.lorrevex.aisteps.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.TestSupport;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The REST path: the app's own web service, through the Volley replacement, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterWebServiceTest {

    private Backend backend;
    private LoginRegisterWebService service;
    private Object answer;
    private VolleyError error;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        service = TestSupport.inject(LoginRegisterWebService.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private <T> Response.Listener<T> listener() {
        return response -> answer = response;
    }

    private Response.ErrorListener errorListener() {
        return volleyError -> error = volleyError;
    }

    private void awaitAnswer() throws InterruptedException {
        TestSupport.idleUntil(() -> answer != null || error != null);
    }

    @Test
    public void registeredUserLogsInAndGetsParsedAccount() throws Exception {
        service.loginWithEmail("ann@mail.example", "secret1", listener(), errorListener());
        awaitAnswer();

        assertNull(error);
        LoginResponse response = (LoginResponse) answer;
        assertEquals("Ann", response.getUserData().getName());
        assertNotNull(response.getUserData().getSessionId());
        assertEquals("127.0.0.1", response.getTurnSettings().getTurnHost());
    }

    @Test
    public void wrongPasswordReachesErrorListenerWithStatus() throws Exception {
        service.loginWithEmail("ann@mail.example", "wrong", listener(), errorListener());
        awaitAnswer();

        assertNull(answer);
        assertEquals(401, error.networkResponse.statusCode);
    }

    @Test
    public void validationAsksServerAgainAfterStateChanged() throws Exception {
        service.validateUserData("bob@mail.example", "+449999", listener(), errorListener());
        awaitAnswer();
        assertEquals(Integer.valueOf(1), ((BaseStatusResponse) answer).getStatus());

        backend.addAccount("bob@mail.example", "pw1234", "Bob", "Ray", "+449999");
        answer = null;
        service.validateUserData("bob@mail.example", "+449999", listener(), errorListener());
        awaitAnswer();
        assertEquals("Email is already used", ((BaseStatusResponse) answer).getMsg());
    }
}
