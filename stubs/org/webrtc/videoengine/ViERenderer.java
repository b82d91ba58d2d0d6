// Stand-in for the old WebRTC video engine's ViERenderer (shipped with the SIP library), which no
// registry serves. Written from the app's calls: it hands out plain views for the video windows.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	/** View for the remote video. */
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}

	/** View for the local camera preview. */
	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}
}
