/*
 * Hosts the recents tab and keeps its RecentsPagerController in step with two event sources: a
 * session listener on the application's RecentEventRouterReceiver and a broadcast receiver for
 * account-switch and badge-refresh actions. The controller is only built in onViewCreated, so
 * every callback that can fire earlier checks it for null. Both registrations are made in onCreate
 * and undone in onDestroy. When the tab becomes visible, setMenuVisibility reloads badge counts,
 * clears the current page's badge and reloads the chats list.
 */
package com.lorrevex.aisteps.ui.recents;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.receiver.RecentEventRouterReceiver;

import unnamed.AccountSwitchListener;
import unnamed.AppLog;
import unnamed.BaseValueFragment;
import unnamed.RecentsPagerController;
import unnamed.SessionEventListener;

public class RecentEventFragment extends BaseValueFragment implements AccountSwitchListener
{

	/**
	 * Null until onViewCreated runs; RecentEventFragmentReceiver reads this field directly through
	 * package access.
	 */
	RecentsPagerController recentEventTabMenu;
	static final String TAG = RecentEventFragment.class.getName();
	/**
	 * Last value passed to setMenuVisibility; the session listener clears the current page's badge
	 * only while this is true.
	 */
	boolean menuVisible = false;
	private RecentEventFragmentReceiver receiver;

	private AiStepsApplication getApplicationInstance()
	{
		// Needs the fragment to be attached, since getActivity() is dereferenced without a check.
		return (AiStepsApplication) getActivity().getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The router can be null on the application, so the listener is added only when it exists;
		// onDestroy repeats the same lookup to remove it.
		RecentEventRouterReceiver RecentEventRouterReceiver = getApplicationInstance().recentEventRouterReceiver;
		if (  RecentEventRouterReceiver !=  null)
		{
			 RecentEventRouterReceiver.addListener(recentEventListener);
		}

		this.receiver = new RecentEventFragmentReceiver(this);

		// Register receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SWITCHED_BETWEEN_PRO_STD_ACCOUNT");
		intentFilter.addAction("ACTION_REFRESH_BADGES");
		// Registered on the activity, so onDestroy must unregister it from that same activity.
		getActivity().registerReceiver(this.receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A null parent means the root's layout_ attributes are not resolved against the
		// container.
		return inflater.inflate(R.layout.recentevent_list, null);
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// An unregister failure is logged instead of thrown, so the listener removal and
			// super.onDestroy still run.
			getActivity().unregisterReceiver(this.receiver);
		}
		catch (Exception e)
		{
			AppLog.error(TAG, "could not unregister receiver", e);
		}

		RecentEventRouterReceiver RecentEventRouterReceiver = getApplicationInstance().recentEventRouterReceiver;
		if (  RecentEventRouterReceiver !=  null)
		{
            RecentEventRouterReceiver.removeListener(recentEventListener);
		}

		super.onDestroy();
	}

	@Override
	public final boolean isBalanceShown()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AppLog.debug(TAG, "onResume");
		
		// No null check here: this relies on onViewCreated, which the fragment lifecycle runs
		// before onResume, having built the controller.
		recentEventTabMenu.loadBadgeCounts();
	}

	@Override
	public final int getMinValue()
	{
		// This value hook returns a drawable resource id, not a numeric value.
		return R.drawable.recent;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		AppLog.debug(TAG, "onViewCreated ");
		recentEventTabMenu = new RecentsPagerController(this);

	}

	@Override
	public void setMenuVisibility(boolean visible)
	{

		super.setMenuVisibility(visible);

		AppLog.debug(TAG, "setMenuVisibility visible = " + visible);

		menuVisible = visible;

		// Can be called before the fragment is attached or before its view exists, so both are
		// checked before using the controller.
		if (menuVisible && getActivity() != null && recentEventTabMenu != null)
		{
			recentEventTabMenu.loadBadgeCounts();
			recentEventTabMenu.clearBadgeForCurrentPage();
			recentEventTabMenu.reloadChatsAdapter();
			
		}
	}

	@Override
	public final int getMaxValue()
	{
		// Returns a string resource id through the value hook.
		return R.string.tab_recents;
	}

	private final SessionEventListener recentEventListener = new SessionEventListener() {


		private void refreshTabMenuIfVisible(long recentEventCount)
		{
			// The badge is cleared only for a positive count while the tab is visible; for
			// example, a count of 3 on the visible tab clears it, while a count of 0 does nothing.
			if (recentEventCount > 0 && menuVisible && recentEventTabMenu != null)
			{
				recentEventTabMenu.clearBadgeForCurrentPage();
			}
		}

		@Override
		public void onStart() {
			if (recentEventTabMenu !=  null)
			{
				// A start event reloads all three adapters at once.
				recentEventTabMenu.reloadCallsAdapter();
				recentEventTabMenu.reloadChatsAdapter();
				recentEventTabMenu.reloadInvitesAdapter();
			}
		}

		@Override
		public void onConnected(long activieCallCount) {
			AppLog.debug(TAG, "onNewRecentEventCountRefreshed recentEventCount " + activieCallCount);
		}

		@Override
		public void onRinging(long ringingCallCount) {
			AppLog.debug(TAG, "onNewRecentChatEventCountRefreshed recentChatEventCount = " + ringingCallCount +
					" recentEventTabMenu = " + recentEventTabMenu);

			if (recentEventTabMenu !=  null)
			{
				recentEventTabMenu.reloadChatsAdapter();
				refreshTabMenuIfVisible(ringingCallCount);
			}
		}

		@Override
		public void onEnded(long endedCallCount) {
			AppLog.debug(TAG, "onNewRecentCallEventCountRefreshed ");

			if (recentEventTabMenu != null)
			{
				recentEventTabMenu.reloadCallsAdapter();
				refreshTabMenuIfVisible(endedCallCount);
			}
		}

		@Override
		public void onFailed(long failedCallCount) {
			AppLog.debug(TAG, "onNewRecentContactEventCountRefreshed ");
			if (recentEventTabMenu !=  null)
			{
				recentEventTabMenu.reloadInvitesAdapter();
				refreshTabMenuIfVisible(failedCallCount);
			}
		}
	};

	@Override
	public final void onAccountSwitched(boolean isProAccount)
	{
		AppLog.debug(TAG, "onVisibilityChanged visible = " + isProAccount);
	}
}
