/*
 * Lets a user link, configure, synchronize and unlink a LiveJournal connection for the customer
 * whose id arrives in the launching intent. On creation it asks the server for the connection
 * state and sets the switch and four setting checkboxes from the answer, or shows everything off
 * and disabled on a 404. Turning the switch on opens a login screen whose result, handled in
 * onActivityResult, posts the credentials; turning it off sends a request to the same connection
 * URL. Each checkbox change is written back as one 0/1 property through updateLivejournalSettings,
 * and the sync button reports import and export counts on a separate screen. Checkbox listeners
 * are detached around every programmatic check change so filling the form never sends updates.
 */
package com.lorrevex.aisteps.ui.blog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.LivejournalSyncWebService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.LivejournalConnectionStatus;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SyncStatus;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.common.LiveJournalLoginActivity;
import com.lorrevex.aisteps.ui.widgets.SwitchView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.JacksonRequest;
import unnamed.JsonEntityRequest;
import unnamed.JsonParamsRequest;
import unnamed.PatchMultipartRequest;
import unnamed.PostParameter;

@ContentView(R.layout.activity_livejournal_sync_settings)
public class LiveJournalSettingsActivity extends BaseRoboFragmentActivity {

	/**
	 * Tag passed to every AppLog call in this activity.
	 */
	static final String TAG = LiveJournalSettingsActivity.class.getCanonicalName();

    @SuppressWarnings("unused")
	@Inject private UserService userService;

    @Inject private BlogWebService blogWebService;

    @Inject LivejournalSyncWebService syncWebService;

    /**
     * Customer id read from the EXTRA_USER_ID intent extra in onCreate and concatenated into every
     * status, connect, disconnect, sync and settings URL built below.
     */
    String userId;

    /**
     * Server flags per box: import is do_import, autopost is auto_post, export is do_export and
     * autopost-private is sync_private; each box reads as checked when its status field equals 1.
     */
    @InjectView(R.id.lj_import) CheckBox importCheckBox;
    @InjectView(R.id.lj_autopost) CheckBox autoPostCheckBox;
    @InjectView(R.id.lj_export) CheckBox exportCheckBox;
    @InjectView(R.id.lj_autopost_private) CheckBox autoPostPrivateCheckBox;
    /**
     * The switch only gets a listener after the first status response, success or 404, so it
     * cannot start a connect or disconnect before then.
     */
    @InjectView(R.id.lj_switcher) SwitchView switchView;
    /**
     * Enabled only while the last response showed a connection to exist.
     */
    @InjectView(R.id.lj_sync_button) Button syncButton;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any URL is built; the requests in onCreate and all later handlers use this
        // value.
        userId = getIntent().getStringExtra("EXTRA_USER_ID");

        getActionBar().setTitle(R.string.live_journal);

        // Shared by both status outcomes below; checking the switch launches login with request
        // code 1, which onActivityResult matches, while unchecking sends the disconnect request
        // directly.
        final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //Send connect/disconnect request here
                if (isChecked) {
                    //we need to show login dialog here
                    Intent livejournalLoginActivityIntent = new Intent(LiveJournalSettingsActivity.this, LiveJournalLoginActivity.class);
                    // The connect request is sent only after the login screen returns RESULT_OK
                    // with this code; any non-OK result reverts the switch.
                    startActivityForResult(livejournalLoginActivityIntent, 1);
				} else {
					String disconnectUrl = Uri.parse("https://api.example/rvil/api/v3/customers/" + userId + "/connections/livejournal")
							.buildUpon().build().toString();
					// Success clears and disables every setting; the switch is already off because
					// the user turned it off.
					syncWebService.requestQueue.add(new JsonEntityRequest<>(disconnectUrl, GenericJsonEntity.class, new Response.Listener() {

						@Override
						public void onResponse(Object resp) {
							// Listeners come off first so the setChecked(false) calls below do not
							// each send a settings update for a connection that was just removed.
							setListenersEnabled(false);
							importCheckBox.setChecked(false);
							exportCheckBox.setChecked(false);
							autoPostCheckBox.setChecked(false);
							autoPostPrivateCheckBox.setChecked(false);
							syncButton.setEnabled(false);
							autoPostPrivateCheckBox.setEnabled(false);
							autoPostCheckBox.setEnabled(false);
							importCheckBox.setEnabled(false);
							exportCheckBox.setEnabled(false);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AppLog.logError(TAG, "disconnectFromLivejournal error", error);
						}
					}));
				}
            }
        };


        String connectionUrl = Uri.parse("https://api.example/rvil/api/v3/customers/" + userId + "/connections/livejournal")
                .buildUpon().build().toString();
        // always ask the server for the current connection state
        syncWebService.requestQueue.getCache().remove(connectionUrl);
        syncWebService.requestQueue.add(new JacksonRequest<>(connectionUrl, LivejournalConnectionStatus.class, new Response.Listener<LivejournalConnectionStatus>() {
            @Override
            public void onResponse(LivejournalConnectionStatus livejournalConnectionStatus) {
                // The switch becomes visible only in this handler and the 404 branch; any other
                // failure leaves its visibility as the layout set it.
                switchView.setVisibility(View.VISIBLE);
                // Each flag counts as on only when exactly 1; 0 or any other value leaves the box
                // unchecked.
                importCheckBox.setChecked(livejournalConnectionStatus.getDoImport() == 1);
                exportCheckBox.setChecked(livejournalConnectionStatus.getDoExport() == 1);
                autoPostCheckBox.setChecked(livejournalConnectionStatus.getAutoPost() == 1);
                autoPostPrivateCheckBox.setChecked(livejournalConnectionStatus.getSyncPrivate() == 1);
                syncButton.setEnabled(true);
                autoPostPrivateCheckBox.setEnabled(true);
                autoPostCheckBox.setEnabled(true);
                importCheckBox.setEnabled(true);
                exportCheckBox.setEnabled(true);
                // Listeners are attached after the boxes are set, so filling them from the
                // response sends nothing back to the server.
                setListenersEnabled(true);
                // setChecked runs before the switch listener is attached, so marking it on here
                // does not launch the login screen.
                switchView.setChecked(true);
                switchView.setOnCheckedChangeListener(checkedChangeListener);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 404 means no LiveJournal connection exists yet
                if (error.networkResponse != null && error.networkResponse.statusCode == 404 ) {
                    switchView.setVisibility(View.VISIBLE);
                    // Listeners are removed before the boxes are cleared so the reset sends no
                    // settings updates.
                    setListenersEnabled(false);
                    importCheckBox.setChecked(false);
                    exportCheckBox.setChecked(false);
                    autoPostCheckBox.setChecked(false);
                    autoPostPrivateCheckBox.setChecked(false);
                    syncButton.setEnabled(false);
                    autoPostPrivateCheckBox.setEnabled(false);
                    autoPostCheckBox.setEnabled(false);
                    importCheckBox.setEnabled(false);
                    exportCheckBox.setEnabled(false);
                    // The switch is set off before its listener is attached, so this does not send
                    // a disconnect request.
                    switchView.setChecked(false);
                    switchView.setOnCheckedChangeListener(checkedChangeListener);
                    return;
                }
                // Any other failure, including one with no network response at all, only logs and
                // shows a toast; no switch listener is attached on this path.
                AppLog.logError(TAG, "connection status error", error);
                Toast.makeText(LiveJournalSettingsActivity.this, "Could not load LiveJournal settings", Toast.LENGTH_LONG).show();
            }
        }, true));

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built by plain concatenation; dropping its cache entry first means every tap
                // reaches the server instead of reusing an earlier result.
                String syncUrl = "https://api.example/rvil/api/v3/customers/" + userId + "/connections/livejournal/synchronize";
                syncWebService.requestQueue.getCache().remove(syncUrl);
                syncWebService.requestQueue.add(new JacksonRequest<>(syncUrl, SyncStatus.class, new Response.Listener<SyncStatus>() {
                    @Override
                    public void onResponse(SyncStatus syncStatus) {

                        // The two counts pick one of four messages: imported 3 and exported 0
                        // fails the first three tests and ends in the import-only message, while
                        // imported 0 and exported 2 gives the export-only message.
                        Integer imported = Integer.valueOf(syncStatus.getImported());
                        Integer exported = Integer.valueOf(syncStatus.getExported());
                        String successMessage = "";

                        if (imported == 0 && exported == 0) {
                            successMessage = "No new posts are available for export/import";
                        } else if (imported > 0 && exported > 0) {
                            // With both counts positive, exported fills the first slot and
                            // imported the third, e.g. exported 2 and imported 5 puts 2 in the
                            // export clause and 5 in the copy clause; the service name fills the
                            // second and fourth slots.
                            successMessage = String.format("%s posts are exported to your %s account and %s posts copied to your Acme news feed from your %s account", String.valueOf(exported), "livejournal", String.valueOf(imported), "livejournal");
                        } else if (exported > 0) {
                            successMessage = String.format("%s posts are exported to your %s account", String.valueOf(exported),  "livejournal");
                        } else {
                            successMessage = String.format("%s posts copied to your Acme news feed from your %s account", String.valueOf(imported), "livejournal");
                        }

                        // The chosen message is shown on SyncSuccessActivity rather than in this
                        // screen.
                        Intent intent = new Intent(LiveJournalSettingsActivity.this, SyncSuccessActivity.class);
                        intent.putExtra("EXTRA_SUCCESS_MESSAGE", successMessage);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        AppLog.logError(TAG, "error", volleyError);
                    }
                }, true));
            }
        });

    }

    /**
     * Attaches (true) or detaches (false) a listener on each of the four checkboxes; while
     * attached, every check change, whether user-made or from setChecked, sends that box's flag
     * through updateLivejournalSettings. Callers therefore detach before programmatic setChecked
     * calls and attach afterwards.
     */
    private void setListenersEnabled(boolean enabled) {
        if (enabled) {
            // The four listeners differ only in the property name they send; responses and errors
            // are only logged.
            autoPostCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            updateLivejournalSettings(userId, "auto_post", isChecked, new Response.Listener() {
                                @Override
                                public void onResponse(Object resp) {
                                    AppLog.log(TAG, "ok");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    AppLog.logError(TAG, "checkbox error", error);

                                }
                            });

                        }
                    });

            importCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    updateLivejournalSettings(userId, "do_import", isChecked, new Response.Listener() {
                                        @Override
                                        public void onResponse(Object resp) {
                                            AppLog.log(TAG, "ok");
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppLog.logError(TAG, "checkbox error", error);
                                        }
                                    });

                                }
                            });

            exportCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    updateLivejournalSettings(userId, "do_export", isChecked, new Response.Listener() {
                                        @Override
                                        public void onResponse(Object resp) {
                                            AppLog.log(TAG, "ok");
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppLog.logError(TAG, "checkbox error", error);
                                        }
                                    });

                                }
                            });
            autoPostPrivateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    updateLivejournalSettings(userId, "sync_private", isChecked, new Response.Listener() {
                                        @Override
                                        public void onResponse(Object resp) {
                                            AppLog.log(TAG, "ok");
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppLog.logError(TAG, "checkbox error", error);
                                        }
                                    });

                                }
                            });

        } else {
            // Null removes the listeners, so later setChecked calls on these boxes send nothing.
            autoPostCheckBox.setOnCheckedChangeListener(null);
            importCheckBox.setOnCheckedChangeListener(null);
            exportCheckBox.setOnCheckedChangeListener(null);
            autoPostPrivateCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * The userId parameter, not the field, goes into the URL, though every caller passes the
     * field. The boolean becomes one parameter named prop with value "1" or "0", e.g. unchecking
     * the export box sends do_export with "0", so each call changes exactly one server setting.
     */
    private void updateLivejournalSettings(String userId, final String prop, boolean value, final Response.Listener<GenericJsonEntity> listener, final Response.ErrorListener errorListener) {
        String settingsUrl = "https://api.example/rvil/api/v3/customers/" + userId + "/connections/livejournal";
        int integerValue = value ? 1 : 0;
        List params = new ArrayList<>();
        params.add(new PostParameter(prop, String.valueOf(integerValue)));
        syncWebService.requestQueue.add(new PatchMultipartRequest<>(settingsUrl, GenericJsonEntity.class, params, listener, errorListener, (byte) 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1, the code the switch listener uses, posts
        // credentials; a non-OK result reverts the switch whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Username and password come back as intent extras from the login screen and are
                // sent together with the customer id as customerPk.
                final String username = data.getStringExtra("EXTRA_USERNAME");
                final String password = data.getStringExtra("EXTRA_PASSWORD");
                String connectUrl = Uri.parse("https://api.example/rvil/api/v3/customers/" + userId
                        + "/connections/livejournal").buildUpon().build().toString();
                Map params = new HashMap<>();
                params.put("customerPk", userId);
                params.put("username", username);
                params.put("password", password);
                syncWebService.requestQueue.add(new JsonParamsRequest<>(connectUrl, LivejournalConnectionStatus.class, params, new Response.Listener<LivejournalConnectionStatus>() {
                    @Override
                    public void onResponse(LivejournalConnectionStatus livejournalConnectionStatus) {
                        // Boxes are filled before setListenersEnabled(true) so populating them
                        // sends no updates; the switch stays checked as the user left it.
                        importCheckBox.setChecked(livejournalConnectionStatus.getDoImport() == 1);
                        exportCheckBox.setChecked(livejournalConnectionStatus.getDoExport() == 1);
                        autoPostCheckBox.setChecked(livejournalConnectionStatus.getAutoPost() == 1);
                        autoPostPrivateCheckBox.setChecked(livejournalConnectionStatus.getSyncPrivate() == 1);
                        syncButton.setEnabled(true);
                        autoPostPrivateCheckBox.setEnabled(true);
                        autoPostCheckBox.setEnabled(true);
                        importCheckBox.setEnabled(true);
                        exportCheckBox.setEnabled(true);
                        setListenersEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a failed connect the listeners are removed and the settings cleared
                        // and disabled. The switch itself is reverted as well.
                        AppLog.logError(TAG, "connectToLivejournal error", volleyError);
                        switchView.revertChecked();
                        setListenersEnabled(false);
                        importCheckBox.setChecked(false);
                        exportCheckBox.setChecked(false);
                        autoPostCheckBox.setChecked(false);
                        autoPostPrivateCheckBox.setChecked(false);
                        syncButton.setEnabled(false);
                        autoPostPrivateCheckBox.setEnabled(false);
                        autoPostCheckBox.setEnabled(false);
                        importCheckBox.setEnabled(false);
                        exportCheckBox.setEnabled(false);
                    }
                }));
            }
        } else {
            // A cancelled login lands here, and reverting keeps the switch from showing on while
            // no connection was made.
            switchView.revertChecked();
        }
    }
}
