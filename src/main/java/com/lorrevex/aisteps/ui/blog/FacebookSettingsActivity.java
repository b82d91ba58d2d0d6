/*
 * Shows and edits the Facebook sync settings of one customer, whose id comes from the
 * EXTRA_USER_ID intent extra. On create it fetches the connection status from the server. A
 * success or a 404 fills the four option checkboxes and sets the switcher, and only then is the
 * switch listener attached. Turning the switch on starts a Facebook login or a publish-permission
 * request, whose result reaches onActivityResult, which posts the access token once both required
 * permissions are granted. Turning it off, toggling a checkbox or pressing sync each adds its own
 * request to the web service's Volley queue, and setCheckListeners must detach the checkbox
 * listeners before any box is set in code, or every change would be sent to the server.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.FacebookSyncWebService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.FacebookConnectionStatus;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SyncStatus;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.widgets.SwitchView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.JacksonRequest;
import unnamed.JsonEntityRequest;
import unnamed.JsonParamsRequest;
import unnamed.PatchMultipartRequest;
import unnamed.PostParameter;

/**
 * The activity's state lives in the injected views and userId, and every server call goes through
 * syncService.requestQueue, updating the views from its Volley callback.
 */
@ContentView(R.layout.activity_facebook_sync_settings)
public class FacebookSettingsActivity extends BaseRoboFragmentActivity {
    static final String TAG = FacebookSettingsActivity.class.getCanonicalName();
    /**
     * Set on the login button, so these are asked for at login; of these three, only read_stream
     * is also in REQUIRED_PERMISSIONS.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("read_stream", "photo_upload", "video_upload");
    /**
     * Requested after login when publish_actions is missing, and when the switch is turned on for
     * a user who is already linked.
     */
    static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
    /**
     * Both must be granted before the access token is sent; a session holding only read_stream,
     * photo_upload and video_upload fails the containsAll check in onActivityResult.
     */
    private static final List<String> REQUIRED_PERMISSIONS = Arrays.asList("read_stream", "publish_actions");
    @Inject
    FacebookSyncWebService syncService;
    @Inject
    UserService userService;
    @InjectView(R.id.fb_autopost)
    CheckBox autoPostBox;
    @InjectView(R.id.fb_autopost_private)
    CheckBox privatePostBox;
    @InjectView(R.id.fb_import)
    CheckBox importBox;
    @InjectView(R.id.fb_export)
    CheckBox exportBox;
    @InjectView(R.id.fb_switcher)
    SwitchView switcher;
    @InjectView(R.id.fb_sync_button)
    Button syncButton;
    /**
     * Looked up by hand in onCreate rather than injected; the switch listener clicks it to start
     * login for a user who is not linked.
     */
    LoginButton loginButton;
    /**
     * Forwards lifecycle calls and activity results to the Facebook SDK; it is created in
     * onCreate, so the lifecycle methods check it for null.
     */
    private UiLifecycleHelper sessionHelper;

    /**
     * Customer id read from the intent in onCreate and concatenated into every request URL.
     */
    String userId;

    /**
     * If the user service reports no Facebook link, the stored Facebook session is cleared, and a
     * linked user is left as is; both callbacks of the connect request in onActivityResult call
     * it.
     */
    public final void ensureUserLoggedIn() {
        if (!userService.isFacebookLinked()) {
            UserService.clearFacebookSession((Context) this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request is built, since every URL below is made from userId.
        userId = getIntent().getStringExtra("EXTRA_USER_ID");
        getActionBar().setTitle(R.string.facebook);
        loginButton = (LoginButton) findViewById(R.id.login_facebook);
        // Only read permissions go on the login button; publish permissions are requested
        // separately in the status callback below.
        loginButton.setReadPermissions(READ_PERMISSIONS);
        // Runs on each session state change; once the session is open and publish_actions is not
        // yet granted, it requests PUBLISH_PERMISSIONS, and that request's result comes back
        // through onActivityResult.
        sessionHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public final void call(Session session, SessionState state, Exception exception) {
                if (state.isOpened()) {
                    if (!session.getPermissions().contains("publish_actions")) {
                        try {
                            Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(FacebookSettingsActivity.this, PUBLISH_PERMISSIONS);
                            Session.getActiveSession().requestNewPublishPermissions(request);
                        } catch (Exception e) {
                            AppLog.error(TAG, "requestPublishPermissions error", e);
                        }
                    }
                    AppLog.debug(TAG, "UiLifecycleHelper session.getPermissions() = " + session.getPermissions());
                }
            }
        });
        // The helper receives the saved state from the host's onCreate, as the SDK lifecycle
        // helper expects.
        sessionHelper.onCreate(savedInstanceState);
        // Attached to the switcher only after the initial status is shown, so setting the
        // switcher's starting state does not fire it.
        final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switched on: a linked user only needs publish permissions, while otherwise the
                // login button is clicked to run the full login; both paths end in
                // onActivityResult.
                if (isChecked) {
                    if (userService.isFacebookLinked()) {
                        try {
                            Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(FacebookSettingsActivity.this, PUBLISH_PERMISSIONS);
                            Session.getActiveSession().requestNewPublishPermissions(request);
                        } catch (Exception e) {
                            AppLog.error(TAG, "requestPublishPermissions error", e);
                        }
                    } else {
                        loginButton.performClick();
                    }
                } else {
                    // Switched off: a request goes to the connection endpoint, and the options are
                    // cleared and disabled only after a response, so a failed disconnect changes
                    // nothing on screen and is only logged.
                    FacebookSyncWebService facebookSyncWebService = syncService;
                    String str = userId;
                    Response.Listener listener = new Response.Listener() {
                        @Override
                        public final void onResponse(Object o) {
                            // The listeners are detached first so that clearing the boxes sends no
                            // per-option updates.
                            setCheckListeners(false);
                            importBox.setChecked(false);
                            exportBox.setChecked(false);
                            autoPostBox.setChecked(false);
                            privatePostBox.setChecked(false);
                            syncButton.setEnabled(false);
                            privatePostBox.setEnabled(false);
                            autoPostBox.setEnabled(false);
                            importBox.setEnabled(false);
                            exportBox.setEnabled(false);
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError volleyError) {
                            AppLog.error(FacebookSettingsActivity.TAG, "disconnectFromFacebook error", volleyError);
                        }
                    };
                    // Uri.parse followed by buildUpon and build with no changes gives back the
                    // same URL string.
                    JsonEntityRequest deleteRequest = new JsonEntityRequest(Uri.parse("https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook").buildUpon().build().toString(), GenericJsonEntity.class, listener, errorListener);
                    facebookSyncWebService.requestQueue.add(deleteRequest);
                }
            }
        };
        // Initial status load: a success fills the options, a 404 shows the switch off, and any
        // other error does nothing, so the switcher is not made visible.
        FacebookSyncWebService facebookSyncWebService = syncService;
        String str = userId;
        Response.Listener statusListener = new Response.Listener() {
            @Override
            public final void onResponse(Object o) {
                FacebookConnectionStatus facebookConnectionStatus = (FacebookConnectionStatus) o;
                // The switcher is shown only once the connection status is known.
                switcher.setVisibility(View.VISIBLE);
                // A server flag counts as set only when it equals 1; for example, doImport 1 and
                // doExport 0 check the import box and leave export unchecked.
                importBox.setChecked(facebookConnectionStatus.getDoImport() == 1);
                exportBox.setChecked(facebookConnectionStatus.getDoExport() == 1);
                autoPostBox.setChecked(facebookConnectionStatus.getAutoPost() == 1);
                privatePostBox.setChecked(facebookConnectionStatus.getSyncPrivate() == 1);
                syncButton.setEnabled(true);
                privatePostBox.setEnabled(true);
                autoPostBox.setEnabled(true);
                importBox.setEnabled(true);
                exportBox.setEnabled(true);
                // Attached after the boxes are filled, so the loaded values are not sent back to
                // the server.
                setCheckListeners(true);
                // Set before the listener below is attached, so showing the on state does not
                // start a permission request.
                switcher.setChecked(true);
                switcher.setOnCheckedChangeListener(switchListener);
            }
        };
        Response.ErrorListener statusErrorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // 404 means no Facebook connection exists yet for this customer
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                    switcher.setVisibility(View.VISIBLE);
                    // Detached before the clears below so that they send no updates.
                    setCheckListeners(false);
                    importBox.setChecked(false);
                    exportBox.setChecked(false);
                    autoPostBox.setChecked(false);
                    privatePostBox.setChecked(false);
                    syncButton.setEnabled(false);
                    privatePostBox.setEnabled(false);
                    autoPostBox.setEnabled(false);
                    importBox.setEnabled(false);
                    exportBox.setEnabled(false);
                    // Set while the switcher has no listener, so turning it off here does not send
                    // a disconnect request.
                    switcher.setChecked(false);
                    switcher.setOnCheckedChangeListener(switchListener);
                }
            }
        };
        String url = Uri.parse("https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook").buildUpon().build().toString();
        // Removes any Volley cache entry for this URL so that the status is read from the server,
        // not from an earlier response.
        facebookSyncWebService.requestQueue.getCache().remove(url);
        JacksonRequest jacksonRequest = new JacksonRequest(url, FacebookConnectionStatus.class, statusListener, statusErrorListener, true);
        facebookSyncWebService.requestQueue.add(jacksonRequest);
        // Asks the server to synchronize now and, on success, opens SyncSuccessActivity with a
        // message built from the two counts.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FacebookSyncWebService facebookSyncWebService = syncService;
                String str = userId;
                Response.Listener listener = new Response.Listener() {
                    @Override
                    public final void onResponse(Object o) {
                        SyncStatus syncStatus = (SyncStatus) o;
                        int imported = Integer.valueOf(syncStatus.getImported());
                        int exported = Integer.valueOf(syncStatus.getExported());
                        // Four cases: both zero gives the no-new-posts text; both above zero gives
                        // the combined text; otherwise exported above zero gives the export text,
                        // and the rest gives the import text. For imported 3 and exported 0, the
                        // last branch gives "3 posts copied ... from your facebook account".
                        String string = imported == 0 && exported == 0 ? "No new posts are available for export/import" : imported > 0 && exported > 0 ? String.format("%s posts are exported to your %s account and %s posts copied to your Trailmark news feed from your %s account", new Object[]{String.valueOf(exported), "facebook", String.valueOf(imported), "facebook"}) : exported > 0 ? String.format("%s posts are exported to your %s account", new Object[]{String.valueOf(exported), "facebook"}) : String.format("%s posts copied to your Trailmark news feed from your %s account", new Object[]{String.valueOf(imported), "facebook"});
                        Intent intent = new Intent(FacebookSettingsActivity.this, SyncSuccessActivity.class);
                        intent.putExtra("EXTRA_SUCCESS_MESSAGE", string);
                        FacebookSettingsActivity.this.startActivity(intent);
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError volleyError) {
                        // A failed sync is only logged, and no message is shown.
                        AppLog.error(FacebookSettingsActivity.TAG, "error", volleyError);
                    }
                };
                String url = "https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook/synchronize";
                // Cleared like the status URL, so a repeated press does not reuse a cached result.
                facebookSyncWebService.requestQueue.getCache().remove(url);
                JacksonRequest jacksonRequest = new JacksonRequest(url, SyncStatus.class, listener, errorListener, true);
                facebookSyncWebService.requestQueue.add(jacksonRequest);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The helper gets the result first, so the active session holds any newly granted
        // permissions before they are checked.
        super.onActivityResult(requestCode, resultCode, intent);
        if (sessionHelper != null) {
            sessionHelper.onActivityResult(requestCode, resultCode, intent);
        }
        Session activeSession = Session.getActiveSession();
        // Example: with read_stream and publish_actions granted, the token is sent; with
        // read_stream alone, containsAll is false and control falls through to revertChecked
        // below.
        if (activeSession.getPermissions().containsAll(REQUIRED_PERMISSIONS)) {
            String accessToken = activeSession.getAccessToken();
            FacebookSyncWebService facebookSyncWebService = syncService;
            String str = userId;
            // On success the options are filled from the returned status as in the initial load,
            // with listeners attached last so the new values are not sent back.
            Response.Listener listener = new Response.Listener() {
                @Override
                public final void onResponse(Object o) {
                    FacebookConnectionStatus facebookConnectionStatus = (FacebookConnectionStatus) o;
                    ensureUserLoggedIn();
                    importBox.setChecked(facebookConnectionStatus.getDoImport() == 1);
                    exportBox.setChecked(facebookConnectionStatus.getDoExport() == 1);
                    autoPostBox.setChecked(facebookConnectionStatus.getAutoPost() == 1);
                    privatePostBox.setChecked(facebookConnectionStatus.getSyncPrivate() == 1);
                    syncButton.setEnabled(true);
                    privatePostBox.setEnabled(true);
                    autoPostBox.setEnabled(true);
                    importBox.setEnabled(true);
                    exportBox.setEnabled(true);
                    setCheckListeners(true);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError volleyError) {
                    // On failure the switch is turned back off and the options are cleared and
                    // disabled, with listeners detached first so no PATCH goes out.
                    FacebookSettingsActivity.this.ensureUserLoggedIn();
                    // revertChecked is called only while the switch is on, so an already-off
                    // switch is not touched.
                    if (switcher.isChecked()) {
                        switcher.revertChecked();
                    }
                    setCheckListeners(false);
                    importBox.setChecked(false);
                    exportBox.setChecked(false);
                    autoPostBox.setChecked(false);
                    privatePostBox.setChecked(false);
                    syncButton.setEnabled(false);
                    privatePostBox.setEnabled(false);
                    autoPostBox.setEnabled(false);
                    importBox.setEnabled(false);
                    exportBox.setEnabled(false);
                }
            };
            String uri = "https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook";
            Uri.Builder buildUpon = Uri.parse(uri).buildUpon();
            // The request carries the customer id and the session's access token, and its response
            // is parsed as a FacebookConnectionStatus.
            HashMap hashMap = new HashMap();
            hashMap.put("customerPk", str);
            hashMap.put("access_token", accessToken);
            JsonParamsRequest jsonParamsRequest = new JsonParamsRequest(buildUpon.build().toString(), FacebookConnectionStatus.class, hashMap, listener, errorListener);
            facebookSyncWebService.requestQueue.add(jsonParamsRequest);
            // Returning here keeps the switch as the user set it while the connect request is
            // pending.
            return;
        }
        // Reached when the result came back without both required permissions, for example after a
        // cancelled login, and it reverts the switch the user just turned on.
        switcher.revertChecked();
    }

    /**
     * Each lifecycle method forwards to the helper so the SDK can follow the session; the null
     * check covers any call made before onCreate assigns the helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sessionHelper != null) {
            sessionHelper.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // Forwarded after the superclass call, like the other lifecycle methods.
        super.onPause();
        if (sessionHelper != null) {
            sessionHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Forwarded so that the helper can resume tracking the session when the activity returns
        // to the front.
        super.onResume();
        if (sessionHelper != null) {
            sessionHelper.onResume();
        }
    }

    // Attaches or detaches the listeners that send each checkbox change to the server.
    private void setCheckListeners(boolean set) {
        // Callers pass false before setting boxes in code and true only after, because each
        // listener sends whatever state its box now has.
        if (set) {
            // Each listener sends one field, auto_post here, as "1" when checked and "0" when not;
            // a failed update is only logged, and the box keeps the state the user gave it.
            autoPostBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FacebookSyncWebService facebookSyncWebService = syncService;
                    String str = userId;
                    Response.Listener listener = new Response.Listener() {
                        @Override
                        public final void onResponse(Object o) {
                            AppLog.info(TAG, "ok");
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError volleyError) {
                            AppLog.error(TAG, "checkbox error", volleyError);
                        }
                    };
                    String url = "https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook";
                    // Maps the checked state to the 1 or 0 that the status response also uses for
                    // its flags.
                    int i = isChecked ? 1 : 0;
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new PostParameter("auto_post", String.valueOf(i)));
                    // A fresh request is queued on every toggle, so quick taps send one update
                    // each, in order of tapping.
                    facebookSyncWebService.requestQueue.add(new PatchMultipartRequest(url, GenericJsonEntity.class, arrayList, listener, errorListener));
                }
            });
            // Same pattern as auto_post, sending the do_import field.
            importBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FacebookSyncWebService facebookSyncWebService = syncService;
                    String str = userId;
                    Response.Listener listener = new Response.Listener() {
                        @Override
                        public final void onResponse(Object o) {
                            AppLog.info(TAG, "ok");
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError volleyError) {
                            AppLog.error(TAG, "checkbox error", volleyError);
                        }
                    };
                    String url = "https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook";
                    int i = isChecked ? 1 : 0;
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new PostParameter("do_import", String.valueOf(i)));
                    facebookSyncWebService.requestQueue.add(new PatchMultipartRequest(url, GenericJsonEntity.class, arrayList, listener, errorListener));
                }
            });
            // Same pattern, sending the do_export field.
            exportBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FacebookSyncWebService facebookSyncWebService = syncService;
                    String str = userId;
                    Response.Listener listener = new Response.Listener() {
                        @Override
                        public final void onResponse(Object o) {
                            AppLog.info(TAG, "ok");
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError volleyError) {
                            AppLog.error(TAG, "checkbox error", volleyError);
                        }
                    };
                    String url = "https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook";
                    int i = isChecked ? 1 : 0;
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new PostParameter("do_export", String.valueOf(i)));
                    facebookSyncWebService.requestQueue.add(new PatchMultipartRequest(url, GenericJsonEntity.class, arrayList, listener, errorListener));
                }
            });
            // Same pattern, sending the sync_private field.
            privatePostBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FacebookSyncWebService facebookSyncWebService = syncService;
                    String str = userId;
                    Response.Listener listener = new Response.Listener() {
                        @Override
                        public final void onResponse(Object o) {
                            AppLog.info(TAG, "ok");
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError volleyError) {
                            AppLog.error(TAG, "checkbox error", volleyError);
                        }
                    };
                    String url = "https://wg.vod.example/rvil/api/v3/customers/" + str + "/connections/facebook";
                    ArrayList arrayList = new ArrayList();
                    int i = isChecked ? 1 : 0;
                    arrayList.add(new PostParameter("sync_private", String.valueOf(i)));
                    facebookSyncWebService.requestQueue.add(new PatchMultipartRequest(url, GenericJsonEntity.class, arrayList, listener, errorListener));
                }
            });
            return;
        }
        // Passing null removes each listener, so later setChecked calls change only the view.
        autoPostBox.setOnCheckedChangeListener(null);
        importBox.setOnCheckedChangeListener(null);
        exportBox.setOnCheckedChangeListener(null);
        privatePostBox.setOnCheckedChangeListener(null);
    }
}
