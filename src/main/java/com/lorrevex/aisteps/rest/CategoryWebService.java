/*
 * Fetches paged category and event lists from the app's rest service through the shared Volley
 * queue. Each request carries the current user's id and the language from LanguageService, read at
 * call time. getTopCategories parses into PopularCategoryData and getEditorsChoiceEvents into
 * EditorsChoiceEventData, and results and errors go straight to the caller's listeners. Neither
 * method removes cached entries before queueing.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.rest.entity.category.EditorsChoiceEventData;
import com.lorrevex.aisteps.rest.entity.category.PopularCategoryData;
import com.lorrevex.aisteps.user.UserService;

import unnamed.AppLog;
import unnamed.JacksonRequest;

@Singleton
public class CategoryWebService {

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public UserService userService;
    @Inject
    public LanguageService languageService;

    /**
     * Simple class name, set once in the constructor and used as the debug log tag.
     */
    public final String logTag;

    public CategoryWebService() {
        logTag = getClass().getSimpleName();
    }

    /**
     * The argument named limit is sent as "offset", while "limit" is fixed at 10; for example,
     * passing 20 gives offset=20&limit=10.
     */
    public final void getTopCategories(Response.Listener successListener, Response.ErrorListener errorListener, long limit) {

        Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/rest.php").buildUpon();
        uriBuilder.appendQueryParameter("service", "event/top_categories");
        uriBuilder.appendQueryParameter("format", "json");
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());
        uriBuilder.appendQueryParameter("offset", String.valueOf(limit));
        uriBuilder.appendQueryParameter("customer_pk", userService.getUserId());
        uriBuilder.appendQueryParameter("limit", "10");

        String url = uriBuilder.build().toString();
        // The listeners are raw types, so the caller receives the PopularCategoryData as an
        // unchecked Object.
        Request<PopularCategoryData> request = new JacksonRequest<PopularCategoryData>(url, PopularCategoryData.class, successListener, errorListener, true);

        requestQueue.add(request);
    }

    /**
     * param "limit" - [int] : number of entities to show
     * param "offset" - [int] : offset of the first entity to show
     * param "lang" - [string] : language code for the descriptions and titles
     *
     * @param successListener listener
     * @param errorListener error listener
     * @param offset offset
     * @param limit limit
     */
    public final void getEditorsChoiceEvents(Response.Listener successListener, Response.ErrorListener errorListener,
                                       long offset, long limit) {

        // Unlike getTopCategories, both offset and limit come from the caller here, so the page
        // size is the caller's choice.
        final Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/rest.php").buildUpon();
        uriBuilder.appendQueryParameter("service", "event/editors_choice_events");
        uriBuilder.appendQueryParameter("format", "json");
        uriBuilder.appendQueryParameter("customer_pk", userService.getUserId());
        uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
        uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());

        final String url = uriBuilder.build().toString();
        AppLog.debug(logTag, "createRequestForEditorsChoiceEvents url = " + url);

        Request<EditorsChoiceEventData> editorsChoiceEventInfoRequest =
                new JacksonRequest<EditorsChoiceEventData>(url, EditorsChoiceEventData.class,
                        successListener, errorListener, true);

        requestQueue.add(editorsChoiceEventInfoRequest);
    }
}
