/*
 * A VideoView that, from every constructor, attaches a MediaController for playback controls and
 * listeners that log errors, preparation and completion.
 */
package com.lorrevex.aisteps.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import unnamed.AppLog;

public class VideoPlayerView extends VideoView {
    static final String TAG = VideoPlayerView.class.getName();

    public VideoPlayerView(Context context) {
        super(context);
        setupListeners();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }

    private void setupListeners() {
        MediaController mediaController = new MediaController(getContext());

        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppLog.debug(TAG, "onError what = " + what + " extra = " + extra);
                // Returning false leaves error handling to VideoView, which then informs the user
                // itself.
                return false;
            }
        });

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AppLog.debug(TAG, "onPrepared");
                // Once prepared, moves playback to the 1 ms position without starting it.
                mp.seekTo(1);
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AppLog.debug(TAG, "onCompletion");

            }
        });
        // Attaching the controller gives the view play, pause and seek controls when it is
        // touched.
        setMediaController(mediaController);
    }

}
