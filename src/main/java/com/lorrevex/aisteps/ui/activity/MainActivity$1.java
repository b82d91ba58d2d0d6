package com.lorrevex.aisteps.ui.activity;

import unnamed.AppLog;
import unnamed.SessionEventListener;

public final class MainActivity$1 implements SessionEventListener {
	
	MainActivity$1(MainActivity activity) {
					this.activity = activity;
				}

	final MainActivity	activity;

	@Override
	public final void onStart() {
	}
	
    /**
     * A count of 0 hides the badge. Any other count shows it as text, so 3 shows "3". recentBadge
     * must already exist from buildTabs.
     */
    @Override
	public final void onConnected(long recentEventCount) {
    	AppLog.debug(MainActivity.TAG, "onReceive newRecentEventCount = " + recentEventCount);
		if(recentEventCount == 0) {
			activity.recentBadge.hide();
		} else {
			activity.recentBadge.setText(String.valueOf(recentEventCount));
	    	if (!activity.recentBadge.isShown()) {
	    		activity.recentBadge.show();
	    	}  				
		}
    }
	
	@Override
	public final void onRinging(long id) {
	}
	
	@Override
	public final void onEnded(long id) {
	}
	
	@Override
	public final void onFailed(long id) {
	}
}
