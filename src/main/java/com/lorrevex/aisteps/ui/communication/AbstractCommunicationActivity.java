/*
 * A base activity for a conversation with the contact or conference named by the
 * "EXTRA_REMOTE_SIP_ID" extra. onCreate reads the extras and registers a display-name receiver. On
 * a fresh start, it also places the subclass's createFragment() result as the whole content. The
 * fragment calls back onFragmentCreated and onFragmentViewCreated, and the second of these
 * resolves the shared remoteDisplayName. sendFile opens a file chooser, and onActivityResult sends
 * the picked file in the background to the contact or to the conference members. A new intent for
 * another contact restarts the activity.
 */
package com.lorrevex.aisteps.ui.communication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.core.receiver.DisplayNameChangedReceiver;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.entity.ContactDisplayNameResponse;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.communication.chat.fragment.AbstractChatFragment;
import com.lorrevex.aisteps.ui.communication.chat.fragment.ConferenceFragment;
import com.lorrevex.aisteps.user.UserService;

import java.sql.SQLException;
import java.util.List;

import unnamed.AppLog;
import unnamed.BaseAsyncTask;
import unnamed.ConferenceChatFragment;
import unnamed.FileUtils;
import unnamed.PhoneNumber;
import unnamed.RemoteDisplayNameView;
import unnamed.SmsChatFragment;
import unnamed.StringPairListener;

public abstract class AbstractCommunicationActivity<T> extends
		BaseRoboFragmentActivity implements StringPairListener,
		RemoteDisplayNameView {

	static final String TAG = AbstractCommunicationActivity.class.getName();

	@Inject
	public NotificationService notificationService;

	@Inject
	private DisplayNameService displayNameService;

	@Inject
	FileTransferService fileTransferService;

	@Inject
	private UserService userService;

	@Inject
	ChatMessageService chatMessageService;

	@Inject
	ConferenceService conferenceService;

	/**
	 * Created lazily by getChatFragment on first call, then reused.
	 */
	private AbstractChatFragment chatFragment;

	/**
	 * Registered in onCreate and unregistered in onDestroy. It is nulled there so a later
	 * onDestroy does not unregister it again.
	 */
	private DisplayNameChangedReceiver displayNameReceiver;

	/**
	 * Starts from the intent extra. When it is empty, retrieveRemoteDisplayName looks the name up.
	 */
	private String remoteDisplayName = null;

	public boolean joinedEvent = false;

	/**
	 * Set true by onFragmentCreated; nothing in this class sets it back to false.
	 */
	public boolean active = false;

	// true when the remote id parses as a phone number
	private boolean isSipIdNumeric() {

		boolean isNumeric = false;
		// The PhoneNumber is built only as a parse check and then discarded. A
		// NumberFormatException means the id is not numeric; any other exception propagates.
		try {

			@SuppressWarnings("unused")
			PhoneNumber pn = new PhoneNumber(getRemoteSipId());
			isNumeric = true;
		} catch (NumberFormatException e) {

		}
		return isNumeric;
	}

	public abstract Fragment createFragment();

	public AbstractChatFragment getChatFragment() {

		// The checks run in order. A conference id gets a ConferenceFragment even if it would also
		// parse as a number. Other numeric ids get SmsChatFragment, and everything else gets
		// ConferenceChatFragment.
		if (chatFragment == null) {

			if (ConferenceService.isConferenceId(getRemoteSipId())) {
				chatFragment = new ConferenceFragment();
			} else if (isSipIdNumeric()) {
				chatFragment = new SmsChatFragment();
			} else {
				chatFragment = new ConferenceChatFragment();
			}
		}

		AppLog.debug(TAG, "getChatFragment chatFragment = " + chatFragment);
		return chatFragment;
	}

	/**
	 * Called by the chat fragment from its onCreate: the screen has its content.
	 */
	public final void onFragmentCreated() {
		AppLog.debug(TAG, "onFragmentCreated");
		active = true;
	}

	/**
	 * Called by the chat fragment once its views exist: resolve the remote display name, which
	 * the fragment shows as its title.
	 */
	public final void onFragmentViewCreated() {
		AppLog.debug(TAG, "onFragmentViewCreated");
		retrieveRemoteDisplayName();
	}

	public final String getRemoteSipId() {

		// Read from the current intent on each call; it is null when the extra is absent.
		return getIntent().getStringExtra("EXTRA_REMOTE_SIP_ID");
	}

	public final void restartActivity(Intent intent) {

		try {
			// The restart finishes this instance and starts a new one of the same concrete class,
			// copying the given intent's extras and categories. The new screen is therefore built
			// entirely from that intent. Exceptions are logged and not rethrown.
			finish();

			Intent starter = new Intent(this, this.getClass());

			if (intent != null) {

				starter.putExtras(intent);

				if (intent.getCategories() != null) {
					for (String category : intent.getCategories()) {
						starter.addCategory(category);
					}
				}
			}

			startActivity(starter);
		} catch (Exception e) {

			AppLog.error(TAG, "restartActivity", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		AppLog.debug(TAG, "onActivityResult requestCode = " + requestCode
				+ " resultCode = " + resultCode + " imageReturnedIntent = "
				+ imageReturnedIntent);

		// Only RESULT_OK is handled, so a cancelled picker does nothing. Request code 1241 is the
		// one sendFile uses.
		switch (resultCode) {

		case Activity.RESULT_OK:
			switch (requestCode) {

			case 1241: {

				if (imageReturnedIntent != null) {

					// A result without a data URI sends nothing; its extras are only logged.
					Uri pickedFileUri = imageReturnedIntent.getData();
					if (pickedFileUri != null) {
						final String pickedFilePath = FileUtils.getPath(this,
								pickedFileUri);
						AppLog.debug(TAG, "picked file 1 filePath = "
								+ pickedFilePath);

						if (ConferenceService.isConferenceId(getRemoteSipId())) {

							// The member lookup and the transfer request run inside
							// BaseAsyncTask.call() once execute() is called. pickedFilePath is
							// final so the anonymous task can capture it.
							new BaseAsyncTask(this) {

								@Override
								public Object call() {

									final List<ConferenceMember> participants = conferenceService
											.getConferenceMembers(getRemoteSipId());

									// A conference with a null or empty member list sends no
									// request.
									if (participants != null
											&& participants.size() > 0) {
										AppLog.error(TAG, (Object) ("sendConferenceFileSendingRequest getRemoteSipId() = "
												+ getRemoteSipId()));

										fileTransferService
												.sendConferenceFileSendingRequest(chatMessageService,
														getRemoteSipId(),
														participants,
														pickedFilePath);
									}

									return null;
								}

							}.execute();
						} else {

							new BaseAsyncTask(this) {

								@Override
								public Object call() {

									fileTransferService
											.sendFileSendingRequest(chatMessageService,
													getRemoteSipId(),
													pickedFilePath);

									return null;
								}

							}.execute();

						}
					} else {
						Bundle imageExtras = imageReturnedIntent.getExtras();
						if (imageExtras != null) {
							AppLog.debug(TAG, "picked file 2 extras = "
									+ imageExtras.describeContents());
						}

					}
				}

			}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "AbstractChatFragment onCreate intent = " + getIntent());
		remoteDisplayName = getIntent().getStringExtra(
				"EXTRA_REMOTE_DISPLAY_NAME");
		joinedEvent = getIntent().getBooleanExtra("EXTRA_IS_JOINED_EVENT", false);
		AppLog.debug(TAG, "onCreate remoteDisplayName = " + remoteDisplayName
				+ " getRemoteSipId = " + getRemoteSipId());

		// This null check keeps the receiver from being registered twice on the same instance.
		if (displayNameReceiver == null) {
			displayNameReceiver = new DisplayNameChangedReceiver(this);
			registerReceiver(displayNameReceiver, new IntentFilter(
					"ACTION_DISPLAY_NAME_CHANGED"));
		}

		// On recreation the fragment manager restores the existing fragment. Adding another only
		// on a fresh start avoids stacking duplicates over android.R.id.content.
		if (savedInstanceState == null) {

			try {

				Fragment fragment = createFragment();
				fragment.setHasOptionsMenu(true);

				AppLog.debug(TAG, "settings extras = "
						+ getIntent().getExtras() + " action =  "
						+ getIntent().getAction());
				// Handing the intent extras to the fragment gives it the same remote sip id and
				// other extras this activity reads.
				fragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager()
						.beginTransaction()
						.replace(android.R.id.content, fragment,
								fragment.getClass().getName()).commit();
			} catch (Exception e) {

				// If creating or committing the fragment fails, the screen closes instead of
				// staying empty.
				finish();

				AppLog.error(TAG, "onCreate", e);
			}
		}
	}

	@Override
	public void onDestroy() {

		if (displayNameReceiver != null) {
			unregisterReceiver(displayNameReceiver);
		}
		displayNameReceiver = null;
		AppLog.debug(TAG, "onDestroy AbstractChatFragment");
		super.onDestroy();
	}

	@Override
	public void onNewIntent(final Intent intent) {

		AppLog.debug(TAG, "onNewIntent intent  = " + intent);
		// An intent carrying the CATEGORY_DO_NOT_RESTART category is ignored entirely, whatever
		// contact it names.
		if (!(intent.hasCategory("CATEGORY_DO_NOT_RESTART"))) {

			String remotePhoneNumber = intent
					.getStringExtra("EXTRA_REMOTE_SIP_ID");
			String currentRemotePhoneNumber = getRemoteSipId();

			// restart only when the intent targets another contact
			if (!(currentRemotePhoneNumber
					.equals(remotePhoneNumber))) {
				restartActivity(intent);
			}
		}
	}

	@Override
	public final void onPair(String sipId, String newDisplayName) {

		// Name changes for any other sip id than the one in this activity's intent are ignored.
		if (sipId.equals(getRemoteSipId())) {

			String displayName = newDisplayName;
			AppLog.debug(TAG, "changeDisplayName displayName = " + displayName);

			setRemoteDisplayName(displayName);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		AppLog.debug(TAG, "onPause AbstractChatFragment");
	}

	@Override
	public void setRemoteDisplayName(String remoteDisplayName) {

		AppLog.debug(TAG, "setRemoteDisplayName displayName = "
				+ remoteDisplayName);

		this.remoteDisplayName = remoteDisplayName;
	}

	public final void retrieveRemoteDisplayName() {

		// Lookup order: a non-empty current name is kept. Otherwise a numeric id is shown as
		// formatted by PhoneNumber.toString, then a local database name is tried, then a REST
		// request is made. For example, a non-numeric id with no database entry shows the
		// "loading" string until the response replaces it. If the request fails, "loading" stays.
		if (TextUtils.isEmpty(remoteDisplayName)) {

			String sipId = getRemoteSipId();
			// A null sip id leaves the name unchanged.
			if (sipId != null) {

				String displayName = null;

				try {

					PhoneNumber pn = new PhoneNumber(getRemoteSipId());
					setRemoteDisplayName(pn.toString());
					AppLog.info(TAG, "remoteDisplayName = " + remoteDisplayName);
				} catch (NumberFormatException e) {

					try {

						if (sipId != null) {

							displayName = displayNameService
									.getLocalDisplayName(sipId);
							AppLog.debug(TAG, "getDisplayNameBySipId = " + sipId
									+ " displayName = " + displayName);
						}
					} catch (SQLException e1) {
						AppLog.error(TAG, "retrieveAndSetRemoteDisplayName", e1);
					}

					if (TextUtils.isEmpty(displayName)) {
						// The placeholder is set before the request so that a name exists while
						// the request is pending.
						setRemoteDisplayName(getResources().getString(
								R.string.loading));
						displayNameService.getContactNameFromRest(
								getRemoteSipId(),
								new Response.Listener<ContactDisplayNameResponse>() {

									@Override
									public void onResponse(
											ContactDisplayNameResponse response) {
										String displayName = response.getDisplayName();
										AppLog.debug(TAG,
												"resolved contact name for sipId = "
														+ getRemoteSipId()
														+ " displayName = "
														+ displayName);
										setRemoteDisplayName(displayName);
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										AppLog.error(TAG,
												"Could not resolve contact name for sipId = "
														+ getRemoteSipId(),
												error);
									}
								});

					} else {

						AppLog.debug(TAG,
								"retrieveAndSetRemoteDisplayName first name was null, db ok displayName = "
										+ displayName);
						setRemoteDisplayName(displayName);
					}
				}
			}
		} else {

			AppLog.debug(TAG,
					"retrieveAndSetRemoteDisplayName first name was ok remoteDisplayName = "
							+ remoteDisplayName);
			// Passing the kept name through setRemoteDisplayName, which is not final, gives
			// subclass overrides the initial value as well.
			setRemoteDisplayName(remoteDisplayName);
		}
	}

	public final void sendFile() {

		// The chooser result comes back to onActivityResult under request code 1241. If no
		// activity can handle it, the exception is swallowed and nothing happens.
		Intent chooseFile = FileUtils.createGetContentIntent();
		Intent intent = Intent.createChooser(chooseFile,
				getString(R.string.send_file));
		try {
			startActivityForResult(intent, 1241);
		} catch (ActivityNotFoundException ex) {
		}
	}

	public final void hideKeyboard() {

		// The keyboard is hidden from the window token of the view returned by createFragment(). A
		// flags value of 0 sets no extra hide conditions.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(createFragment().getView()
				.getWindowToken(), 0);
		AppLog.debug(TAG, "hideKeyboard " + createFragment().getClass().getName());
	}

}
