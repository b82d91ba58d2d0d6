/*
 * Wraps the user-profile, counter, privacy and professional-action endpoints. Each method
 * assembles a URL with Uri.Builder, picks a cache policy and queues a request on the injected
 * Volley queue, so results arrive only through the caller's listeners. The user id, the pro or
 * standard selection and the language come from the injected UserService and LanguageService at
 * call time. getUserInfoForContact chains two calls, resolving a contact through
 * ContactsWebService before asking for that contact's profile. Several methods clear the queue's
 * entire cache rather than only their own URL.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.Privacy;
import com.lorrevex.aisteps.rest.entity.ProRegisterStatus;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.user.Counter;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.user.UserService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.JacksonRequest;
import unnamed.JsonParamsRequest;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;

@Singleton
public class UserInfoWebService {

    public final String tag = getClass().getSimpleName();

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public UserService userService;

    @Inject
    private LanguageService languageService;

    @Inject
    private ContactsWebService contactsWebService;

    /**
     * Always fetches the signed-in user's own profile: the id is userService.getUserId(), and any
     * cached entry for the URL is removed first so the reply comes from the network.
     */
    public final void getCurrentUserInfo(final Response.Listener<UserInfo> successListener, final Response.ErrorListener errorListener) {

        Uri.Builder uriBuilder = Uri.parse("https://api.backend.example/rvil/rest/professional.php?format=json").buildUpon();
        uriBuilder.appendQueryParameter("user", userService.getUserId());
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());
        final String getUserInfoEndpoint = uriBuilder.build().toString();
        AppLog.log("getCurrentUserInfo url = " + getUserInfoEndpoint);

        requestQueue.getCache().remove(getUserInfoEndpoint);
        JacksonRequest<UserInfo> request =
                new JacksonRequest<UserInfo>(
                        getUserInfoEndpoint,
                        UserInfo.class,
                        successListener,
                        errorListener);

        requestQueue.add(request);

    }

    /**
     * Two-step lookup: searchContact resolves userId to a Contact, then getUserInfo is called with
     * contact.getId() and isRefreshing false, so that second request bypasses the cache. A search
     * error goes straight to errorListener. A null contact becomes a VolleyError "Contact not
     * found", which is dropped silently if errorListener is null.
     */
    public final void getUserInfoForContact(final String userId, final Response.Listener<UserInfo> successListener, final Response.ErrorListener errorListener) {


        Response.Listener<Contact> getSearchContactSuccessListener = new Response.Listener<Contact>() {
            @Override
            public void onResponse(Contact contact) {
                if (contact != null) {
                    getUserInfo(contact.getId(), successListener, errorListener, false);
                } else {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError("Contact not found"));
                    }
                }
            }
        };

        contactsWebService.searchContact(userId, getSearchContactSuccessListener, errorListener);
    }

    /**
     * userId is the profile requested, while my_customer_pk is always the signed-in user's id.
     * type is pro when userService.isProSelected() is true at call time, otherwise std; for
     * example, user 42 with pro selected gives user=42 and type=pro.
     */
    public final void getUserInfo(final String userId, final Response.Listener<UserInfo> successListener, final Response.ErrorListener errorListener, final boolean isRefreshing) {

        boolean isProSelected = userService.isProSelected();

        Uri.Builder uriBuilder = Uri.parse("https://api.backend.example/rvil/rest/professional.php?format=json").buildUpon();
        uriBuilder.appendQueryParameter("user", userId);
        uriBuilder.appendQueryParameter("lang", languageService.getLanguage());
        uriBuilder.appendQueryParameter("my_customer_pk", userService.getUserId());
        if(isProSelected) {
            uriBuilder.appendQueryParameter("type", "pro");
        }
        else {
            uriBuilder.appendQueryParameter("type", "std");
        }
        final String getUserInfoEndpoint = uriBuilder.build().toString();
        AppLog.logTagged(tag, "getUserInfo url = " + getUserInfoEndpoint);

        // With isRefreshing true the cached entry is kept, so Volley may answer from its cache;
        // false forces a network fetch.
        if (!isRefreshing) {
            requestQueue.getCache().remove(getUserInfoEndpoint);
        }

        JacksonRequest<UserInfo> request = new JacksonRequest<UserInfo>(
                getUserInfoEndpoint,
                UserInfo.class,
                successListener,
                errorListener);

        Log.i(tag, request.toString());
        requestQueue.add(request);

    }


    /**
     * profile must be non-null, since its getValue() supplies acctype; the cached entry for the
     * counters URL is always dropped before queuing.
     */
    public final void getCounters(final String userId, final Profile profile, final Response.Listener<Counter> successListener, final Response.ErrorListener errorListener) {


        Uri.Builder uriBuilder = Uri.parse("https://api.backend.example/rvil/rest/Counter.php?format=json").buildUpon();
        uriBuilder.appendQueryParameter("customer_pk", userId);
        uriBuilder.appendQueryParameter("acctype", profile.getValue());
        final String getUserCountersEndpoint = uriBuilder.build().toString();
        AppLog.logTagged("getCounters url", getUserCountersEndpoint);

        requestQueue.getCache().remove(getUserCountersEndpoint);
        JacksonRequest<Counter> request =
                new JacksonRequest<Counter>(
                        getUserCountersEndpoint,
                        Counter.class,
                        successListener,
                        errorListener);

        requestQueue.add(request);

    }

    public final void updatePrivacySettings(final String sipId,
                                            final Privacy privacy,
                                            final Response.Listener successListener,
                                            final Response.ErrorListener errorListener) {


        // sipId is concatenated into the path unencoded, so it must not contain characters such as
        // / or ?.
        Uri.Builder uriBuilder = Uri.parse("https://api.backend.example/rvil/api/v3/sips/"+sipId+"/privacy-settings").buildUpon();
        final String updatePrivacySettingsEndpoint = uriBuilder.build().toString();

        // privacy must be non-null; each getter result is sent as its String.valueOf text under
        // the server's field name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("contact_me", String.valueOf(privacy.getContactMe()));
        params.put("see_my_contacts", String.valueOf(privacy.getSeeMyContacts()));
        params.put("see_my_future_posts", String.valueOf(privacy.getSeeMyFuturePosts()));
        params.put("comment_my_posts", String.valueOf(privacy.getCommentMyPosts()));
        params.put("write_in_my_blog", String.valueOf(privacy.getWriteInMyBlog()));
        // Clears the queue's whole cache, not just this URL, so later requests on this queue go to
        // the network until responses are cached again.
        requestQueue.getCache().clear();

        JsonParamsRequest<GenericJsonEntity> request = new JsonParamsRequest<GenericJsonEntity>(
                updatePrivacySettingsEndpoint,
                GenericJsonEntity.class,
                params,
                successListener,
                errorListener
        );

        requestQueue.add(request);
    }


    /**
     * Posts the given action; the current user's customer_pk is added to params.
     */
    public final void postProAction(final String action,
                                    final List<PostParameter> params,
                                    final Response.Listener<ProRegisterStatus> successListener,
                                    final Response.ErrorListener errorListener) {

        // The action travels in the query string, while the form fields go in the multipart body
        // built from params.
        final Uri.Builder uriBuilder = Uri.parse("https://api.backend.example/rvil/rest/professional.php?format=json").buildUpon();
        uriBuilder.appendQueryParameter("action", action);

        String url = uriBuilder.build().toString();
        // As in updatePrivacySettings, the whole cache is emptied, not just this URL.
        requestQueue.getCache().clear();

        // Mutates the caller's list, so it must be modifiable, and reusing one list for two calls
        // sends customer_pk twice.
        params.add(new PostParameter("customer_pk", userService.getUserId()));

        AppLog.logTagged("action = " + action + " / params", params.toString());

        MultipartPostRequest<ProRegisterStatus> request = new MultipartPostRequest<ProRegisterStatus>(
                url,
                ProRegisterStatus.class,
                params,
                successListener,
                errorListener
        );

        requestQueue.add(request);

    }

    /**
     * Reads the same path that updatePrivacySettings writes, after emptying the whole cache so a
     * value cached before an update is not returned.
     */
    public final void getPrivacySettings(final String sipId,
                                         final Response.Listener<Privacy> successListener,
                                         final Response.ErrorListener errorListener) {

        String uri = Uri.parse("https://api.backend.example/rvil/api/v3/sips/"+sipId+"/privacy-settings").buildUpon().build().toString();

        requestQueue.getCache().clear();
        JacksonRequest<Privacy> request = new JacksonRequest<Privacy>(
                uri,
                Privacy.class,
                successListener,
                errorListener,
                true);

        requestQueue.add(request);
    }

}
