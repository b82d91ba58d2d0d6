package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;
import com.lorrevex.aisteps.user.UserService;

import unnamed.JacksonRequest;

import java.util.Locale;

/**
 * Singleton that requests pages of professionals, ordered by creation date or by rating.
 */
@Singleton
public class ProfessionalsWebService {

    public final String tag = getClass().getSimpleName();

    @Inject
    public RequestQueue requestQueue;

    @Inject
    private LanguageService languageService;

    @Inject
    public UserService userService;



    /**
     * @param successListener the listener for the success callback
     * @param errorListener the listener for the error callback
     * @param pageNumber The next page to fetch
     * @param pageSize The number of items to fetch per page
     * @param isNewPros true to order by creation date, otherwise by rating
     */
    public final void getProfessionals(final Response.Listener<ProfessionalData> successListener,
                                       final Response.ErrorListener errorListener,
                                       final long pageNumber,
                                       final long pageSize,
                                       final boolean isNewPros) {

        // pageNumber and pageSize are sent as given, with no range check.
        Uri.Builder uriBuilder = Uri.parse("https://api.backend.example/rvil/rest.php").buildUpon();
        uriBuilder.appendQueryParameter("service", "user/get_professionals");
        uriBuilder.appendQueryParameter("format", "json");
        if (isNewPros) {
            uriBuilder.appendQueryParameter("order", "created");
        } else {
            uriBuilder.appendQueryParameter("order", "rating");
        }
        uriBuilder.appendQueryParameter("no_json_root", "1");
        uriBuilder.appendQueryParameter("adult_flag", "1");
        // The account type is sent as target_country, lowercased. When it is null the parameter is
        // left out.
        String targetCountry = userService.getAccountType();
        if(targetCountry!=null){
            uriBuilder.appendQueryParameter("target_country", targetCountry.toLowerCase(Locale.ROOT));
        }
        uriBuilder.appendQueryParameter("page", String.valueOf(pageNumber));
        uriBuilder.appendQueryParameter("pagesize", String.valueOf(pageSize));
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());

        final String getProfessionalsUrl = uriBuilder.build().toString();

        // Unlike the other services here, this removes no cache entry before queueing.
        JacksonRequest<ProfessionalData> request = new JacksonRequest<ProfessionalData>(
                getProfessionalsUrl,
                ProfessionalData.class,
                successListener,
                errorListener, false);

        requestQueue.add(request);


    }

    /**
     * Searches professionals of one category for a text. A category below 1 (-1, or 0 when the
     * caller names none) searches all categories, and a null or empty text leaves the text out.
     *
     * @param categoryId category to search in
     * @param text the search text
     * @param successListener the listener for the success callback
     * @param errorListener the listener for the error callback
     */
    public final void searchProfessionalsByCategory(final int categoryId,
                                                    final String text,
                                                    final Response.Listener<ProfessionalData> successListener,
                                                    final Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = Uri.parse("https://api.catalog.example/rvil/rest/search.php?format=json").buildUpon();
        uriBuilder.appendQueryParameter("type", "pro");
        if (categoryId > 0) {
            uriBuilder.appendQueryParameter("category", String.valueOf(categoryId));
        }
        if (text != null && text.length() > 0) {
            uriBuilder.appendQueryParameter("text", text);
        }
        uriBuilder.appendQueryParameter("my_customer_pk", userService.getCustomerPk());
        uriBuilder.appendQueryParameter("api_version", "2");
        final String url = uriBuilder.build().toString();

        JacksonRequest<ProfessionalData> request = new JacksonRequest<ProfessionalData>(
                url,
                ProfessionalData.class,
                successListener,
                errorListener);
        requestQueue.add(request);
    }
}
