/*
 * Requests dictionary data in the current language and hands the parsed Dictionaries object to the
 * caller's listeners through the shared Volley queue. getDictionaries selects a dictionary by the
 * name it is given. getSubCategories fixes that name to "subcategories" and narrows it by a
 * category id. Neither method clears cached entries before queueing.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.rest.entity.dictionaries.Dictionaries;

import unnamed.JacksonRequest;

@Singleton
public class DictionariesWebService {

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public LanguageService languageService;

    /**
     * dict is passed through unchanged, with Uri.Builder escaping it. The language is read on
     * every call, so a language change applies from the next request.
     */
    public final void getDictionaries(final String dict, Response.Listener<Dictionaries> successListener,
                                Response.ErrorListener errorListener) {

        final Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/rest/dictionaries.php").buildUpon();
        uriBuilder.appendQueryParameter("dict", dict);
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());
        uriBuilder.appendQueryParameter("format", "json");

        String url = uriBuilder.build().toString();
        Request<Dictionaries> request = new JacksonRequest<Dictionaries>(url, Dictionaries.class, successListener, errorListener);

        requestQueue.add(request);
    }

    /**
     * Fetches the subcategories of one service category; they arrive in the "subcategories" list
     * of the dictionary data.
     */
    public final void getSubCategories(final String categoryId, Response.Listener<Dictionaries> successListener,
                                Response.ErrorListener errorListener) {

        final Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/rest/dictionaries.php").buildUpon();
        uriBuilder.appendQueryParameter("dict", "subcategories");
        // categoryId is sent as the category_pk parameter; a null id leaves the subcategory list
        // without a category filter value.
        uriBuilder.appendQueryParameter("category_pk", categoryId);
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());
        uriBuilder.appendQueryParameter("format", "json");

        String url = uriBuilder.build().toString();
        Request<Dictionaries> request = new JacksonRequest<Dictionaries>(url, Dictionaries.class, successListener, errorListener);

        requestQueue.add(request);
    }
}
