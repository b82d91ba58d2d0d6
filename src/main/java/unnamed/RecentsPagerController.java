/*
 * Drives a recents screen inside a host fragment: three tab buttons with unread badges above a
 * ViewPager of list pages for calls, chats and, for non-pro users, invites. Construction injects
 * dependencies, then builds badges, adapters, pages and tab click handlers against the fragment's
 * existing view. Each list page reports taps to onItemClick, which dispatches by event type to the
 * dialpad, a conference call, contact details, a chat or a contact confirmation. Badge counts and
 * chat rows load on background tasks; call and invite rows load synchronously from the database.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.recents.RecentContactEvent;
import com.lorrevex.aisteps.recents.RecentEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.ui.contacts.ContactConfirmActivity;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsActivity;
import com.lorrevex.aisteps.user.UserService;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;

public class RecentsPagerController implements OnRecentItemClickListener {

	private final static String TAG = RecentsPagerController.class.getName();

	/**
	 * Indices into tabButtons that also match the page order built by setupPager, so each tab
	 * click selects its own page.
	 */
	private final int TAB_CALLS = 0;
	private final int TAB_CHATS = 1;
	private final int TAB_INVITES = 2;
	@Inject
	private UserService userService;
	@Inject
	private UserInfoWebService userInfoWebService;
	@Inject
	private ContactsWebService contactsWebService;
	@Inject
	private SipCallMaker sipCallMaker;
	@Inject
	private ConferenceService conferenceService;
	@Inject
	private EventConferenceSipService eventConferenceSipService;
	@Inject
	RecentsService recentsService;
	private RecentCommunicationAdapter<RecentCallEvent, AccumulatedRecentEvent<RecentCallEvent>> callsAdapter;
	RecentCommunicationAdapter<RecentChatEvent, AccumulatedRecentChatEvent> chatsAdapter;
	private RecentEventAdapter<RecentContactEvent, RecentContactEvent> invitesAdapter;

	ViewPager pager;
	private UnderlinePageIndicator pageIndicator;
	private RecentsPagerAdapter pagerAdapter;
	/**
	 * Page order is calls, chats, then invites for non-pro users only; RecentsPagerAdapter reads
	 * this list directly.
	 */
	protected List<RecentListFragment> fragments;
	private View[] tabButtons = new TextView[3];

	BadgeView callsBadge;
	BadgeView chatsBadge;
	BadgeView invitesBadge;
	public RoboFragment fragment;

	/**
	 * Injects nothing and builds no views, so every field stays null.
	 */
	public RecentsPagerController() {
	}

	/**
	 * Must run after the fragment's view exists, because initViews reads fragment.getView().
	 * Injection comes first since initViews already uses userService and recentsService.
	 */
	public RecentsPagerController(RoboFragment fragment) {
		RoboGuice.injectMembers(fragment.getActivity(), this);
		this.fragment = fragment;
		initViews();
	}

	private View findView(int buttonId) {
		View view = fragment.getView().findViewById(buttonId);
		return view;
	}

	/**
	 * A title counts as highlighted only when drawn in recents_dark_red; then the event is marked
	 * not new and the title turns black. Rows without a calllog_item_title TextView, or in another
	 * colour, are left alone.
	 */
	private void clearNewHighlight(RecentEvent recentEvent, View view) {
		View missedCallTitleView = view.findViewById(R.id.calllog_item_title);
		Resources resources = fragment.getResources();

		if (missedCallTitleView != null && missedCallTitleView instanceof TextView && ((TextView) missedCallTitleView).getCurrentTextColor() == resources.getColor(R.color.recents_dark_red)) {
			recentEvent.setNew(false);
			((TextView) missedCallTitleView).setTextColor(resources.getColor(android.R.color.black));
		}
	}

	private void initViews() {
		View view = fragment.getView();
		findView(R.id.recents_calls_btn);
		tabButtons[TAB_CALLS] = view.findViewById(R.id.recents_calls_btn);
		tabButtons[TAB_CHATS] = view.findViewById(R.id.recents_chats_btn);
		tabButtons[TAB_INVITES] = view.findViewById(R.id.recents_invites_btn);

		// The badges attach to the tab buttons, so the buttons must be found before
		// loadBadgeCounts sets badge text.
		callsBadge = new BadgeView(fragment.getActivity(), tabButtons[TAB_CALLS]);
		chatsBadge = new BadgeView(fragment.getActivity(), tabButtons[TAB_CHATS]);
		invitesBadge = new BadgeView(fragment.getActivity(), tabButtons[TAB_INVITES]);
		loadBadgeCounts();
		// setupPager creates pager, which the tab listeners and clearBadgeForCurrentPage
		// dereference, so it must run before them.
		setupPager();

		for (int currentTabHeaderButtonIndex = 0; currentTabHeaderButtonIndex < tabButtons.length; currentTabHeaderButtonIndex++) {
			// Copied into a final local so the anonymous listener can capture it; false switches
			// pages without the scroll animation.
			final int finalIndex = currentTabHeaderButtonIndex;
			tabButtons[currentTabHeaderButtonIndex].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(finalIndex, false);
				}
			});
		}

		// On a fresh pager the current page is 0, so this clears the calls badge.
		clearBadgeForCurrentPage();
	}

	/**
	 * Starts three independent AsyncTasks, one per badge. Each counts in the background, then on
	 * the UI thread shows its badge with that count or hides it. The visibility test asks
	 * recentsService again on the UI thread, while the text uses the background result; for
	 * example a count of 3 shows "3", and 0 hides the badge.
	 */
	public void loadBadgeCounts() {
		new AsyncTask<Void, Integer, Long>() {
			protected Long doInBackground(Void... urls) {
				return recentsService.getNewRecentCallEventCount();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				if (recentsService.getNewRecentCallEventCount() > 0) {
					callsBadge.setText(result.toString());
					callsBadge.show();
				} else {
					callsBadge.hide();
				}
			}
		}.execute();

		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				return recentsService.getNewRecentChatEventCount();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				if (recentsService.getNewRecentChatEventCount() > 0) {
					chatsBadge.setText(String.valueOf(result));
					chatsBadge.show();
				} else {
					chatsBadge.hide();
				}
			}
		}.execute();

		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				return recentsService.getNewRecentContactEventCount();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				if (recentsService.getNewRecentContactEventCount() > 0) {
					invitesBadge.setText(String.valueOf(result));
					invitesBadge.show();
				} else {
					invitesBadge.hide();
				}
			}
		}.execute();
	}

	/**
	 * Position indexes the list of the page currently shown, so the item is read from that page's
	 * adapter; every adapter item must be a RecentEventItem for the cast to hold.
	 */
	@Override
	public void onItemClick(int position, View clickedView) {
		RecentListFragment listFragment = fragments.get(pager.getCurrentItem());
		RecentEventItem<? extends RecentEvent> adapterItem = (RecentEventItem<? extends RecentEvent>) listFragment.getListAdapter().getItem(position);
		RecentEvent recentEvent = adapterItem.getRecentEvent();
		if (recentEvent instanceof RecentCallEvent) {
			AppLog.debug(TAG, "recentItemClick recentEvent = " + recentEvent);
			final RecentCallEvent recentCallEvent = (RecentCallEvent) recentEvent;
			// Only successful calls lose their highlight here; other calls keep their highlighted
			// title.
			if (((RecentCallEvent) recentEvent).isSuccessful()) {
				clearNewHighlight(recentEvent, clickedView);
			}
			final String sipId = recentEvent.getSipId();
			// Asks receivers to reset the new-call count, attaching this row's SIP id.
			final Intent intent = new Intent("ACTION_CLEAR_NEW_CALL_COUNT");
			intent.putExtra("EXTRA_REMOTE_SIP_ID", sipId);
			fragment.getActivity().sendBroadcast(intent);

			// A NumberFormatException thrown anywhere in this block, by PhoneNumber or later,
			// moves handling to the conference or contact path in the catch.
			try {
				PhoneNumber phoneNumber = new PhoneNumber(recentCallEvent.getSipId());
				// The host activity must be MainActivity; any other activity fails this cast.
				MainActivity activity = (MainActivity) fragment.getActivity();
				activity.showDialpadTab();
				// Reads the page now current in MainActivity's pager; the number is filled in only
				// when that page is a DialpadFragment with a non-null phone number field.
				Fragment item = activity.pagerAdapter.getItem(activity.pagerAdapter.currentPosition);
				if (item instanceof DialpadFragment) {
					DialpadFragment dialpadFragment = (DialpadFragment) item;
					if (dialpadFragment.phoneNumberField != null) {
						dialpadFragment.phoneNumberField.setText(CommonUtils.normalizePhoneNumber(phoneNumber.toString()));
					}
				}
			} catch (NumberFormatException e) {
				if (recentCallEvent.isConference()) {
					Conference conference = conferenceService.getConference(recentCallEvent.getSipId()/*conferenceId*/);
					// Pro users redial only conferences they own, as a video or an audio event
					// call; an unknown conference or one they do not own does nothing.
					if (userService.isProSelected()) {
						if (conference != null && conference.isOwner()) {
							if (conference.isVideoConference()) {
								sipCallMaker.makeOutgoingProEventVideoCall(recentCallEvent.getSipId(), conference.getEventId());
							} else {
								sipCallMaker.makeOutgoingConferenceEventCall(recentCallEvent.getSipId(), conference.getEventId());
							}
						}
					} else {
						// Non-pro users with a known event id regenerate the event conference
						// instead of calling; otherwise, including an unknown conference, a plain
						// conference call goes to the SIP id.
						if (conference != null) {
							String eventId = conference.getEventId();
							if (eventId != null) {
								eventConferenceSipService.downloadThisEventAndGenerateEventConference(eventId);
								return;
							}
						}
						sipCallMaker.makeOutgoingConferenceCall(recentCallEvent.getSipId());
					}
				} else {
					// A non-conference id is treated as a contact: its user info is fetched and,
					// when non-null, shown in ContactDetailsActivity; the spinner is turned off on
					// both success and error.
					fragment.getActivity().setProgressBarIndeterminateVisibility(true);
					userInfoWebService.getUserInfoForContact(recentCallEvent.getSipId(), new Response.Listener<UserInfo>() {

						@Override
						public void onResponse(UserInfo userInfo) {
							fragment.getActivity().setProgressBarIndeterminateVisibility(false);
							if (userInfo != null) {
								Intent intent = new Intent(fragment.getActivity(), ContactDetailsActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("EXTRA_USER_INFO", userInfo);
								fragment.getActivity().startActivity(intent);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							fragment.getActivity().setProgressBarIndeterminateVisibility(false);
							new ErrorToastListener().onErrorResponse(error);
						}
					});
				}
			}
		} else if (recentEvent instanceof RecentChatEvent) {
			RecentChatEvent recentChatEvent = (RecentChatEvent) recentEvent;
			Intent chatScreenIntent = new Intent(fragment.getActivity(), ChatActivity.class);
			chatScreenIntent.putExtra("EXTRA_REMOTE_SIP_ID", recentChatEvent.getSipId());
			fragment.getActivity().startActivity(chatScreenIntent);

			// Chat rows are always unhighlighted, unlike call rows, and the new-chat count is
			// reset for this SIP id.
			clearNewHighlight(recentEvent, clickedView);
			final String sipId = recentEvent.getSipId();
			final Intent intent = new Intent("ACTION_CLEAR_NEW_CHAT_COUNT");
			intent.putExtra("EXTRA_REMOTE_SIP_ID", sipId);
			fragment.getActivity().sendBroadcast(intent);
		} else if (recentEvent instanceof RecentContactEvent) {
			RecentContactEvent recentContactEvent = (RecentContactEvent) recentEvent;
			Intent chatScreenIntent = new Intent(fragment.getActivity(), ContactConfirmActivity.class);
			chatScreenIntent.putExtra("contactSip", recentContactEvent.getSipId());
			fragment.getActivity().startActivity(chatScreenIntent);
		}
	}

	/**
	 * Creates new adapters and list fragments on every call, and fills the invites adapter even
	 * when the invites page is not added.
	 */
	public void setupPager() {
		this.chatsAdapter = new RecentCommunicationAdapter<RecentChatEvent, AccumulatedRecentChatEvent>(fragment.getActivity());
		this.callsAdapter = new RecentCommunicationAdapter<RecentCallEvent, AccumulatedRecentEvent<RecentCallEvent>>(fragment.getActivity());

		this.invitesAdapter = new RecentEventAdapter<RecentContactEvent, RecentContactEvent>(fragment.getActivity());

		// Reload all three every time
		reloadChatsAdapter();
		reloadCallsAdapter();
		reloadInvitesAdapter();

		// Calls become page 0 and chats page 1, matching TAB_CALLS and TAB_CHATS.
		fragments = new ArrayList<RecentListFragment>();
		RecentListFragment callLogFragment = new RecentListFragment();
		callLogFragment.adapter = callsAdapter;
		callLogFragment.listener = this;
		fragments.add(callLogFragment);
		RecentListFragment alphaFragment = new RecentListFragment();
		alphaFragment.adapter = chatsAdapter;
		alphaFragment.listener = this;
		fragments.add(alphaFragment);

		// The pager adapter reads fragments through this controller on each call, so the invites
		// page added below is seen after notifyDataSetChanged.
		pagerAdapter = new RecentsPagerAdapter(this, fragment.getActivity().getSupportFragmentManager());

		pager = (ViewPager) findView(R.id.recentPager);
		pager.setAdapter(pagerAdapter);

		pageIndicator = (UnderlinePageIndicator) findView(R.id.indicator);
		pageIndicator.setFades(false);
		pageIndicator.setViewPager(pager);
		// Selecting a page clears that page's badge; scroll callbacks are ignored.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageIndex) {
				clearBadgeForCurrentPage();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		/* Pro user disable this functionality */
		if (userService.isProSelected()) {
			// Pro users get two pages, calls and chats; the invites tab and its divider are hidden
			// and the pro colours and background are applied.
			findView(R.id.recents_invites_layout).setVisibility(View.GONE);
			findView(R.id.mid_devider_right).setVisibility(View.GONE);
			pagerAdapter.notifyDataSetChanged();
			pageIndicator.setSelectedColor(Color.parseColor("#FF2400"));
			pageIndicator.setBackgroundColor(fragment.getResources().getColor(R.color.recent_deselected_pro));
			findView(R.id.wrapper).setBackgroundResource(R.drawable.recents_selected_pro);
		} else {
			findView(R.id.recents_invites_layout).setVisibility(View.VISIBLE);
			findView(R.id.mid_devider_right).setVisibility(View.VISIBLE);

			// The invites page becomes index 2, matching TAB_INVITES, and notifyDataSetChanged
			// lets the already attached pager see three pages.
			RecentListFragment contactFragment = new RecentListFragment();
			contactFragment.adapter = invitesAdapter;
			contactFragment.listener = this;
			fragments.add(contactFragment);

			pagerAdapter.notifyDataSetChanged();

			pageIndicator.setSelectedColor(Color.parseColor("#45c3f3"));
			pageIndicator.setBackgroundColor(fragment.getResources().getColor(R.color.recent_deselected));
			findView(R.id.wrapper).setBackgroundResource(R.drawable.recents_selected);
		}
	}

	/**
	 * Runs the DAO query on the calling thread. The adapter is cleared first, so a SQLException
	 * leaves it empty and without a change notification.
	 */
	public void reloadCallsAdapter() {
		try {
			callsAdapter.clear();
			List<RecentCallEvent> recentCalls = recentsService.dbHelper.getRecentCallDao().findRecentCallEvents();

			// The adapter itself is handed to recentsService, which is where the calls reach it;
			// this method adds no rows directly.
			recentsService.accumulateRecentEvents(callsAdapter, recentCalls);
			callsAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			AppLog.error(TAG, "reloadCallsAdapter", e);
		}
	}

	/**
	 * Loads invites on the calling thread and adds them ungrouped, in query order; on SQLException
	 * the cleared adapter stays empty and is not notified.
	 */
	public void reloadInvitesAdapter() {
		try {
			invitesAdapter.clear();
			List<RecentContactEvent> recentContactEvents = recentsService.dbHelper.getRecentContactDao().findRecentContactEvents();

			invitesAdapter.addItems(recentContactEvents);
			invitesAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			AppLog.error(TAG, "reloadInvitesAdapter", e);
		}
	}

	/**
	 * Clears the chat list at once on the calling thread, then queries and groups chats in the
	 * background and adds them on the UI thread, so the list is empty until the task finishes.
	 */
	public void reloadChatsAdapter() {
		this.chatsAdapter.clear();
		new AsyncTask<Void, Void, List<AccumulatedRecentChatEvent>>() {
			@Override
			protected List<AccumulatedRecentChatEvent> doInBackground(Void... voids) {
				return loadChatEvents();
			}

			@Override
			protected void onPostExecute(List<AccumulatedRecentChatEvent> accumulatedRecentChatEvents) {
				super.onPostExecute(accumulatedRecentChatEvents);
				AppLog.debug(TAG, "RecentEventFragment reloadChatsAdapter onPostExecute accumulatedRecentChatEvents = " + accumulatedRecentChatEvents);
				// A null result from a failed query, or an empty list, adds nothing, but the
				// adapter is still notified so the cleared list is redrawn.
				if (accumulatedRecentChatEvents != null && accumulatedRecentChatEvents.size() > 0) {
					chatsAdapter.addItems(accumulatedRecentChatEvents);
				}
				chatsAdapter.notifyDataSetChanged();
			}

			// Wraps each chat event and merges it into the first earlier record that
			// AccumulatedRecentChatEvent.equals matches, keeping first-appearance order. Example:
			// events e1, e2, e3 whose wrapper for e3 equals e1's give two records, e1's record
			// extended by e3, then e2's.
			private List<AccumulatedRecentChatEvent> loadChatEvents() {
				AppLog.debug(TAG, "RecentEventFragment reloadChatsAdapter onPostExecute ");
				List<AccumulatedRecentChatEvent> accumulatedRecentEvents = null;
				try {
					List<RecentChatEvent> recentChats = recentsService.dbHelper.getRecentChatDao().findRecentChatEvents();
					accumulatedRecentEvents = new ArrayList<AccumulatedRecentChatEvent>();
					for (RecentChatEvent recentChatEvent : recentChats) {
						AccumulatedRecentChatEvent newAccumulatedRecentEventRecord = new AccumulatedRecentChatEvent(recentChatEvent);
						AppLog.debug(RecentsService.logTag, "accumulateRecentChatEvents accumulatedRecentEvents.contains(newAccumulatedRecentEventRecord) = " + accumulatedRecentEvents.contains(newAccumulatedRecentEventRecord) + " sipId =  "
								+ newAccumulatedRecentEventRecord.getSipId() + " new = " + ((RecentChatEvent) newAccumulatedRecentEventRecord.getLatestEvent()).isNew());
						if (accumulatedRecentEvents.contains(newAccumulatedRecentEventRecord)) {
							int index = accumulatedRecentEvents.indexOf(newAccumulatedRecentEventRecord);
							// Add this event to FIRST instance we find of this user
							AccumulatedRecentChatEvent foundAccumulatedRecentEvent = accumulatedRecentEvents.get(index);
							foundAccumulatedRecentEvent.addEvent(recentChatEvent);
						} else {
							accumulatedRecentEvents.add(newAccumulatedRecentEventRecord);
						}
					}
				} catch (SQLException e) {
					AppLog.error(TAG, "reloadChatsAdapter", e);
					// Returning null makes onPostExecute add nothing, discarding any records built
					// before the failure.
					accumulatedRecentEvents = null;
				}
				return accumulatedRecentEvents;
			}
		}.execute();
	}

	/**
	 * These clear broadcasts carry only their action, with no SIP id extra.
	 */
	public void clearCallsBadge() {
		Intent recentCallIntent = new Intent("ACTION_CLEAR_NEW_CALL_COUNT");
		fragment.getActivity().sendBroadcast(recentCallIntent);
	}

	public void clearContactsBadge() {
		Intent recentContactsIntent = new Intent("ACTION_CLEAR_NEW_CONTACT_COUNT");
		fragment.getActivity().sendBroadcast(recentContactsIntent);
	}

	/**
	 * Page 0 clears the calls badge and page 2 the invites badge; the chats page, 1, sends nothing
	 * here. pager must already exist.
	 */
	public void clearBadgeForCurrentPage() {
		int item = pager.getCurrentItem();
		switch (item) {
			case 0:
				clearCallsBadge();
				break;
			case 2:
				clearContactsBadge();
				break;
		}
	}
}
