/*
 * Talks to the presence endpoint in two ways: fetchPresence builds a query URL, then reads and
 * parses the reply synchronously with its own Jackson ObjectMapper, returning null after a parse
 * or I/O failure. updatePresenceStatus instead queues an asynchronous Volley request whose outcome
 * reaches only the caller's listeners. Both read the HTTP session from the injected UserService at
 * call time, and the injected RequestQueue is used only for updates.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.rest.entity.PresenceResponse;
import com.lorrevex.aisteps.rest.entity.UpdatePresenceStatusResponse;
import com.lorrevex.aisteps.user.UserService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import unnamed.AppLog;
import unnamed.JacksonRequest;

@Singleton
public class PresenceWebService {

    private final String tag = getClass().getName();

    private final String ENDPOINT_URL = "https://api.backend.example/rvil/rest/vod.php";

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public UserService userService;

    private ObjectMapper mapper;

    public PresenceWebService() {
        this.mapper = new ObjectMapper();
    }

    /**
     * Requests the presence status for the given userId.
     */

    public final PresenceResponse fetchPresence(final String userId, final boolean isContactPro) {
        // Example: userId "a b" with isContactPro false gives user=a%20b&type=std; both userId and
        // the session are percent-encoded with Uri.encode before formatting.
        final String fetchPresenceURL =
                String.format(
                        "https://api.backend.example/rvil/rest/vod.php?user=%s&type=%s&format=json&session=%s",
                        Uri.encode(userId),
                        (isContactPro == true) ? "pro" : "std",
                        Uri.encode(userService.getHttpSession())
                );

        try {
            // Opens the URL and reads it on the calling thread, so this blocks until the server
            // answers or fails; on Android it has to run off the main thread.
            return mapper.readValue(new URL(fetchPresenceURL), PresenceResponse.class);
        } catch (JsonParseException e) {
            AppLog.logError(tag, "error", e);
        } catch (JsonMappingException e) {
            AppLog.logError(tag, "error", e);
        } catch (MalformedURLException e) {
            AppLog.logError(tag, "error", e);
        } catch (IOException e) {
            AppLog.logError(tag, "error", e);
        }

        // Reached only after a logged failure, so callers must check the result for null.
        return null;
    }

    public final void updatePresenceStatus(final String userId,
                                           final boolean asProUser,
                                           final PresenceState presenceState,
                                           final Response.Listener<UpdatePresenceStatusResponse> successListener,
                                           final Response.ErrorListener errorListener) {

        // With no session or an empty userId nothing is queued and neither listener is called.
        if (userService.hasSession() && !TextUtils.isEmpty(userId)) {

            Uri.Builder uriBuilder = Uri.parse(ENDPOINT_URL).buildUpon();
            uriBuilder.appendQueryParameter("action", "updatestatus");
            uriBuilder.appendQueryParameter("format", "json");
            uriBuilder.appendQueryParameter("user", userId);
            uriBuilder.appendQueryParameter("session", userService.getHttpSession());

            // Only one of the two status fields carries the state. For example, a state whose
            // getStatus() is 2 sent as pro gives status_std=0&status_pro=2, and sent as standard
            // gives the reverse.
            if (asProUser) { // as pro user, the std status is sent as 0.
                uriBuilder.appendQueryParameter("status_std", "0");
                uriBuilder.appendQueryParameter("status_pro", String.valueOf(presenceState.getStatus()));
            } else {
                uriBuilder.appendQueryParameter("status_std", String.valueOf(presenceState.getStatus()));
                uriBuilder.appendQueryParameter("status_pro", "0");
            }

            String url = uriBuilder.build().toString();
            // Drops any cached response stored under this exact URL so Volley cannot answer the
            // update from its cache.
            requestQueue.getCache().remove(url);

            JacksonRequest<UpdatePresenceStatusResponse> request = new JacksonRequest<UpdatePresenceStatusResponse> (
                    url,
                    UpdatePresenceStatusResponse.class,
                    successListener,
                    errorListener
            );

            requestQueue.add(request);

        }

    }
}
