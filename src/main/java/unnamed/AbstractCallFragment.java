/*
 * Base fragment for call screens that wires the remote party's name, photo and call buttons
 * according to whether the call is incoming or outgoing. onCreate picks and attaches a
 * ScreenStrategy, which onStart acquires and onStop releases. onCreateView inflates the layout
 * from getLayoutId and caches the second-call header. onViewCreated first injects members, because
 * the injected services are used right after, then binds the views. Every activity access casts to
 * CallingActivity or AbstractCommunicationActivity, so the host must be a CallingActivity.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.rest.AvatarService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.widgets.RobotoTextView;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

import roboguice.RoboGuice;

/**
 * Base call screen showing the main call controls and the remote party.
 */
public abstract class AbstractCallFragment extends CommunicationFragment implements RemoteDisplayNameView {
    static final String logTag = AbstractCallFragment.class.getCanonicalName();
    // Call mode of the calling activity, read lazily.
    private CallMode callMode;

    /**
     * Filled by RoboGuice.injectMembers in onViewCreated, not at construction, so it is null
     * before the view exists; only the outgoing decline handler uses it.
     */
    @Inject
    protected NotificationService notificationService;
    @Inject
    AvatarService avatarService;

    @Inject
    private ContactsWebService contactsWebService;

    /**
     * Reads the mode from the CallingActivity once and caches it. If the activity returns null,
     * the null check makes every later call ask again. The cast fails if the host is another
     * activity.
     */
    private CallMode getCachedCallMode() {
        if (callMode == null) {
            callMode = ((CallingActivity) getActivity()).getCallMode();
        }
        return callMode;
    }

    /**
     * Bound in onViewCreated, so a name delivered before the view exists is dropped by
     * setRemoteDisplayName.
     */
    private RobotoTextView remoteDisplayNameView;

    /**
     * Final so every subclass shares the guard: a call before view binding, or on a layout without
     * calling_contact_name, only logs.
     */
    @Override
    public final void setRemoteDisplayName(final String displayName) {
        AppLog.debug(logTag, "setRemoteDisplayName displayName = " + displayName + " remoteDisplayNameTextView = " + remoteDisplayNameView);
        if (remoteDisplayNameView != null) {
            remoteDisplayNameView.setText(displayName);
        }
    }

    /**
     * Subclass switch that, together with CallingActivity.isSecondCall, decides at the end of
     * onViewCreated whether the second-call header is shown.
     */
    abstract protected boolean isSecondCallViewEnabled();

    /**
     * Adds the flags that show the window over the lock screen and turn the screen on. It runs on
     * every onResume and never clears them, so they stay set for the activity's window.
     */
    public final void keepScreenOn() {

        final Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Returns null once the fragment is detached; the click handlers call the result directly, so
     * they rely on being attached.
     */
    protected final SipActiveCallService getSipActiveCallService() {
        final CallingActivity callingActivity = (CallingActivity) getActivity();
        return callingActivity == null ? null : callingActivity.sipCallService;
    }

    /**
     * No null check on the activity, so call this only while the fragment is attached.
     */
    public final String getCallSipId() {
        return ((AbstractCommunicationActivity) getActivity()).getRemoteSipId();
    }

    /**
     * Default layout; subclasses override it, and onCreateView reads it before any view exists.
     */
    public int getLayoutId() {
        return R.layout.fragment_calling;
    }

    /**
     * Holds the ScreenStrategy chosen in onCreate; acquire and release are paired with onStart and
     * onStop.
     */
    private ScreenStrategy audioManager;
    /**
     * Set in onCreateView and null when the layout has no second_call_header, which is why both
     * visibility changes check for null.
     */
    private View secondCallHeader;

    public final void hideSecondCallHeader() {
        if (secondCallHeader != null) {
            secondCallHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the activity to resolve the name itself. Skipping a detached activity matters because
     * the asynchronous contact callbacks can arrive after the fragment has left.
     */
    protected final void showRemoteNameFallback() {
        final AbstractCommunicationActivity activity = (AbstractCommunicationActivity) getActivity();
        if (activity != null) {
            activity.retrieveRemoteDisplayName();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity activity = getActivity();
        final ScreenStrategy screenStrategy;
        // ShowOnLockStrategy from API level ECLAIR on, KeyguardStrategy below it; the strategy is
        // attached to the activity before it is stored for onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            screenStrategy = new ShowOnLockStrategy();
        } else {
            screenStrategy = new KeyguardStrategy();
        }
        screenStrategy.attach(activity);
        audioManager = screenStrategy;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        final View view = inflater.inflate(getLayoutId(), container, false);
        // Looked up here so the header exists before onViewCreated decides its visibility.
        secondCallHeader = view.findViewById(R.id.second_call_header);
        return view;
    }

    @Override
    public void onResume() {
        AppLog.verbose(logTag, "onResume");
        super.onResume();
        keepScreenOn();
    }

    @Override
    public void onStart() {
        AppLog.verbose(logTag, "onStart");
        super.onStart();
        // Must follow onCreate, where audioManager is assigned; otherwise this would throw.
        audioManager.acquire();
    }

    @Override
    public void onStop() {
        AppLog.debug(logTag, "onStop");
        super.onStop();
        audioManager.release();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inject views from subclass
        RoboGuice.injectMembers(getActivity(), this);

        // Bound before the contact lookup starts so its callback can set the name.
        remoteDisplayNameView = (RobotoTextView) view.findViewById(R.id.calling_contact_name);
        if (getView() != null) {
            AppLog.logValue(logTag, "getCallMode() = " + getCachedCallMode());
            final CircleImageView photoView = (CircleImageView) getView().findViewById(R.id.calling_contact_photo);
            final LinearLayout declineButton = (LinearLayout) getView().findViewById(R.id.calling_decline_button);
            final LinearLayout answerButton = (LinearLayout) getView().findViewById(R.id.calling_answer_button);
            // Looked up in the activity's hierarchy, unlike the other views, which come from the
            // fragment view.
            final TextView typeLabel = (TextView) getActivity().findViewById(R.id.calling_type_label);
            if (getCachedCallMode() == CallMode.INCOMING) {
                // A null session skips the contact lookup, and the label then falls back to plain
                // incoming call.
                final ActiveCall session = ((CallingActivity) getActivity()).isSipIdNumeric();
                if (session != null) {
                    AppLog.debug(logTag, "session.getRemoteSipId() = " + session.getRemoteSipId());
                    // Asynchronous lookup by the remote SIP id. A found contact supplies the photo
                    // and the name; a null result or a network error both fall back to
                    // showRemoteNameFallback.
                    contactsWebService.searchContact(session.getRemoteSipId(), new Response.Listener() {
                        @Override
                        public final void onResponse(final Object contact) {
                            final Contact r7 = (Contact) contact;
                            if (r7 != null) {
                                avatarService.loadAvatar(r7.getFoto(), photoView);
                                setRemoteDisplayName(r7.getDisplay());
                                AppLog.logValue(logTag, "Got contact contact.getDisplay() = " + r7.getDisplay());
                            } else {
                                showRemoteNameFallback();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(final VolleyError error) {
                            AppLog.error(logTag, "Could not retrieve contact for INCOMING call", error);
                            showRemoteNameFallback();
                        }
                    });
                }
                if (typeLabel != null) {
                    // The video label needs a session with video sending enabled; a missing
                    // session shows the audio label.
                    if (session != null && session.isVideoSendingEnabled()) {
                        typeLabel.setText(R.string.incoming_video_call);
                    } else {
                        typeLabel.setText(R.string.incoming_call);
                    }
                }
                if (declineButton != null) {
                    declineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            ((CallingActivity) getActivity()).hangUp();
                        }
                    });
                }
                if (answerButton != null) {
                    answerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            final CallingActivity callingActivity = (CallingActivity) getActivity();
                            // Answers on the session before notifying the activity, so
                            // onCallAnswered sees an answered call.
                            getSipActiveCallService().answerIncomingCall(callingActivity.isSipIdNumeric());
                            callingActivity.onCallAnswered();
                        }
                    });
                }
            } else if (getCachedCallMode() == CallMode.OUTGOING) {
                // Outgoing calls take the photo and the name from the launching intent; a missing
                // or empty name is resolved by the activity instead.
                final String avatar = getActivity().getIntent().getStringExtra("EXTRA_AVATAR");
                avatarService.loadAvatar(avatar, photoView);
                final String remoteDisplayName = getActivity().getIntent().getStringExtra("EXTRA_REMOTE_DISPLAY_NAME");
                if (!TextUtils.isEmpty(remoteDisplayName)) {
                    this.setRemoteDisplayName(remoteDisplayName);
                } else {
                    showRemoteNameFallback();
                }
                if (answerButton != null) {
                    // An outgoing call cannot be answered, so the answer button is removed from
                    // the layout.
                    answerButton.setVisibility(View.GONE);
                }
                if (typeLabel != null) {
                    if (((CallingActivity) getCommunicationActivity()).shouldEnableVideo()) {
                        typeLabel.setText(R.string.outgoing_video_call);
                    } else {
                        typeLabel.setText(R.string.outgoing_call);
                    }
                }
                if (declineButton != null) {
                    declineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            AppLog.info(AbstractCallFragment.logTag, "cancelButton clicked");
                            // Cancels the notification and hangs up before finish, so the call
                            // does not outlive the screen.
                            notificationService.cancelCallNotification();
                            ViewUtils.clearColorFilter(v);
                            getSipActiveCallService().hangupCurrentCall();
                            getActivity().finish();
                        }
                    });
                }
            }
        }
        AppLog.debug(logTag, "isSecondCallViewEnabled() = " + isSecondCallViewEnabled() + " getCallingActivity().isSecondCall() = " + ((CallingActivity) getActivity()).isSecondCall());
        // The header shows only when the subclass allows it and the activity reports a second
        // call. Each other case, in any call mode, hides it.
        if (isSecondCallViewEnabled() && ((CallingActivity) getActivity()).isSecondCall()) {
            if (secondCallHeader != null) {
                secondCallHeader.setVisibility(View.VISIBLE);
            }
        } else {
            hideSecondCallHeader();
        }
    }
}
