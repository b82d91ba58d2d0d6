/*
 * Uploads one file as a customer's material and lists a customer's image or video materials. The
 * upload is a multipart POST whose profile and material type are sent as their wire values from
 * getValue. The two listing calls are GETs to one listing endpoint. Images are always fetched
 * unpaged; videos are paged only when a page number is given. Each listing call removes its own
 * URL from the Volley cache first, so the list comes from the server.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.MaterialData;
import com.lorrevex.aisteps.user.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.JacksonRequest;
import unnamed.MultipartFileRequest;
import unnamed.PostParameter;

@Singleton
public class MaterialWebService {

    public static final String TAG = MaterialWebService.class.getSimpleName();
    @Inject
    public RequestQueue requestQueue;
    @Inject
    private UserService userService;


    /**
     * The customer is always the signed-in user from UserService; the listing calls instead take
     * the customer key as an argument.
     */
    public final void uploadMaterial(
            final Profile profile,
            final MaterialType materialType,
            final String imageTitle,
            final File imageFile,
            final Response.Listener<BaseStatusResponse> listener,
            final Response.ErrorListener errorListener
    ) {
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/UploadManager.php").buildUpon();

        final String url = builder.build().toString();

        final List<PostParameter> postParameters = new ArrayList<>();
        postParameters.add(new PostParameter("format", "json"));
        postParameters.add(new PostParameter("customer_pk", userService.getUserId()));
        postParameters.add(new PostParameter("acctype", profile.getValue()));
        postParameters.add(new PostParameter("materialtype", materialType.getValue()));
        // A null or empty title leaves the field out; for example, "" sends no title part.
        if (imageTitle != null && imageTitle.length() > 0) {
            postParameters.add(new PostParameter("title", imageTitle));
        }
        // The file part is added last, after all the text fields.
        postParameters.add(new PostParameter("file", imageFile));

        final MultipartFileRequest<BaseStatusResponse> request = new MultipartFileRequest<>(
                url,
                BaseStatusResponse.class,
                postParameters,
                listener,
                errorListener);

        requestQueue.add(request);
    }

    /**
     * The material type is fixed to IMAGES and no paging fields are sent, so the server decides
     * how much of the list comes back.
     */
    public final void getImageMaterials(
            final String customerPk,
            final Profile profile,
            final Response.Listener<MaterialData> resultListener,
            final Response.ErrorListener errorListener
    ) {
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/MaterialsListing.php").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("materialtype", MaterialType.IMAGES.getValue());
        builder.appendQueryParameter("acctype", profile.getValue());
        builder.appendQueryParameter("customer_pk", customerPk);

        final String url = builder.build().toString();

        requestQueue.getCache().remove(url);

        final JacksonRequest<MaterialData> imageResultsRequest = new JacksonRequest<>(
                url,
                MaterialData.class,
                resultListener,
                errorListener,
                false);

        requestQueue.add(imageResultsRequest);
    }

    public final void getVideoMaterials(
            final String customerPk,
            final Profile profile,
            final Response.Listener<MaterialData> resultListener,
            final Response.ErrorListener errorListener,
            final Long pageNumber) {
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/MaterialsListing.php").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("materialtype", MaterialType.VIDEOS.getValue());
        builder.appendQueryParameter("acctype", profile.getValue());
        builder.appendQueryParameter("customer_pk", customerPk);
        // A null page number fetches the list unpaged. Otherwise the page size is fixed at 20, so
        // page 3 adds "page=3&pagesize=20".
        if (pageNumber != null) {
            builder.appendQueryParameter("page", String.valueOf(pageNumber));
            builder.appendQueryParameter("pagesize", "20");
        }

        final String url = builder.build().toString();

        // Because the page is part of the URL, only this page's cache entry is dropped.
        requestQueue.getCache().remove(url);

        final JacksonRequest<MaterialData> videosResultRequest = new JacksonRequest<>(url, MaterialData.class, resultListener, errorListener, false);

        requestQueue.add(videosResultRequest);
    }


}
