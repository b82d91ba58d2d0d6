/*
 * Builds GET URLs for the event endpoints and queues Volley requests whose JSON bodies Jackson
 * maps to response classes. The two listing calls share one service and differ only in their sort
 * order. The details and pro-event calls use a second endpoint with API version 5 and the stored
 * time zone offset. Every read first removes the cache entry for its own URL, so the result always
 * comes from the network. Book, unbook and delete all go through sendEventAction, which clears the
 * whole Volley cache before queuing its request.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.user.UserService;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.JacksonRequest;

@Singleton
public class EventWebService {

    /**
     * Log tag, taken from the simple class name.
     */
    public final String tag = getClass().getSimpleName();

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public UserService userService;
    @Inject
    private LanguageService languageService;


    /**
     * Lists events sorted by rating in the language that LanguageService reports. The page and
     * page size go out as decimal strings, so page 2 with 20 results gives "page=2&pagesize=20".
     */
    public final void getTopEvents(
            final Response.Listener<EventDetailsData> resultListener,
            final Response.ErrorListener errorListener,
            final long currentPage,
            final long resultsPerPage
    ) {
        // appendQueryParameter encodes each value, so callers pass raw strings.
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest.php").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("service", "event/get_events");
        builder.appendQueryParameter("order", "rating");
        builder.appendQueryParameter("no_json_root", "1");
        builder.appendQueryParameter("lang", languageService.getLanguage());
        builder.appendQueryParameter("page", String.valueOf(currentPage));
        builder.appendQueryParameter("pagesize", String.valueOf(resultsPerPage));

        final String url = builder.build().toString();
        AppLog.verbose(tag, "getTopEvents url = " + url);

        // Only the entry for this exact URL is dropped, so other pages and sort orders keep their
        // cached responses.
        requestQueue.getCache().remove(url);

        // A new SimpleDateFormat for each request means no two parses share one, which matters
        // because SimpleDateFormat is not thread-safe. The pattern puts the day first, so
        // "05/03/…" is the fifth day of the third month.
        final JacksonRequest<EventDetailsData> jacksonRequest = new JacksonRequest<>(
                url,
                EventDetailsData.class,
                resultListener,
                errorListener,
                false,
                new SimpleDateFormat("dd/MM/yyyy", Locale.US));

        requestQueue.add(jacksonRequest);
    }

    /**
     * Asks for the details of one event for the signed-in user, whose id comes from UserService.
     */
    public final void getEventDetails(
            final String eventId,
            final Response.Listener<EventDetailsData> resultListener,
            final Response.ErrorListener errorListener
    ) {
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/event.php").buildUpon();

        builder.appendQueryParameter("action", "details");
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("api_version", "5");
        // The offset is sent as a decimal string, exactly as the preferences store it.
        builder.appendQueryParameter("timeoffset", String.valueOf(ApplicationPreferences.getTimeZoneOffset()));
        builder.appendQueryParameter("user", userService.getUserId());
        builder.appendQueryParameter("event_pk", eventId);

        final String url = builder.build().toString();
        AppLog.logValue("getEventDetails url", url);

        requestQueue.getCache().remove(url);
        final JacksonRequest<EventDetailsData> jacksonRequest = new JacksonRequest<>(
                url,
                EventDetailsData.class,
                resultListener,
                errorListener,
                false,
                new SimpleDateFormat("dd/MM/yyyy", Locale.US));
        requestQueue.add(jacksonRequest);
    }

    /**
     * Same query as getTopEvents except for order=created. Because of that one parameter the two
     * calls have different URLs and separate cache entries.
     */
    public final void getFastGrowingEvents(
            final Response.Listener<EventDetailsData> resultListener,
            final Response.ErrorListener errorListener,
            final long currentPage,
            final long resultsPerPage
    ) {
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest.php").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("service", "event/get_events");
        builder.appendQueryParameter("order", "created");
        builder.appendQueryParameter("no_json_root", "1");
        builder.appendQueryParameter("lang", languageService.getLanguage());
        builder.appendQueryParameter("page", String.valueOf(currentPage));
        builder.appendQueryParameter("pagesize", String.valueOf(resultsPerPage));

        final String url = builder.build().toString();
        AppLog.verbose(tag, "getFastGrowingEvents url = " + url);

        requestQueue.getCache().remove(url);

        final JacksonRequest<EventDetailsData> jacksonRequest = new JacksonRequest<>(
                url,
                EventDetailsData.class,
                resultListener,
                errorListener,
                false,
                new SimpleDateFormat("dd/MM/yyyy", Locale.US));

        requestQueue.add(jacksonRequest);
    }

    /**
     * The user argument picks whose pro events are listed; user_std carries the id of the
     * signed-in user. Unlike the other reads, this URL is not logged.
     */
    public final void getProEventsForUser(
            final String user,
            final Response.Listener<EventDetailsData> resultListener,
            final Response.ErrorListener errorListener
    ) {
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/event.php").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("api_version", "5");
        builder.appendQueryParameter("timeoffset", String.valueOf(ApplicationPreferences.getTimeZoneOffset()));
        builder.appendQueryParameter("user", user);
        builder.appendQueryParameter("type", "pro");
        builder.appendQueryParameter("user_std", userService.getUserId());

        final String url = builder.build().toString();
        requestQueue.getCache().remove(url);
        final JacksonRequest<EventDetailsData> jacksonRequest = new JacksonRequest<>(
                url,
                EventDetailsData.class,
                resultListener,
                errorListener,
                false,
                new SimpleDateFormat("dd/MM/yyyy", Locale.US));
        requestQueue.add(jacksonRequest);
    }

    /**
     * Signs the user up for the event.
     */
    public final void bookEvent(
            final String eventId,
            final Response.Listener<BaseStatusResponse> resultListener,
            final Response.ErrorListener errorListener
    ) {
        // The action word is the only thing that sets these three calls apart on the server.
        sendEventAction("book", eventId, resultListener, errorListener);
    }

    /**
     * Takes back the user's booking of the event.
     */
    public final void unbookEvent(
            final String eventId,
            final Response.Listener<BaseStatusResponse> resultListener,
            final Response.ErrorListener errorListener
    ) {
        sendEventAction("unbook", eventId, resultListener, errorListener);
    }

    /**
     * Deletes the user's own event.
     */
    public final void deleteEvent(
            final String eventId,
            final Response.Listener<BaseStatusResponse> resultListener,
            final Response.ErrorListener errorListener
    ) {
        sendEventAction("delete", eventId, resultListener, errorListener);
    }

    /**
     * One action on one event for the signed-in user, answered with a status response.
     */
    private void sendEventAction(
            final String action,
            final String eventId,
            final Response.Listener<BaseStatusResponse> resultListener,
            final Response.ErrorListener errorListener
    ) {
        // For action "book" and event "42" the URL becomes
        // event.php?action=book&format=json&api_version=5&user=<signed-in id>&event_pk=42.
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/event.php").buildUpon();

        builder.appendQueryParameter("action", action);
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("api_version", "5");
        builder.appendQueryParameter("user", userService.getUserId());
        builder.appendQueryParameter("event_pk", eventId);

        final String url = builder.build().toString();
        // The log label is built from the action, for example "bookEvent url = ".
        AppLog.verbose(tag, action + "Event url = " + url);

        // An action must reach the server each time, and the cached details are stale after it.
        requestQueue.getCache().clear();
        // Uses the four-argument JacksonRequest, unlike the reads, which also pass a flag and a
        // date format.
        requestQueue.add(new JacksonRequest<BaseStatusResponse>(url, BaseStatusResponse.class, resultListener, errorListener));
    }
}
