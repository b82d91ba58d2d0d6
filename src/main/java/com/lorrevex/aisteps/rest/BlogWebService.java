package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.player.BlogMediaView;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.BlogLikeResponse;
import com.lorrevex.aisteps.rest.entity.blog.BlogResponse;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogPostResponse;
import com.lorrevex.aisteps.rest.entity.v3.blog.ExternalUrlPreview;
import com.lorrevex.aisteps.user.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ExtraParams;
import unnamed.JacksonRequest;
import unnamed.MultipartPostRequest;
import unnamed.PatchMultipartRequest;
import unnamed.PostParameter;

@Singleton
public class BlogWebService {

    public final static String blogApiUrl = "https://api.media.example/app/rest/blogApi.php"
            + "?format=json&" + "timeoffset=" + ApplicationPreferences.getTimeZoneOffset();
    @Inject public RequestQueue requestQueue;
    @Inject public UserService userService;
    private final String logTag;

    public BlogWebService() {
        logTag = getClass().getSimpleName();
    }

    /**
     * Requests a page of the blog feed.
     *
     * @param customerPk customer pk
     * @param method page to request
     * @param onlyOwn flag if only to request own posts
     * @param successListener listener
     * @param errorListener error listener
     */
    public final void getBlogFeed(String customerPk, long method, boolean onlyOwn, Response.Listener<BlogResponse> successListener, Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/api/v3/customers/" + customerPk + "/blogs").buildUpon();
        uriBuilder.appendQueryParameter("action", "select");
        uriBuilder.appendQueryParameter("user", userService.getUserId());
        uriBuilder.appendQueryParameter("customer_pk", customerPk);
        uriBuilder.appendQueryParameter("customerType", userService.isProSelected() ? "pro" : "std");
        uriBuilder.appendQueryParameter("timeoffset", ""+ApplicationPreferences.getTimeZoneOffset());
        uriBuilder.appendQueryParameter("pagesize", "10");
        uriBuilder.appendQueryParameter("page", String.valueOf(method));
        uriBuilder.appendQueryParameter("only_own", onlyOwn ? "1" : "0");

        String url = uriBuilder.build().toString();
        AppLog.info("getBlogFeed url", url);
        requestQueue.getCache().remove(url);
        Request<BlogResponse> request = new JacksonRequest<BlogResponse>(url, BlogResponse.class, successListener, errorListener);
        requestQueue.add(request);
    }

    /**
     * GET request:
     * param "action" - [string]: "like" or "unlike"
     * param "blog_pk" - [int]: blog_pk as identifier of respectively blog entity
     * param "customer_pk" - [int]: customer id
     *
     * @param customerPk customer pk
     * @param blogPk blog pk
     * @param like true if setting to liked, false if setting to unliked
     * @param successListener listener
     * @param errorListener error listener
     */
    public final void setBlogLiked(final String customerPk, final long blogPk, boolean like, Response.Listener<BlogLikeResponse> successListener, Response.ErrorListener errorListener) {
        final Uri.Builder uriBuilder = Uri.parse(blogApiUrl).buildUpon();
        final String action = like ? "like" : "unlike";
        uriBuilder.appendQueryParameter("action", action);
        uriBuilder.appendQueryParameter("blog_pk", String.valueOf(blogPk));
        uriBuilder.appendQueryParameter("customer_pk", customerPk);
        String url = uriBuilder.build().toString();
        AppLog.info("likeUnlikePost url", url);
        requestQueue.getCache().remove(url);
        Request<BlogLikeResponse> request = new JacksonRequest<BlogLikeResponse>(url, BlogLikeResponse.class, successListener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Creates POST request:
     * param "action" - [string]: "insert" to insert a posting
     * param "customer_pk" - [int]: identifies the user
     * param "type" - [string]: either "std" for standard user or "pro" for pro user
     * param "text" - [string]: blog text
     * param "title" - [string]: blog title
     * param "security" - [string]: security option as string
     * param "images[]" - [array]: upload image
     * param "videos" - [array]: upload video
     * param "external_url_image" - [string]: url of the external content's image
     * param "external_url_title" - [string]: external content's title heading
     * param "external_url_description" - [string]: external content's description
     *
     * @param title the post title
     * @param text  the post text
     * @param mediaList list of medias
     * @param externalUrlPreview preview
     * @param successListener listener
     * @param errorListener error listener
     */
    public final void createPost(final String title, final String text, final List<BlogMediaView> mediaList, final ExternalUrlPreview externalUrlPreview, final Security security, final ExtraParams extraParams, Response.Listener<BlogPostResponse> successListener, Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/api/v3/customers/" + userService.getUserId() + "/blogs").buildUpon();
        List<PostParameter> postParams = new ArrayList<PostParameter>();
        postParams.add(new PostParameter("action", "insert"));
        postParams.add(new PostParameter("customer_pk", userService.getUserId()));
        Profile profile = userService.isProSelected() ? Profile.PROFESSIONAL : Profile.STANDARD;
        postParams.add(new PostParameter("type", profile.getValue()));
        postParams.add(new PostParameter("text", text));
        postParams.add(new PostParameter("title", title));
        postParams.add(new PostParameter("security", security.getName()));

        if (externalUrlPreview != null) {
            postParams.add(new PostParameter("external_url_image", externalUrlPreview.getExternalUrlImage()));
            postParams.add(new PostParameter("external_url_title", externalUrlPreview.getExternalUrlTitle()));
            postParams.add(new PostParameter("external_url_description", externalUrlPreview.getExternalUrlDescription()));
        }

        if (mediaList != null) {
            for (BlogMediaView media : mediaList) {
                if (!(media.isRemoteUrl() || media.disabled)) {
                    if (media.isImage) {
                        postParams.add(new PostParameter("images[]", new File(media.url)));
                    } else if (media.isVideo) {
                        postParams.add(new PostParameter("videos", new File(media.url)));
                    }
                }
            }
        }

        String url = uriBuilder.build().toString();
        AppLog.info("createPost url", url);
        AppLog.info("createPost", "params = " + postParams);
        requestQueue.getCache().remove(url);
        MultipartPostRequest<BlogPostResponse> jsonRequest = new MultipartPostRequest<BlogPostResponse>(url, BlogPostResponse.class, postParams, extraParams, successListener, errorListener);
        requestQueue.add(jsonRequest);
    }

    public final void editBlog(Long blogPk, String title, String text, ExternalUrlPreview externalUrlPreview, Security security, Response.Listener<GenericJsonEntity> successListener, Response.ErrorListener errorListener) {

        Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/api/v3/customers/" + userService.getUserId() + "/blogs/" + blogPk).buildUpon();
        String url = uriBuilder.build().toString();


        List<PostParameter> postParams = new ArrayList<PostParameter>();
        postParams.add(new PostParameter("customer_pk", userService.getUserId()));
        postParams.add(new PostParameter("blogPk", String.valueOf(blogPk)));
        final Profile profile = userService.isProSelected() ? Profile.PROFESSIONAL : Profile.STANDARD;
        postParams.add(new PostParameter("type", profile.getValue()));
        postParams.add(new PostParameter("text", text));
        postParams.add(new PostParameter("title", title));

        if (externalUrlPreview != null) {
            postParams.add(new PostParameter("external_url_image", externalUrlPreview.getExternalUrlImage()));
            postParams.add(new PostParameter("external_url_title", externalUrlPreview.getExternalUrlTitle()));
            postParams.add(new PostParameter("external_url_description", externalUrlPreview.getExternalUrlDescription()));
        }
        postParams.add(new PostParameter("timeoffset", "" + ApplicationPreferences.getTimeZoneOffset()));
        if (security != null) {
            postParams.add(new PostParameter("security", security.getName()));
        }

        requestQueue.getCache().remove(url);
        PatchMultipartRequest<GenericJsonEntity> jsonRequest = new PatchMultipartRequest<GenericJsonEntity>(url, GenericJsonEntity.class, postParams, successListener, errorListener);
        requestQueue.add(jsonRequest);
    }
}
