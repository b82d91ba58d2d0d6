/*
 * Runs the in-call screen for an event conference call. It keeps a member list in step with
 * conference broadcasts, loads the event's details over REST to show its name, and sizes a split
 * view around the call timer and remote video. onCreate builds the ConferenceCommands object and
 * the member adapter for the conference, which is the calling activity's remote SIP id.
 * onViewCreated adds a child ConferenceFragment, binds the list, requests the event details and
 * installs layout listeners. onResume registers the broadcast receiver and reloads the members,
 * and onPause unregisters it. The adapter must exist before the view and resume steps use it, and
 * the options menu must be inflated before any video-switch broadcast arrives.
 */
package com.lorrevex.aisteps.ui.communication.call.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.annotation.SuppressLint;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.communication.chat.fragment.ConferenceFragment;
import com.lorrevex.aisteps.ui.widgets.SplitView;
import com.lorrevex.aisteps.ui.widgets.SplitView$1;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;
import com.lorrevex.aisteps.user.UserService;

import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActiveCall;
import unnamed.AppLog;
import unnamed.CallEventListener;
import unnamed.ConferenceCommands;
import unnamed.ConferenceControlAdapter;
import unnamed.ConferenceUser;
import unnamed.ConferenceViewListener;
import unnamed.ErrorToastListener;
import unnamed.InCallFragment;
import unnamed.RemoteDisplayNameView;
import unnamed.ResponseListener;

public class ActiveProEventConferenceCallFragment extends InCallFragment implements
        CallEventListener, RemoteDisplayNameView, ConferenceViewListener {

    public static final String TAG5 = ActiveProEventConferenceCallFragment.class.getCanonicalName();

    /**
     * Holds the first entry of the event details response; it is read later on the UI thread to
     * fill in the event name.
     */
    EventDetails eventDetails;

    /**
     * Handles the four conference broadcasts registered in onResume. Each action does something
     * only when EXTRA_CONFERENCE_SIP_ID equals the calling activity's remote SIP id, so broadcasts
     * for other conferences are ignored.
     */
    public class ConferenceCommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            AppLog.debug(TAG5, "ConferenceCommandReceiver action = " + action);
            AppLog.info(TAG5, "onReceive action = " + action);

            if ("ACTION_JOIN".equals(action)) {
                final String sipId = intent.getStringExtra("EXTRA_CONFERENCE_SIP_ID");
                if (sipId.equals(((CallingActivity) getActivity()).getRemoteSipId())) {
                    final String displayName = intent.getStringExtra("EXTRA_REMOTE_DISPLAY_NAME");
                    final String remoteSipId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");
                    // The joining user is added and the adapter notified right away, so the list
                    // redraws without a full reload.
                    memberAdapter.addUser(new ConferenceUser(remoteSipId, displayName));
                    memberAdapter.notifyDataSetChanged();
                }
            } else if ("ACTION_LEAVE".equals(action)) {
                final String sipId = intent.getStringExtra("EXTRA_CONFERENCE_SIP_ID");
                if (sipId.equals(((CallingActivity) getActivity()).getRemoteSipId())) {
                    final String remoteSipId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");
                    // The entry to remove is built from the SIP id alone, so whether a stored user
                    // is matched depends on how ConferenceUser defines equals, which List.remove
                    // uses.
                    memberAdapter.users.remove(new ConferenceUser(remoteSipId));
                    memberAdapter.notifyDataSetChanged();
                }
            } else if ("ACTION_CONFERENCE_MEMBERS_REFRESHED".equals(action)) {
                final String sipId = intent.getStringExtra("EXTRA_CONFERENCE_SIP_ID");

                AppLog.debug(TAG5, "conferenceSipId = " + sipId);
                AppLog.debug(
                        TAG5,
                        "getCallingActivity() = "
                                + ((CallingActivity) getActivity()));

                if (sipId.equals(((CallingActivity) getActivity()).getRemoteSipId())) {
                    // The list is cleared first so the reload rebuilds it from the service's
                    // current members instead of adding them on top of the old entries.
                    memberAdapter.users.clear();
                    refreshConferenceMembers();
                }
            } else if ("ACTION_CONFERENCE_MEMBER_VIDEO_TURNED_ON".equals(action)) {
                String sipId = intent.getStringExtra("EXTRA_CONFERENCE_SIP_ID");
                if (sipId.equals(((CallingActivity) getActivity()).getRemoteSipId())) {
                    String remoteSipId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");

                    ActiveProEventConferenceCallFragment.this.onConferenceVideoSwitched(remoteSipId);
                }
            }
        }
    };

    @Inject
    private ConferenceService conferenceService;

    @Inject
    private DisplayNameService displayNameService2;

    @InjectView(R.id.conference_control_event_name) TextView eventNameView;
    /**
     * Non-null only between onResume and onPause; onPause checks it before unregistering.
     */
    private ConferenceCommandReceiver commandReceiver;

    /**
     * Bound to the conference id in onCreate; the member adapter uses it, and displayVideoForPro
     * calls enforceFloor on it.
     */
    private ConferenceCommands eventAdapter;
    /**
     * Shared by the receiver, refreshConferenceMembers and onConferenceVideoSwitched, and bound to
     * userListView in onViewCreated.
     */
    ConferenceControlAdapter memberAdapter;

    @Inject
    private EventWebService eventWebService;
    @Inject
    UserService userService;

    public ConferenceFragment conferenceFragment;
    /**
     * Saved in onCreateOptionsMenu; onConferenceVideoSwitched looks up the video item in it, so
     * that callback relies on the menu having been created first.
     */
    Menu optionsMenu;

    @InjectView(R.id.pro_event_conference_control_drawer_layout)
    private DrawerLayout controlDrawerLayout;

    @InjectView(R.id.pro_event_conference_control_drawer)
    private LinearLayout controlDrawer;

    @InjectView(R.id.pro_event_conference_control_user_list)
    private ListView userListView;

    @InjectView(R.id.split_view) SplitView splitView;

    @InjectView(R.id.handle) ImageView handleView;

    @InjectView(R.id.calling_contact_photo) private CircleImageView contactPhotoView;

    @InjectView(R.id.calling_conference)
    private TextView callingConferenceText;

    /**
     * Marks which user's video is now shown in the member list, then updates the toolbar video
     * icon to match.
     */
    private void onConferenceVideoSwitched(final String sipId) {

        final MenuItem mI = optionsMenu.findItem(R.id.action_toggle_video);
        AppLog.info(TAG5, "onConferenceVideoSwitched my sip = " + userService.getSipId() + " sipId =" + sipId);
        memberAdapter.setVideoDisplayedForUser(sipId);
        setVideoBuntonState(sipId, mI);
    }

    private void setVideoBuntonState(final String sipId, final MenuItem mI) {
        // The icon is active only when the shown video belongs to the local user's own SIP id; any
        // other id gets the inactive icon. A missing menu item is skipped.
        if (userService.getSipId().equals(sipId)) {
            if (mI != null) {
                mI.setIcon(R.drawable.ic_video_pro_event_active);
            }
        } else {
            if (mI != null) {
                mI.setIcon(R.drawable.ic_video_pro_event_inactive);
            }
        }
    }


    /**
     * The event room is the calling screen's remote party.
     */
    private String getConferenceId() {
        return ((CallingActivity) getActivity()).getRemoteSipId();
    }

    /**
     * Fetches the members from ConferenceService and asks for each display name, falling back to
     * REST. Each user is added only in onResult, once its name resolves; a failed lookup is only
     * logged, so that member is left out. notifyDataSetChanged runs once after the loop, and
     * onResult does not call it itself.
     */
    final void refreshConferenceMembers() {

        AppLog.debug(TAG5, "refreshConferenceMembers");

        final List<ConferenceMember> conferenceMembers = conferenceService.getConferenceMembers(getConferenceId());

        for (final ConferenceMember member : conferenceMembers) {

            displayNameService2.getDisplayNameFallbackToRest(member.getConferenceMemberSipId(), new ResponseListener() {
                @Override public void onError(final Exception e) {
                    AppLog.error(TAG5, "refreshConferenceMembers", e);
                }

                @Override
                public void onResult(final String displayName) {
                    memberAdapter.addUser(new ConferenceUser(member.getConferenceMemberSipId(), displayName));
                }
            });
        }

        memberAdapter.notifyDataSetChanged();
    }

    @Override public final int getLayoutId() {
        return R.layout.fragment_pro_event_active_call;
    }

    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppLog.info(TAG5, "onCreate eventDetails");

        // The conference id is read from the activity here, so the host must be a CallingActivity
        // that already knows its remote SIP id.
        eventAdapter = new ConferenceCommands(getActivity(), getConferenceId());

        memberAdapter = new ConferenceControlAdapter(getActivity(), eventAdapter);
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.pro_event_actions, menu);
        // Kept so video-switch broadcasts can update the video icon later.
        optionsMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        AppLog.info(TAG5, "onCreateView conferenceFragment = " + conferenceFragment);

        // Set before the view is returned so the host calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {

        // Defaults to true so every item handled in the switch counts as consumed; only unknown
        // items defer to the base class.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_toggle_video:
                // The video button does something only when video is enabled: it asks the
                // conference to give the floor to the local user.
                if (isVideoEnabled()) {
                    displayVideoForPro();
                }
                break;
            case R.id.action_toggle_mute:
                final boolean shouldMute = !item.isChecked();
                AppLog.info(TAG5, "onOptionsItemSelected action_toggle_mute item.isChecked() = " + item.isChecked() + " setting to  =" + shouldMute);

                // The icon follows the state before toggling: if muted, the toggle unmutes and
                // shows the active mic; otherwise it mutes and shows the inactive mic.
                if(muted) {
                    toggleMute();
                    item.setIcon(R.drawable.ic_mic_main_active);
                } else {
                    toggleMute();
                    item.setIcon(R.drawable.ic_mic_main_inactive);
                }
                break;
            // The activity is told first, then the drawer is flipped to the opposite of its
            // current open state.
            case R.id.action_toggle_conference_controls:

                ((CallingActivity)getActivity()).toggleConferenceControls();

                if(controlDrawerLayout.isDrawerOpen(controlDrawer)) {
                    controlDrawerLayout.closeDrawer(controlDrawer);
                } else {

                    controlDrawerLayout.openDrawer(controlDrawer);
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    private void displayVideoForPro () {
        AppLog.info(TAG5, "displayVideoForPro");

        eventAdapter.enforceFloor(userService.getSipId());
    }

    /**
     * Derived from the base class's video flag, so audio-only and video-enabled are always
     * opposites.
     */
    final boolean isAudioOnly() {
        return !isVideoEnabled();
    }


    @Override public final boolean isLocalPreviewEnabled() {
        return false;
    }

    @Override public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // In audio-only calls the video item shows its inactive icon whenever the menu is
        // prepared.
        if(isAudioOnly()) {
            menu.findItem(R.id.action_toggle_video).setIcon(R.drawable.ic_video_pro_event_inactive);
        }
    }

    @Override public void onResume() {
        super.onResume();
        AppLog.debug(TAG5, "onResume");

        // A new receiver is created on each resume and released in onPause, so only one is
        // registered at a time.
        commandReceiver = new ConferenceCommandReceiver();
        final IntentFilter resultFilter = new IntentFilter("ACTION_JOIN");
        resultFilter.addAction("ACTION_LEAVE");
        resultFilter.addAction("ACTION_CONFERENCE_MEMBERS_REFRESHED");
        resultFilter.addAction("ACTION_CONFERENCE_MEMBER_VIDEO_TURNED_ON");

        getActivity().registerReceiver(commandReceiver, resultFilter);

        // Reloaded on every resume so that membership changes made while paused are picked up.
        refreshConferenceMembers();

        // Raises the drawer above its sibling content in the drawer layout's child order.
        controlDrawerLayout.bringChildToFront(controlDrawer);

        // The split view reports to this fragment, and dragging is turned off.
        splitView.callback = this;
        splitView.dragEnabled = false;
        // The split view is disabled while the drawer is open and enabled again when it closes.
        controlDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(final View drawerView) {
                splitView.setEnabled(true);
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                splitView.setEnabled(false);
                super.onDrawerOpened(drawerView);
            }
        });
    }

    /**
     * Paired with the registration in onResume, so repeated resumes do not stack receivers.
     */
    @Override public void onPause() {
        if (commandReceiver != null) {
            getActivity().unregisterReceiver(commandReceiver);
            commandReceiver = null;
        }
        super.onPause();
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment gets this fragment as its listener and is set up before the
        // transaction adds it to the container.
        conferenceFragment = new ConferenceFragment();
        conferenceFragment.listener = this;
        conferenceFragment.setup();

        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, conferenceFragment).commit();
        userListView.setAdapter(memberAdapter);

        // The event id comes from the activity's launch intent; failures go to ErrorToastListener.
        eventWebService.getEventDetails(
                getActivity().getIntent().getStringExtra("EXTRA_EVENT_ID"),
                new Response.Listener<EventDetailsData>() {

                    @Override
                    public void onResponse(final EventDetailsData eventDetailsData) {
                        AppLog.info(TAG5, "onResponse eventDetailsData = " + eventDetailsData);

                        // The view may already be gone when the response arrives
                        if (getView() == null) {
                            return;
                        }

                        // A null response is ignored, leaving the event name unchanged.
                        if (eventDetailsData == null) {
                            return;
                        }

                        final List<EventDetails> details = eventDetailsData.getEventDetails();

                        // Only the first event is used; an empty or null list leaves the name view
                        // as it was.
                        if (details != null && details.size() > 0) {
                            eventDetails = details.get(0);
                            // The name is set through a post on the fragment's view so the text
                            // change runs on the UI thread.
                            getView().post(new Runnable() {

                                @Override
                                public void run() {
                                    eventNameView.setText(eventDetails.getName());
                                }
                            });
                        }
                    }
                }, new ErrorToastListener()
        );


        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final int width = size.x;
        final int height = size.y/2;

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

        // Width of a 480:620 box whose height is half the screen. For example, a 1240 px screen
        // gives height 620, rate 1.0 and width 480; a 1000 px screen gives height 500, rate 1.24
        // and width 387.
        final float rate = (float)620/height;
        final int calculateWidth = (int)((float) 480/rate);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(calculateWidth, height);
        params.gravity = Gravity.CENTER;

        AppLog.info(TAG5, "mute button pro " + view.findViewById(R.id.action_toggle_mute) + " video = " + view.findViewById(R.id.action_toggle_video));

        // Each time the call timer is laid out, the split size is set to its height, halved in
        // audio-only calls. For example, an 80 px timer gives 40 in audio-only and 80 with video.
        callTimer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {


            @Override public void onLayoutChange(
                    final View v,
                    final int left,
                    final int top,
                    final int right,
                    final int bottom,
                    final int oldLeft,
                    final int oldTop,
                    final int oldRight,
                    final int oldBottom) {

                // abs keeps the height positive whatever the order of top and bottom.
                final int height = Math.abs(bottom - top);


                splitView.splitSize = isAudioOnly() ? height / 2 : height;
            }
        });


        // A one-shot listener that removes itself on the first layout. API 16 and later use the
        // newer removal method; older versions use the deprecated one.
        handleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi") @Override public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    handleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    handleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The handle's measured height is stored on the split view, then SplitView$1 is
                // posted on its handler. This is skipped when the split view has no handler,
                // because it is not attached.
                splitView.handleHeight = handleView.getMeasuredHeight();
                if (splitView.getHandler() != null) {
                    splitView.getHandler().post(new SplitView$1(splitView));
                }
            }
        });

        // Audio-only calls show the contact photo and the conference label, and use the audio-call
        // background color.
        if(isAudioOnly()) {
            contactPhotoView.setVisibility(View.VISIBLE);
            callingConferenceText.setVisibility(View.VISIBLE);
            controlDrawerLayout.setBackgroundColor(getResources().getColor(R.color.conference_audio_call));
        }
    }

    @Override
    public final void initLayout() {
    }

    @Override public final void applyMute(final boolean isMuted) {

    }

    @Override public final void setupCallTimer() {
        // The timer counts from the moment this is called, using the elapsed-realtime clock that
        // Chronometer expects.
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();
    }


    @Override public final void showVideo(final ActiveCall activeCall) {
        super.showVideo(activeCall);

        AppLog.debug(TAG5, "setupRemoteVideo");
        // The callback is added after the base class sets up the video, so surface size changes
        // resize the remote view.
        remoteVideoView.getHolder().addCallback(surfaceCallback);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            AppLog.debug(TAG5, "surfaceDestroyed");
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(
                final SurfaceHolder holder,
                final int format,
                final int width1,
                final int height1) {

            AppLog.debug(TAG5, "surfaceChanged");

            // Scale the width to a 480:620 aspect ratio for the given height
            int screenWidth = width1;
            // Scales the width to the surface height at 480:620. For example, height 1240 gives
            // rate 0.5 and width 960. Height 0 gives an infinite rate, which still passes the
            // check and gives width 0.
            final float rate = (float)620/height1;
            if(rate>0){
                screenWidth = (int)((float) 480/rate);
            }

            AppLog.info("A", "surfaceChanged / width: "+width1+" / height: "+height1+" / rate: "+rate+" / calculateWidth: "+screenWidth);

            // Only the width is changed; the height keeps whatever the layout gave it.
            ViewGroup.LayoutParams layoutParams = remoteVideoView.getLayoutParams();
            layoutParams.width = screenWidth;
            remoteVideoView.setLayoutParams(layoutParams);
        }
    };

    public final void setupViews() {

        // Does nothing until the view exists, since the injected views it touches are not yet
        // bound.
        if (getView() == null) {
            return;
        }

        callTimer.setVisibility(View.GONE);

        // The remote video view may be null, for example before any video has been shown, so it is
        // checked; the other views are used directly.
        if(remoteVideoView!=null){
            remoteVideoView.setVisibility(View.GONE);
        }

        // Hide the handle and give the whole space to the secondary panel
        splitView.handle.setVisibility(View.GONE);
        final View secondaryContent = splitView.secondaryContent;
        final View primaryContent = splitView.primaryContent;
        final ViewGroup.LayoutParams primaryParams = primaryContent.getLayoutParams();
        final ViewGroup.LayoutParams secondaryParams = secondaryContent.getLayoutParams();
        // The split axis decides which dimension changes: the primary panel shrinks to 1 px along
        // that axis and the secondary panel fills the parent.
        if (splitView.getOrientation() == LinearLayout.VERTICAL) {
            primaryParams.height = 1;
            secondaryParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            primaryParams.width = 1;
            secondaryParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The params are set again so the changed sizes take effect in the next layout pass.
        primaryContent.setLayoutParams(primaryParams);
        secondaryContent.setLayoutParams(secondaryParams);
    }

    @Override public final void onModeChanged(final int layoutMode) {
        // Values above 50 get a 1.5x cap using integer division, so 80 gives 120 and 81 gives 121;
        // anything 50 or below gets a fixed 100.
        splitView.maxHeight = (layoutMode > 50) ? layoutMode+layoutMode/2 : 100;
    }

    @Override public final void onStateChanged(final int state) {
        // The new state is stored as the splitter position, and updateSplitter applies it to the
        // layout.
        splitView.splitterPosition = state;
        splitView.updateSplitter();
    }

}
