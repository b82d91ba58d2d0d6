/*
 * Base fragment for the active call screen. It locates the video containers, starts the call timer
 * and attaches the remote and local video previews of the calling activity's current session. In
 * onViewCreated, setupViews runs and a display-name lookup for any previous call starts;
 * HoldStatusCallback then writes the on-hold line. onResume attaches and starts the local producer
 * preview, then the remote consumer preview, and it does this only while video sending is enabled.
 * Subclasses supply the layout setup, the mute visuals and the local preview policy.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

import roboguice.inject.InjectView;

public abstract class InCallFragment extends AbstractHoldCallFragment implements RemoteDisplayNameView{

    private static final String TAG4 = InCallFragment.class.getSimpleName();

	/**
	 * Call timer showing the length of the active call
	 */
	@InjectView(R.id.calling_time)
	public Chronometer callTimer;

	/**
	 * Surface view showing the local preview
	 */
	protected SurfaceView localVideoView;

	/**
	 * Surface view showing the remote preview
	 */
	public SurfaceView remoteVideoView;


	/**
	 * Local mic state flipped by toggleMute. It starts false.
	 */
	public boolean muted = false;
	
	@Inject
	protected CallSessionRegistry callManager;

	/**
	 * HoldStatusCallback writes the on-hold text here.
	 */
	@InjectView(R.id.second_call_textview) protected TextView secondCallText;
	
	/**
	 * Both containers are looked up in setupViews and stay null until it has run.
	 */
	protected FrameLayout remoteVideoContainer;

	protected FrameLayout localVideoContainer;
	
	@Inject protected DisplayNameService displayNameService;

    /**
     * Needs getView() to be non-null, which is why it runs from onViewCreated. The containers are
     * found first, then initLayout, the timer and the remote name fallback run.
     */
    private void setupViews() {
    	
    	remoteVideoContainer = (FrameLayout)getView().findViewById(R.id.view_call_incall_video_FrameLayout_remote_video);
    	localVideoContainer = (FrameLayout)getView().findViewById(R.id.view_call_incall_video_FrameLayout_local_video);
    	
    	initLayout();
    	
        setupCallTimer();
        
        showRemoteNameFallback();
    }

	public abstract void initLayout();

    /**
     * Sets up and starts the remote video preview
     */
    public void showVideo(ActiveCall session) {

    	// The remote preview view is created and added to its container only once, while
    	// remoteVideoView is null. The consumer preview is started on every call, so calling this
    	// again restarts the feed without adding a second view.
    	AppLog.log("showVideo callSession = " +session);

      	if (getSipActiveCallService() != null && session != null) {

            AppLog.info(TAG4, "setupRemoteVideo");
			// set up remote video if it isn't shown already

			if (remoteVideoView == null) {
				remoteVideoView = session.getVideoConsumerPreview(getSipActiveCallService());
				if (remoteVideoView != null) {	      			
                    if (remoteVideoContainer != null) {
              		  remoteVideoContainer.addView(remoteVideoView);
              	  	}
				} else {
                    AppLog.debug(TAG4, "Remote Preview null");
				}

			}
		  
			// Starts up the video feed - Video must already be set up

			if (remoteVideoView != null) {
                AppLog.info(TAG4, "startVideoConsumerPreview");
				session.startVideoConsumerPreview(remoteVideoView);
      	  	}
      	}
    }

	public abstract void applyMute(boolean mute);

    /**
     * Toggles mic mute
     */
	public final void toggleMute() {

		// muted flips before the service call, so if the call throws, the flag keeps its new
		// value, applyMute is skipped and only a log entry is made.
		try {
			muted = !muted;
      	  	getSipActiveCallService().setMicrophoneMuted(muted);
      	  	applyMute(muted);

        } catch (Exception e) {
            AppLog.error(TAG4, "mute sound", e);
        }
	}

    /**
     * Sets up the call timer on call screen
     */
    public void setupCallTimer() {
    	    	
    	// A start time of 0 or less is replaced with the current elapsedRealtime, so the timer
    	// starts from 00:00. A missing session leaves the timer stopped.
    	final CallingActivity inCallActivity = (CallingActivity) getActivity();
    	final ActiveCall session = inCallActivity.isSipIdNumeric();
    	if (session != null) {

            long startTime = session.getCallConnectionStartTime();

    		if (startTime <= 0) {
                startTime = SystemClock.elapsedRealtime();
            }

            AppLog.debug(TAG4, "setupCallTimer " + startTime);
            callTimer.setBase(startTime);
            callTimer.start();
    	}
    }

    /**
     * Always true for every in-call fragment.
     */
    @Override
	protected final boolean isSecondCallViewEnabled(){
		return true;
	}
	
	/**
	 * Reports false when the calling activity has no current session.
	 */
	public final boolean isVideoEnabled() {
		
		boolean enabled = false;
		
    	final CallingActivity inCallActivity = (CallingActivity) getActivity();
    	final ActiveCall session = inCallActivity.isSipIdNumeric();

    	if (session != null) {
    		enabled = session.isVideoSendingEnabled();
    	}

    	return enabled;
	}
	
	public abstract boolean isLocalPreviewEnabled();
	
	/**
	 * Runs only while video is being sent. The first time, the local preview is created and added
	 * to its container. After that, the existing preview is moved from its current ViewGroup
	 * parent into the container, and a preview with no parent is not added again. The container is
	 * hidden when sending is off. The producer preview starts, and showVideo then handles the
	 * remote side.
	 */
	@Override
    public void onResume() {
		
		super.onResume();
    	
		AppLog.debug(TAG4, "onResume isVideoSendingEnabled() = " + isVideoEnabled());
		final boolean isVideoSendingEnabled = isVideoEnabled();
		if (isVideoSendingEnabled) {
            AppLog.info(TAG4, "showVideo");
			 final CallingActivity activity = (CallingActivity) getActivity();
			 final ActiveCall session = activity.isSipIdNumeric();
			 
	    	if (session != null) {
	              
	                AppLog.info(TAG4, "setupLocalVideo");
	                
                 final boolean videoSendingEnabled = ((CallingActivity) getActivity()).isSipIdNumeric().isVideoSendingEnabled();
                 AppLog.debug(TAG4, "setupLocalVideo(" + videoSendingEnabled + ") callSession = "
                         +session +" isLocalVideoPreviewEnabled() = "+isLocalPreviewEnabled());

                 if (videoSendingEnabled) {
                     // set up local video if not being shown already

                     if (localVideoView == null) {
                         localVideoView = session.getVideoProducerPreview(getSipActiveCallService());

                         if (localVideoView != null) {

                        	 final ViewParent viewParent = localVideoView.getParent();
                        	 AppLog.debug(TAG4, "localPreview = " +localVideoView +" viewParent = "
                        			 +viewParent);
                              localVideoContainer.addView(localVideoView);

                         }
                         else {
                             AppLog.debug(TAG4, "Local preview null");
                         }

                     }
                     else {
                    	 final ViewParent viewParent = localVideoView.getParent();
                    	 if (viewParent != null && (viewParent instanceof ViewGroup)) {
                    		 AppLog.debug(TAG4, "viewParent is a view group");
                    		 ((ViewGroup) viewParent).removeView(localVideoView);
                    		 localVideoContainer.addView(localVideoView);  
                    	 }
                    	
                     }
                 }
                 else {
                     AppLog.debug(TAG4, "video not being sent");
                 }

                 // Controls local video container visibility

                 localVideoContainer.setVisibility(videoSendingEnabled ? View.VISIBLE : View.GONE);

                 // Starts up preview for producer
                 AppLog.debug(TAG4, "localPreview before start video = " +localVideoView);
                 if (localVideoView != null) {
                      session.startVideoProducerPreview(localVideoView);
                 }
			}

	        showVideo(session);
        }
	}
	/**
	 * Both branches of the video check call setupViews. A previous call session causes an
	 * asynchronous display-name lookup, and its result fills secondCallText through
	 * HoldStatusCallback.
	 */
	@Override
	public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
		
		AppLog.info(TAG4, "onViewCreated videoEnabled = " +isVideoEnabled());

        AppLog.info(TAG4, "showInCallUI");
		if (!isVideoEnabled()) {
            setupViews();
		
		} else {
            AppLog.debug(TAG4, "changeToVideoInCallUI");
			setupViews();
			
		}
		
		 final CallingActivity activity = (CallingActivity) getActivity();
		 final ActiveCall previousCallSession = activity.getPreviousCallSession();
		 
		if (previousCallSession != null) {
			
			Resources resources = getResources();
			// Updates text view
			displayNameService.getDisplayNameFallbackToRest(previousCallSession.getRemoteSipId(),
					new HoldStatusCallback(this, resources));
		}
	}

}
