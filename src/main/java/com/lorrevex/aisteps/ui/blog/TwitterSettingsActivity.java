/*
 * Shows and edits one user's Twitter connection settings through a REST backend, using a Volley
 * request queue held by twitterService. onCreate first fetches the connection status. A success
 * fills and enables the four option boxes and turns the switcher on, a 404 shows everything off,
 * and only then is the switcher's listener attached. Turning the switcher on connects with a
 * stored or newly authorized token through connectToTwitter, and turning it off sends a request
 * whose success clears and disables the boxes. setListenersEnabled adds or removes the per-box
 * listeners that PATCH each change, and the sync button asks for a synchronization, then opens
 * SyncSuccessActivity with a message built from the returned counts.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.TwitterSyncWebService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SyncStatus;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.TwitterConnectionStatus;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.widgets.SwitchView;
import com.lorrevex.aisteps.user.UserService;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.GenericAsyncTask;
import unnamed.JacksonRequest;
import unnamed.JsonEntityRequest;
import unnamed.JsonParamsRequest;
import unnamed.PatchMultipartRequest;
import unnamed.PostParameter;
import unnamed.Result;
import unnamed.TwitterSessionStore;
import unnamed.TwitterAuthHelper;
import unnamed.TwitterSessionData;

@ContentView(R.layout.activity_twitter_sync_settings)
public class TwitterSettingsActivity extends BaseRoboFragmentActivity {

    /**
     * Log tag for every AppLog call here, taken from the class's canonical name.
     */
    final static String TAG = TwitterSettingsActivity.class.getCanonicalName();

    @InjectView(R.id.twi_autopost)
    CheckBox autoPostCheckBox;
    @InjectView(R.id.twi_autopost_private)
    CheckBox syncPrivateCheckBox;
    @InjectView(R.id.twi_import)
    CheckBox importCheckBox;
    @InjectView(R.id.twi_export)
    CheckBox exportCheckBox;
    @InjectView(R.id.twi_switcher)
    SwitchView switcher;
    @InjectView(R.id.twi_sync_button)
    Button syncButton;
    @Inject
    UserService userService;
    @Inject
    TwitterSyncWebService twitterService;
    @Inject
    private BlogWebService blogService;

    /**
     * Read once from the "EXTRA_USER_ID" intent extra and put into every request URL; if the extra
     * is absent, the string concatenation puts the text "null" into the paths.
     */
    String userId;

    /**
     * Created in onCreate and used both to start authorization and to receive activity results, so
     * it must exist before either happens.
     */
    TwitterAuthHelper authHelper;

    /**
     * Every result, whatever its request code, is passed on to authHelper after the superclass has
     * seen it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId must be set before any URL below is built, since each one is concatenated from
        // it.
        userId = getIntent().getStringExtra("EXTRA_USER_ID");
        getActionBar().setTitle(getString(R.string.twitter));
        authHelper = new TwitterAuthHelper();

        // Handles the switcher only; it is attached to the switcher inside the status callbacks,
        // so toggles made before the status answer arrives trigger no connect or disconnect.
        final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With a known Twitter id and a Twitter session on this device, the active
                    // session's token is reused. Otherwise the authorization flow runs first, and
                    // its token is used for the connect.
                    TwitterSessionData activeSession = TwitterSessionStore.getInstance().getActiveSession();
                    // Both a stored Twitter id and an active session are needed to skip
                    // authorization; if either is null, the user is sent through
                    // authHelper.authorize.
                    if (userService.getTwitterId() != null && activeSession != null) {
                        TwitterAuthToken token = activeSession.authToken;
                        connectToTwitter(token.token, token.secret);
                    } else {
                        authHelper.authorize(
                                TwitterSettingsActivity.this,
                                new GenericAsyncTask<TwitterSessionData>() {
                                    @Override
                                    public void success(Result<TwitterSessionData> result) {
                                        TwitterAuthToken token = result.data.authToken;
                                        connectToTwitter(token.token, token.secret);
                                    }

                                    @Override
                                    public void failure(TwitterException exception) {
                                        // On a failed authorization no request is sent, and the
                                        // switcher is turned back so it does not show a connection
                                        // that was never made.
                                        switcher.revertChecked();
                                    }
                                }
                        );
                    }
                } else {
                    // Same connection URL as the status and connect requests; the disconnect is
                    // sent to it with JsonEntityRequest.
                    String url = Uri.parse("https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter")
                            .buildUpon().build().toString();
                    JsonEntityRequest<GenericJsonEntity> disconnectRequest = new JsonEntityRequest<>(
                            url,
                            GenericJsonEntity.class,
                            new Response.Listener<GenericJsonEntity>() {
                                @Override
                                public void onResponse(GenericJsonEntity entity) {
                                    // Listeners are removed before the boxes are unchecked, so
                                    // clearing them does not send four PATCH requests to a
                                    // connection just removed.
                                    setListenersEnabled(false);
                                    importCheckBox.setChecked(false);
                                    exportCheckBox.setChecked(false);
                                    autoPostCheckBox.setChecked(false);
                                    syncPrivateCheckBox.setChecked(false);
                                    syncButton.setEnabled(false);
                                    syncPrivateCheckBox.setEnabled(false);
                                    autoPostCheckBox.setEnabled(false);
                                    importCheckBox.setEnabled(false);
                                    exportCheckBox.setEnabled(false);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // On failure only a log entry is written: the switcher stays
                                    // off while the boxes keep their previous state.
                                    AppLog.logError(TAG, "disconnectFromTwitter error", volleyError);
                                }
                            }

                    );
                    twitterService.requestQueue.add(disconnectRequest);

                }

            }
        };

        // This exact string is both the cache key removed below and the URL given to the status
        // request.
        String statusUrl = Uri.parse("https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter")
                .buildUpon().build().toString();
        // Drop any cached answer so the current connection state is fetched
        twitterService.requestQueue.getCache().remove(statusUrl);
        // The status request decides the first screen state; which of its two callbacks runs also
        // decides whether the switcher listener is ever attached.
        JacksonRequest<TwitterConnectionStatus> statusRequest = new JacksonRequest<>(
                statusUrl,
                TwitterConnectionStatus.class,
                new Response.Listener<TwitterConnectionStatus>() {
                    @Override
                    public void onResponse(TwitterConnectionStatus status) {
                        // The switcher is made visible only in this success path and in the 404
                        // path below; any other error leaves the screen as the layout set it.
                        switcher.setVisibility(View.VISIBLE);
                        // Each flag is checked only when its value is exactly 1; for example
                        // do_import 1 and do_export 0 check importCheckBox and leave
                        // exportCheckBox unchecked.
                        importCheckBox.setChecked(status.getDoImport() == 1);
                        exportCheckBox.setChecked(status.getDoExport() == 1);
                        autoPostCheckBox.setChecked(status.getAutoPost() == 1);
                        syncPrivateCheckBox.setChecked(status.getSyncPrivate() == 1);
                        syncButton.setEnabled(true);
                        syncPrivateCheckBox.setEnabled(true);
                        autoPostCheckBox.setEnabled(true);
                        importCheckBox.setEnabled(true);
                        exportCheckBox.setEnabled(true);
                        // Box listeners are attached only after the boxes hold the server values,
                        // so loading them sends no PATCH requests back.
                        setListenersEnabled(true);
                        // setChecked comes before the switcher listener is attached, so showing
                        // the current state does not start a connect.
                        switcher.setChecked(true);
                        switcher.setOnCheckedChangeListener(checkedListener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A 404 means no Twitter connection exists yet
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                            switcher.setVisibility(View.VISIBLE);
                            // Listeners are detached before unchecking, as in the disconnect path,
                            // so no PATCH requests follow.
                            setListenersEnabled(false);
                            importCheckBox.setChecked(false);
                            exportCheckBox.setChecked(false);
                            autoPostCheckBox.setChecked(false);
                            syncPrivateCheckBox.setChecked(false);
                            syncButton.setEnabled(false);
                            syncPrivateCheckBox.setEnabled(false);
                            autoPostCheckBox.setEnabled(false);
                            importCheckBox.setEnabled(false);
                            exportCheckBox.setEnabled(false);
                            // Here too the switcher is set to off before its listener is attached,
                            // so no disconnect request is sent for the initial state.
                            switcher.setChecked(false);
                            switcher.setOnCheckedChangeListener(checkedListener);

                        }
                    }
                },
                true
        );
        // The listeners and view changes above run only when this request completes, some time
        // after onCreate returns.
        twitterService.requestQueue.add(statusRequest);

        // The sync button is enabled only after a successful status or connect and disabled after
        // a disconnect, a failed connect or a 404.
        syncButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String syncUrl = "https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter/synchronize";
                        // The cached answer is dropped so each tap reaches the server instead of
                        // reusing an earlier sync result.
                        twitterService.requestQueue.getCache().remove(syncUrl);
                        JacksonRequest<SyncStatus> syncRequest = new JacksonRequest<>(
                                syncUrl,
                                SyncStatus.class,
                                new Response.Listener<SyncStatus>() {
                                    @Override
                                    public void onResponse(SyncStatus entity) {
                                        Intent intent = new Intent(
                                                TwitterSettingsActivity.this,
                                                SyncSuccessActivity.class
                                        );
                                        // Both counts are turned into ints so they can be compared
                                        // with zero to choose the message.
                                        int imported = Integer.valueOf(entity.getImported());
                                        int exported = Integer.valueOf(entity.getExported());
                                        String successMessage;
                                        // Exactly one of four messages is chosen: imported 0 and
                                        // exported 0 gives the no-new-posts text, 3 and 2 gives
                                        // the combined text, 0 and 2 the export-only text, and 3
                                        // and 0 the import-only text.
                                        if (imported == 0 && exported == 0) {
                                            successMessage = "No new posts are available for export/import";
                                        } else if (imported > 0 && exported > 0) {
                                            // Placeholders are filled in order: exported count,
                                            // service name, imported count, service name again;
                                            // with exported 2 and imported 3 the text starts "2
                                            // posts are exported to your twitter account and 3
                                            // posts copied".
                                            successMessage = String.format("%s posts are exported to your %s account and %s posts copied to your Northwind news feed from your %s account",
                                                    String.valueOf(exported),
                                                    "twitter",
                                                    String.valueOf(imported),
                                                    "twitter"
                                            );
                                        } else if (exported > 0) {
                                            // Reached when imported is not above zero but exported
                                            // is; only the exported count appears.
                                            successMessage = String.format("%s posts are exported to your %s account",
                                                    String.valueOf(exported),
                                                    "twitter"
                                            );
                                        } else {
                                            // Reached in the remaining cases, where exported is
                                            // not above zero and imported is not 0, and only the
                                            // imported count is shown.
                                            successMessage = String.format("%s posts copied to your Northwind news feed from your %s account",
                                                    String.valueOf(imported),
                                                    "twitter"
                                            );
                                        }
                                        // SyncSuccessActivity reads the text from the
                                        // "EXTRA_SUCCESS_MESSAGE" extra; the message is built in
                                        // code, not taken from string resources.
                                        intent.putExtra("EXTRA_SUCCESS_MESSAGE", successMessage);
                                        startActivity(intent);
                                    }
                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // A failed sync is only logged; nothing is shown to the
                                        // user and no activity is started.
                                        AppLog.logError(TAG, "error", volleyError);
                                    }
                                },
                                true
                        );
                        twitterService.requestQueue.add(syncRequest);
                    }
                }
        );

    }

    /**
     * Called with a token and secret from either an existing session or a fresh authorization, and
     * sends both to the connection URL as the request parameters.
     */
    private void connectToTwitter(String accessToken, String accessTokenSecret) {
        String url = Uri.parse("https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter")
                .buildUpon().build().toString();
        // The backend reads the parameter names "access_token" and "access_token_secret"; a null
        // token or secret would be put into the map as a null value.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("access_token_secret", accessTokenSecret);
        // The response carries the same connection status type as the status request, so the boxes
        // can show the new connection's flags at once.
        JsonParamsRequest<TwitterConnectionStatus> connectRequest = new JsonParamsRequest<>(
                url,
                TwitterConnectionStatus.class,
                params,
                new Response.Listener<TwitterConnectionStatus>() {
                    @Override
                    public void onResponse(TwitterConnectionStatus status) {
                        // Flags map to boxes as in the status callback, with only 1 counting as
                        // checked; the switcher is not touched because the user has already turned
                        // it on.
                        importCheckBox.setChecked(status.getDoImport() == 1);
                        exportCheckBox.setChecked(status.getDoExport() == 1);
                        autoPostCheckBox.setChecked(status.getAutoPost() == 1);
                        syncPrivateCheckBox.setChecked(status.getSyncPrivate() == 1);
                        syncButton.setEnabled(true);
                        syncPrivateCheckBox.setEnabled(true);
                        autoPostCheckBox.setEnabled(true);
                        importCheckBox.setEnabled(true);
                        exportCheckBox.setEnabled(true);
                        // Box listeners are attached last so the values just loaded are not sent
                        // back as changes.
                        setListenersEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Listeners are detached before clearing, so a failed connect leaves the
                        // boxes off without sending PATCH requests. The switcher is reset, as
                        // after a failed authorization.
                        setListenersEnabled(false);
                        // Unlike the authorization path, the switcher is reverted here after a
                        // request was sent and rejected.
                        switcher.revertChecked();
                        importCheckBox.setChecked(false);
                        exportCheckBox.setChecked(false);
                        autoPostCheckBox.setChecked(false);
                        syncPrivateCheckBox.setChecked(false);
                        syncButton.setEnabled(false);
                        syncPrivateCheckBox.setEnabled(false);
                        autoPostCheckBox.setEnabled(false);
                        importCheckBox.setEnabled(false);
                        exportCheckBox.setEnabled(false);
                    }
                }
        );
        twitterService.requestQueue.add(connectRequest);
    }

    /**
     * Adds one listener per option box when enable is true, or removes all four when false; each
     * new call replaces any listener a box already had.
     */
    private void setListenersEnabled(boolean enable) {
        if (enable) {
            // Each box listener sends a multipart PATCH with one field, the box's setting as "1"
            // or "0", to the connection URL.
            autoPostCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String url = "https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter";
                            List<PostParameter> parameters = new ArrayList<>();
                            // For example, checking the box sends auto_post=1 and unchecking it
                            // sends auto_post=0.
                            parameters.add(new PostParameter("auto_post", String.valueOf(isChecked ? 1 : 0)));
                            PatchMultipartRequest<GenericJsonEntity> changeRequest = new PatchMultipartRequest<>(
                                    url,
                                    GenericJsonEntity.class,
                                    parameters,
                                    new Response.Listener<GenericJsonEntity>() {
                                        @Override
                                        public void onResponse(GenericJsonEntity entity) {
                                            // Success is only logged; the box keeps whatever state
                                            // the user gave it.
                                            AppLog.log(TAG, "ok");
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            // A failed PATCH is logged and the box is not turned
                                            // back, so the screen can differ from the stored
                                            // setting.
                                            AppLog.logError(TAG, "checkbox error", volleyError);
                                        }
                                    },
                                    (byte) 0
                            );
                            twitterService.requestQueue.add(changeRequest);
                        }
                    }
            );
            // Same pattern as auto_post, but for the do_import field.
            importCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String url = "https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter";
                            List<PostParameter> parameters = new ArrayList<>();
                            parameters.add(new PostParameter("do_import", String.valueOf(isChecked ? 1 : 0)));
                            PatchMultipartRequest<GenericJsonEntity> changeRequest = new PatchMultipartRequest<>(
                                    url,
                                    GenericJsonEntity.class,
                                    parameters,
                                    new Response.Listener<GenericJsonEntity>() {
                                        @Override
                                        public void onResponse(GenericJsonEntity entity) {
                                            AppLog.log(TAG, "ok");
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            AppLog.logError(TAG, "checkbox error", volleyError);
                                        }
                                    },
                                    (byte) 0
                            );
                            twitterService.requestQueue.add(changeRequest);
                        }
                    }
            );
            // Same pattern as auto_post, but for the do_export field.
            exportCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String url = "https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter";
                            List<PostParameter> parameters = new ArrayList<>();
                            parameters.add(new PostParameter("do_export", String.valueOf(isChecked ? 1 : 0)));
                            PatchMultipartRequest<GenericJsonEntity> changeRequest = new PatchMultipartRequest<>(
                                    url,
                                    GenericJsonEntity.class,
                                    parameters,
                                    new Response.Listener<GenericJsonEntity>() {
                                        @Override
                                        public void onResponse(GenericJsonEntity entity) {
                                            AppLog.log(TAG, "ok");

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            AppLog.logError(TAG, "checkbox error", volleyError);
                                        }
                                    },
                                    (byte) 0
                            );
                            twitterService.requestQueue.add(changeRequest);
                        }
                    }
            );
            // Same pattern as auto_post, but for the sync_private field.
            syncPrivateCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String url = "https://api.northwind.example/rvil/api/v3/customers/" + userId + "/connections/twitter";
                            List<PostParameter> parameters = new ArrayList<>();
                            parameters.add(new PostParameter("sync_private", String.valueOf(isChecked ? 1 : 0)));
                            PatchMultipartRequest<GenericJsonEntity> changeRequest = new PatchMultipartRequest<>(
                                    url,
                                    GenericJsonEntity.class,
                                    parameters,
                                    new Response.Listener<GenericJsonEntity>() {
                                        @Override
                                        public void onResponse(GenericJsonEntity entity) {
                                            AppLog.log(TAG, "ok");

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            AppLog.logError(TAG, "checkbox error", volleyError);
                                        }
                                    },
                                    (byte) 0
                            );
                            twitterService.requestQueue.add(changeRequest);
                        }
                    }
            );
        } else {
            // Clearing all four listeners lets code set the boxes without sending any PATCH
            // requests.
            autoPostCheckBox.setOnCheckedChangeListener(null);
            importCheckBox.setOnCheckedChangeListener(null);
            exportCheckBox.setOnCheckedChangeListener(null);
            syncPrivateCheckBox.setOnCheckedChangeListener(null);
        }
    }


}
