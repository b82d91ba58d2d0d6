package com.lorrevex.aisteps.ui.blog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

/**
 * Row of the sync settings screen for one social network. It shows whether the network is
 * connected: the row is activated (for state drawables) and its state text says so.
 */
public class SocialNetworkLayout extends LinearLayout
{
    public SocialNetworkLayout(Context context)
    {
        super(context);
    }

    public SocialNetworkLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setConnected(boolean connected)
    {
        setActivated(connected);
        TextView stateView = (TextView) findViewById(R.id.soc_sync_state);
        if (stateView != null)
        {
            stateView.setText(connected ? R.string.sync_connected : R.string.sync_not_connected);
        }
    }
}
