/*
 * Turns two broadcast actions into calls on the owning fragment's pager controller. On an account
 * switch it rebuilds the pager, clears the calls, chat and contacts badges, broadcasts a full
 * recents refresh, and then reloads all three adapters. A badge-refresh action only reloads badge
 * counts.
 */
package com.lorrevex.aisteps.ui.recents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecentEventFragmentReceiver extends BroadcastReceiver
{
	final RecentEventFragment fragment;
	
	public RecentEventFragmentReceiver(RecentEventFragment fragment)
	{
		this.fragment = fragment;
	};
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Intents without an action are ignored.
		if (action == null)
		{
			return;
		}
		
		if (action.equals("ACTION_SWITCHED_BETWEEN_PRO_STD_ACCOUNT"))
		{
			if (this.fragment.recentEventTabMenu != null){
				this.fragment.recentEventTabMenu.setupPager();
				this.fragment.recentEventTabMenu.clearCallsBadge();
				// The chat badge is cleared through a broadcast rather than a direct call.
				this.fragment.recentEventTabMenu.fragment.getActivity().sendBroadcast(new Intent("ACTION_CLEAR_NEW_CHAT_COUNT"));
				this.fragment.recentEventTabMenu.clearContactsBadge();
			}
			
			// Sent even when the controller is null, so other listeners still refresh.
			context.sendBroadcast(new Intent("ACTION_REFRESH_ALL_RECENTS"));


			if (fragment.recentEventTabMenu != null){
				fragment.recentEventTabMenu.reloadCallsAdapter();
				fragment.recentEventTabMenu.reloadChatsAdapter();
				fragment.recentEventTabMenu.reloadInvitesAdapter();
			}
		}
		else if (action.equals("ACTION_REFRESH_BADGES"))
		{
			if (this.fragment.recentEventTabMenu != null)
				this.fragment.recentEventTabMenu.loadBadgeCounts();
		};
	}
	
}
