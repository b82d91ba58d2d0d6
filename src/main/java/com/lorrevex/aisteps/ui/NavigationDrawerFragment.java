/*
 * Builds and keeps current the side drawer panel: profile link, name, photo, balance, standard/pro
 * switch, logout, and shortcuts to other screens. Views are wired by setupViews, either directly
 * from onCreateView or after fetchUserInfo has loaded user data when no current account exists
 * yet. Until then proSwitch stays null, and both onResume and OnlineStateListener treat that null
 * as the sign that the panel is not ready. The shared UserService holds the accounts, the
 * selection and the balance that refreshUserDisplay reads. onResume registers an
 * OnlineStateListener that turns broadcasts into panel updates and onPause unregisters it, so the
 * two must stay paired. Switching accounts disables the switch and starts a SliderTimeoutTask,
 * with at most one such task referenced at a time.
 */
package com.lorrevex.aisteps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.AboutActivity;
import com.lorrevex.aisteps.ui.activity.InfoBalanceActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.activity.ProAccountCreationActivity;
import com.lorrevex.aisteps.ui.calendar.CalendarActivity;
import com.lorrevex.aisteps.ui.contacts.InviteContactsDialog;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.profile.pro.UserProProfileActivity;
import com.lorrevex.aisteps.ui.profile.std.UserProfileDetailsActivity;
import com.lorrevex.aisteps.ui.settings.SettingsActivity;
import com.lorrevex.aisteps.ui.widgets.SwitchView;
import com.lorrevex.aisteps.ui.widgets.UserStatusWidget;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;
import com.lorrevex.aisteps.user.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.math.RoundingMode;

import roboguice.fragment.RoboFragment;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DataPreloader;
import unnamed.SipRestartTask;
import unnamed.SliderTimeoutTask;
import unnamed.UserAccount;

public class NavigationDrawerFragment extends RoboFragment {

	private static final String TAG = NavigationDrawerFragment.class.getSimpleName();
	public static String getLogTag() {
		return TAG;
	}

	/**
	 * The three actions are prefixed with this class's full name, which sets them apart from the
	 * unprefixed actions the listener also handles; onResume registers OnlineStateListener for all
	 * of them.
	 */
	public static final String ENABLE_SWITCHER_ACTION = NavigationDrawerFragment.class.getName() + ".ENABLE_SWITCHER";
	public static final String UPDATE_PANEL_UI_ACTION = NavigationDrawerFragment.class.getName() + ".UPDATE_PANEL_UI";
	public static final String ENABLE_LIST_ACTION = NavigationDrawerFragment.class.getName() + ".ENABLE_LIST";

	/**
	 * The panel views below are null until setupViews finds them in rootView, and
	 * OnlineStateListener reads them directly through these fields.
	 */
	UserStatusWidget userStatusWidget;
	TextView usernameView;
	TextView balanceNumberView;
	SwitchView proSwitch;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	public ActionBarDrawerToggle drawerToggle;

	public DrawerLayout drawerLayout;
	public View drawerContentView;

    private View rootView;

    /**
     * Guards fetchUserInfo so that only one user-info request is in flight at a time; both
     * callbacks reset it, so a failed request does not block later ones.
     */
    boolean userInfoLoading = false;

    /**
     * Requests the current user's info, and on success stores it in UserService and refreshes
     * name, photo and balance; when update is true it also wires all panel views through
     * setupViews. A call made while a request is pending is dropped even if it asks for update, so
     * whether setup runs then depends on the flag of the pending call.
     */
    private void fetchUserInfo(final boolean update) {
        if (!userInfoLoading){
            userInfoLoading = true;
            userInfoWebService.getCurrentUserInfo(new Response.Listener<UserInfo>() {
				@Override
				public void onResponse(UserInfo userInfo) {
					userInfoLoading = false;
					// A null response leaves the stored data untouched and skips the refresh
					// entirely.
					if (userInfo != null) {
						userService.setUserInfo(userInfo);
						refreshUserDisplay();
						if (update) {
							setupViews();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the panel is redrawn from whatever UserService already holds, but
					// setupViews is not run; if the views were never set up, proSwitch stays null
					// and the next onResume tries again with update true.
					userInfoLoading = false;
					refreshUserDisplay();
				}
			});
        }
    }

	/**
	 * Finds each panel view in rootView and attaches its click or change listener, so rootView
	 * must already be inflated. It also loads the photo and shows the display name, and after it
	 * has run refreshUserDisplay can reach every view.
	 */
	final void setupViews(){

        // user profile button
        LinearLayout profileLL = (LinearLayout) rootView.findViewById(R.id.user_profile_linear_layout);
        profileLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Which profile screen opens depends on the account selected at the time of
                    // the click, not on the one selected when the listener was attached.
                    if(userService.isProSelected()){
                        Intent prosIntent = new Intent(getActivity(), UserProProfileActivity.class);
                        getActivity().startActivity(prosIntent);
                    } else {
                        getActivity().startActivity(new Intent(getActivity(),
                                UserProfileDetailsActivity.class));
                    }
                }
            });

        usernameView = (TextView) rootView.findViewById(R.id.left_panel_profile_username);

        profilePhoto = (CircleImageView) rootView.findViewById(R.id.left_panel_profile_photo);
        loadProfilePhoto();

        balanceNumberView = (TextView) rootView.findViewById(R.id.left_panel_balance_number);

        LinearLayout balanceLL = (LinearLayout) rootView.findViewById(R.id.balance_linear_layout);
        balanceLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(getActivity(), InfoBalanceActivity.class);
                getActivity().startActivity(detailIntent);
            }
        });

        // logout button
        LinearLayout logoutLL = (LinearLayout) rootView.findViewById(R.id.left_panel_layout_logout);
        logoutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is captured once so that the dialog callbacks still use this same
                // instance after the click handler has returned.
                final Activity activity = getActivity();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View logoutDialogView = inflater.inflate(R.layout.logout_dialog, null);

                final CheckBox checkBox = (CheckBox) logoutDialogView.findViewById(R.id.logout_checkbox);
                // Each tap saves the auto-login preference at once, so the choice persists even if
                // the user then answers no.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userService.setAutoLogin(checkBox.isChecked());
                    }
                });
                // The value is set after the listener is attached; setChecked does not fire an
                // OnClickListener, so showing the stored value does not write it back.
                checkBox.setChecked(userService.isAutoLogin());

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(logoutDialogView);
                builder.setTitle(activity.getString(R.string.sign_out_label));

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When auto login is kept, only the session ends and the activity closes,
                        // leaving saved preferences and accounts in place. Without it, every
                        // stored preference is cleared, the Facebook session and all three account
                        // references are dropped, and the login screen opens. In both paths the
                        // HTTP session is cleared last.
                        boolean isAutoLogin = checkBox.isChecked();
                        if (isAutoLogin) {
                            userService.logout(activity);
                            activity.finish();
                            userService.setHttpSession(null);
                        } else {
                            userService.setLastLoginSuccessful(isAutoLogin);

                            UserService.clearFacebookSession(userService.context);
                            userService.logout(activity);

                            // commit writes synchronously, so the cleared preferences are stored
                            // before the navigation to the login screen.
                            SharedPreferences.Editor prefEd = userService.settings.preferences.edit();
                            prefEd.clear();
                            prefEd.commit();

                            userService.stdAccount = null;
                            userService.proAccount = null;
                            userService.currentAccount = null;

                            UserService.navigateToLogin(activity);

                            userService.setHttpSession(null);
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        });

        // pro switch
        proSwitch = (SwitchView)rootView.findViewById(R.id.enabled_pro_switch);

        // Checked means the user asks for the pro account and unchecked means the standard one;
        // whichever path runs, the panel is refreshed and data preloaded at the end.
        proSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // With isProAccount true the switch is made at once; otherwise the status of
                    // the current account decides between a server check and the offer to create a
                    // pro account.
                    if(userService.isProAccount()) {
                        switchToProAccount();
                    } else {
                        // The account counts as draft only when it is non-null and its status
                        // equals "draft" exactly; a null account or any other status, including a
                        // different letter case, takes the creation-dialog path.
                        final boolean isDraft = (userService.currentAccount != null
                                && "draft".equals(userService.currentAccount.status)) ? true : false;

                        if(isDraft){
                            // disable switch to avoid leaving draft account with pro selected
                            proSwitch.setEnabled(false);
                            // pressed when creating pro acc
                            CommonUtils.showLongToast(getActivity(),
                                    getActivity().getString(R.string.checking_status));

                            // The switch stays disabled while this request runs, and one of the
                            // two callbacks below enables it again.
                            userInfoWebService.getCurrentUserInfo(
                                new Response.Listener<UserInfo>() {
                                    @Override
                                    public void onResponse(UserInfo userInfo) {
                                        // if pro has been confirmed by live support..
                                        if(userInfo.isPro()){
                                            // User info is stored before switching, so
                                            // switchToProAccount sees the pro account through
                                            // isProAccount.
                                            userService.setUserInfo(userInfo);
                                            switchToProAccount();
                                        } else {
                                            // if not, show notification
                                            getProSwitch(NavigationDrawerFragment.this).revertChecked();
                                            getProSwitch(NavigationDrawerFragment.this).setEnabled(true);

                                            AlertDialog processDialog = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.summary_prof)
                                                    .setMessage(getActivity()
                                                            .getString(R.string.pro_not_confirmed))
                                                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).create();
                                            processDialog.show();

                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // On a network or server error the switch is unlocked and
                                        // put back, as when the account is not confirmed, but no
                                        // dialog is shown.
                                        getProSwitch(NavigationDrawerFragment.this).setEnabled(true);
                                        getProSwitch(NavigationDrawerFragment.this).revertChecked();
                                    }
                                });
                        } else {
                            // The switch is put back to unchecked before the dialog opens, so it
                            // does not stay on pro while the dialog offers account creation.
                            proSwitch.revertChecked();
                            // not a pro .. show switch to Pro dialog
                            AlertDialog proSwitchDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.summary_prof)
                                    .setMessage(R.string.msg_proff_account)
                                    .setPositiveButton(getString(R.string.create_pro_acc),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(getActivity(),
                                                            ProAccountCreationActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            }
                                    )
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                            proSwitchDialog.show();
                        }
                    }
                }
                else {
                    // The switch stays disabled during the change; in this document it is enabled
                    // again by the ENABLE_SWITCHER_ACTION broadcast that OnlineStateListener
                    // handles.
                    proSwitch.setEnabled(false);
                    startRefreshTask();
                    userService.switchToStandardAccount();

                    // This broadcast and the SIP restart run after UserService has switched to the
                    // standard account, so both see the new selection.
                    Intent intent = new Intent("com.lorrevex.aisteps.ACCT_SWITCH_STD");
                    getActivity().sendBroadcast(intent);

                    new SipRestartTask(getActivity().getApplicationContext()).execute();
                    usernameView.setText(userService.getDisplayName());
                }
                // Runs after both the checked and the unchecked paths, including those that only
                // revert the switch or start a server check, so the panel shows UserService as it
                // stands at that moment.
                refreshUserDisplay();
				(new DataPreloader(getActivity(), null)).preload();
            }
        });

        // Set here as well because otherwise the name would only be shown after a refresh or an
        // account switch.
        usernameView.setText(userService.getDisplayName());

        userStatusWidget = (UserStatusWidget) rootView.findViewById(R.id.user_status_layout_new);

		/* about button */
        rootView.findViewById(R.id.left_panel_layout_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

		/* settings/preferences */
        rootView.findViewById(R.id.left_panel_layout_preferences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });

		/* live support */
        rootView.findViewById(R.id.left_panel_layout_live_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				Intent supportPathIntent = new Intent(getActivity(), ProfessionalDetailsActivity.class);
                supportPathIntent.putExtra("EXTRA_USER_ID", "837"); // fixed user id of the live support account
                startActivity(supportPathIntent);
            }
        });

        rootView.findViewById(R.id.left_panel_layout_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity( new Intent(getActivity(), CalendarActivity.class));
            }
        });

		rootView.findViewById(R.id.left_panel_layout_invite_sms).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inviteContactsDialog.showInviteDialog(getActivity());
					}
				});

    }

	// last known balance of the current account
	double balance;

	/**
	 * Updates any UI components in the left side panel related to the user.
	 * These would be the user's name, balance, avatar.
	 */
    final void refreshUserDisplay() {
        // The photo is loaded first and does not depend on the activity check, since it needs only
        // the view and UserService.
        loadProfilePhoto();

        // Balance updates need both an attached activity, for its resources and the refresh call,
        // and a current account; otherwise only the photo and the name are refreshed.
        UserAccount acc = userService.currentAccount;
        Activity activity = getActivity();
        if (activity != null) {
            if (acc != null) {
                balance = acc.available;

                // balanceNumberView is null until setupViews runs, for example when this is called
                // from the failure path of the first fetch.
                if(balanceNumberView != null) {
                    balanceNumberView.setText(String.format(getString(R.string.ai_baks),
                            balance));
                }

                // The double is rounded half up to two places before it is stored, so 2.125
                // becomes 2.13, while the text above shows balance through the ai_baks format
                // string. The cast on the next line requires the host activity to be a
                // MainActivity.
                userService.setUserBalance(new BigDecimal(balance).setScale(2, RoundingMode.HALF_UP));
                ((MainActivity)activity).refreshCurrentFragment();
            }
        }

        if(usernameView != null) {
            String displayName = userService.getDisplayName();
            usernameView.setText(displayName);
        }
    }

    /**
     * The string from getAccountStatus is passed to ImageLoader as the image address, and when it
     * is null or empty the default user drawable is shown instead. Nothing happens until
     * setupViews has found profilePhoto.
     */
    private void loadProfilePhoto() {
        if (profilePhoto != null) {
            String url = userService.getAccountStatus();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, profilePhoto);
            } else {
                profilePhoto.setImageResource(R.drawable.user);
            }
        }
    }

	/**
	 * Makes the pro account current when one exists and tells the rest of the app. As in the
	 * standard path, the switch is disabled and a refresh task started first; the ACCT_SWITCH_PRO
	 * broadcast and the SIP restart happen even when isProAccount is false and currentAccount is
	 * left as it was.
	 */
	final void switchToProAccount() {
        // refresh ui
        AppLog.debug(TAG, "switchToPro called, isPro? =  " + userService.isProSelected());
        proSwitch.setEnabled(false);
        startRefreshTask();

        // select the pro account if the user has one
        UserService service = userService;
        if (service.isProAccount()) {
            service.currentAccount = service.proAccount;
            // Sent through UserService's context, separately from the activity broadcast below.
            service.context.sendBroadcast(new Intent("ACTION_SWITCHED_BETWEEN_PRO_STD_ACCOUNT"));
        }

        Intent intent = new Intent("com.lorrevex.aisteps.ACCT_SWITCH_PRO");
        getActivity().sendBroadcast(intent);

        new SipRestartTask(getActivity().getApplicationContext()).execute();
        usernameView.setText(userService.getDisplayName());
    }

	private SliderTimeoutTask refreshTask;
	/**
	 * Cancels and drops any running task before starting a new one, so repeated switches leave
	 * only the newest SliderTimeoutTask referenced by this fragment.
	 */
	final void startRefreshTask() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		refreshTask = new SliderTimeoutTask(this);
		refreshTask.execute();
	}

	/**
	 * Static helper that forgets the fragment's task reference without cancelling the task; it
	 * always returns null.
	 */
	public static SliderTimeoutTask clearRefreshTask(NavigationDrawerFragment navigationDrawerFragment) {
		navigationDrawerFragment.refreshTask = null;
		return null;
	}

    private CircleImageView profilePhoto;

	/**
	 * OnlineStateListener reads userService and userInfoWebService through the fragment, so they
	 * are shared with it as well as with the panel code here.
	 */
	@Inject UserService userService;
	@Inject UserInfoWebService userInfoWebService;
	@Inject private LoginRegisterWebService loginRegisterWebService;
	@Inject InviteContactsDialog inviteContactsDialog;

	/**
	 * Requires drawerToggle to be set, as onOptionsItemSelected does too; neither method checks it
	 * for null.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment receive onOptionsItemSelected, so taps on the drawer toggle in the
		// action bar reach it.
		setHasOptionsMenu(true);
	}

	private OnlineStateListener onlineStateListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.list, container, false);

        // Without a current account (or when started for a bug report) the
        // user's info is fetched first and the views are set up afterwards.
		if(getActivity().getIntent().hasExtra(Intent.EXTRA_BUG_REPORT) || userService.currentAccount == null){
            fetchUserInfo(true);
        } else {
            setupViews();
        }

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home/drawer icon itself and reports true; any other item goes to
		// the default handling.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Static accessor used from inner callbacks and from OnlineStateListener; it returns null
     * before setupViews has run.
     */
    public static SwitchView getProSwitch(NavigationDrawerFragment navigationDrawerFragment) {
        return navigationDrawerFragment.proSwitch;
    }

	@Override public void onPause() {
		// Pairs with the registration in onResume; each resume creates a new listener, and this
		// removes the current one.
		getActivity().unregisterReceiver(onlineStateListener);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Passing proSwitch == null makes fetchUserInfo run setupViews only when the panel has
        // never been set up, for example after the first fetch failed.
        fetchUserInfo(proSwitch == null);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_NET_DISCONNECTED");
        intentFilter.addAction("RESET_LIST");
        intentFilter.addAction("com.lorrevex.aisteps.BALANCE_CHANGED");
        intentFilter.addAction(ENABLE_SWITCHER_ACTION);
        intentFilter.addAction(ENABLE_LIST_ACTION);
        intentFilter.addAction(UPDATE_PANEL_UI_ACTION);

        // A new receiver is created each time, so the instance that onPause removes is the one
        // registered here.
        onlineStateListener = new OnlineStateListener(this);
        getActivity().registerReceiver(onlineStateListener, intentFilter);

        // Brings the switch to the selection stored in UserService, which may have changed while
        // the fragment was paused.
        if (proSwitch != null)
            proSwitch.setChecked(userService.isProSelected());
	}
}
