/*
 * Shows a list of contacts, followed by a loading row when the list is paged and more items
 * remain. Each row shows a contact's name, avatar and pro badge, and outside compact mode also a
 * presence icon. Tapping a row fetches the user's full info, then opens a details screen chosen by
 * whether the contact is pro. updatePresence changes the contacts in the held list and re-sorts
 * it, so a presence change can move rows. When a paging fragment is given, its paging entity is
 * read on every layout pass to decide which row is the loading row.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Intent;
import android.view.View.OnClickListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ContactListAdapter extends ItemArrayAdapter<Contact> {
	@Inject
	UserInfoWebService userInfoService;
	/**
	 * This is the same list object passed to the superclass constructor; updatePresence changes
	 * and sorts it in place.
	 */
	private List<Contact> contacts;
	Activity activity;

	/**
	 * In compact mode the presence indicator is hidden on every row.
	 */
	public boolean compact;

	/**
	 * Null when the adapter is built from an Activity; then no loading row is ever reported.
	 */
	private PagingListFragment fragment;

	public ContactListAdapter(Activity activity, List<Contact> objects, boolean compact) {
		super(activity, R.layout.contacts_list_item, objects);
		this.contacts = objects;
		this.activity = activity;
		this.compact = compact;

	}

	/**
	 * The fragment must be attached, since its activity becomes the context and the source of the
	 * layout inflater.
	 */
	public ContactListAdapter(PagingListFragment fragment, List<Contact> objects, boolean compact){
		this(fragment.getActivity(), objects, compact);
		this.fragment = fragment;
	}

	/**
	 * A null list is ignored; items are appended one at a time, in order, through add().
	 */
	public void addContacts(List<Contact> contacts) {
		if (contacts != null) {
			for (Contact contact : contacts) {
				add(contact);
			}
		}
	}


	/**
	 * presence must be non-null and maps a contact's sip to a status code. Contacts with no entry
	 * keep their current status. After the update, the list is sorted by Contact's natural order
	 * and the view is refreshed.
	 */
	public void updatePresence(Map<String, Integer> presence) {

		for (Contact contact : contacts) {
			Integer status = presence.get(contact.getSip());
			if (status != null) {
				contact.setPresenceStatus(status);
			}
		}

		Collections.sort(contacts);
		notifyDataSetChanged();
	}


	@Override
	public int getItemViewType(int position) {
		int result = 0;

		// Only a paging fragment that has a paging entity can produce a loading row.
		if (fragment != null && fragment.pagingEntity != null) {

			int offset = 0;
			// With more pages, the last position is the loading row: getCount() of 11 gives offset
			// 1, so position 10 returns 1. Without more pages, the test position >= getCount()
			// never holds for a valid position.
			if (fragment.pagingEntity.hasMore()) {
				offset = 1;
			}

			if (position >= ContactListAdapter.this.getCount() - offset) {
				result = 1;
			}
		}

		return result;
	}

	/**
	 * There are two view types, contact rows and the loading row. Without a paging fragment there
	 * is no loading row, so just one is reported. (The paged professional list is compact, so
	 * compact mode has both.)
	 */
	@Override
	public int getViewTypeCount() {
		int result = 2;
		if (fragment == null) {
			result = 1;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This is the loading row. ListView recycles views per type, so convertView here is either
		// a loading-row view or null.
		if (getItemViewType(position) == 1) {


			if (convertView == null) {
				// inflate a new view
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_stream_status, parent, false);
			}

			// The progress view and text are set only when the inflated layout contains a progress
			// view.
			if (convertView.findViewById(android.R.id.progress) != null) {
				convertView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);

				TextView text = (TextView) convertView.findViewById(android.R.id.text1);
				text.setText(R.string.loading);
			}

		}
		else {

			final ContactListViewHolder holder;

			if (convertView == null) {

				// inflate a new view
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);

				holder = new ContactListViewHolder();
				holder.rootView = convertView;

				holder.title = (TextView) convertView.findViewById(R.id.contacts_item_title);
				holder.avatar = (ImageView) convertView.findViewById(R.id.contacts_item_avatar);
				holder.indicator = (ImageView) convertView.findViewById(R.id.contacts_item_indicator);
				holder.proBadge = (ImageView) convertView.findViewById(R.id.contacts_item_pro);

				convertView.setTag(holder);
			}
			else {
				// A recycled contact row always carries the holder that was set as its tag when it
				// was inflated.
				holder = (ContactListViewHolder) convertView.getTag();
			}

			final Contact item = getItem(position);


			if (item != null) {

				holder.title.setText(item.getDisplay());

				// Reset or we'll get flashes
				holder.avatar.setImageDrawable(null);

				String foto = item.getFoto();

				// A photo string of length 0 or 1 counts as no photo.
				if ((foto != null) && (foto.length() > 1)) {
					ImageLoader.getInstance().displayImage(foto, holder.avatar);
				}
				else {
					// Cancelling stops an earlier load still pending for this recycled ImageView
					// from replacing the default avatar.
					ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
					holder.avatar.setImageResource(R.drawable.user);
				}


				if (item.isPro()) {
					holder.proBadge.setImageResource(R.drawable.contacts_pro_badge);
				}
				else {
					holder.proBadge.setImageDrawable(null);
				}

				if (!compact) {

					holder.indicator.setVisibility(View.VISIBLE);
					// Only confirmed or pro contacts show presence. A status outside 0 to 3 leaves
					// the indicator visible but empty.
					if (item.isConfirmed() || item.isPro()) {

						holder.indicator.setVisibility(View.VISIBLE);
						int presence = item.getPresenceStatus();
						// 0 offline, 1 online, 2 away, 3 busy
						if (presence == 0) {
							holder.indicator.setImageResource(R.drawable.offline);
						}
						else if (presence == 1) {
							holder.indicator.setImageResource(R.drawable.online);
						}
						else if (presence == 2) {
							holder.indicator.setImageResource(R.drawable.away);
						}
						else if (presence == 3) {
							holder.indicator.setImageResource(R.drawable.busy);
						}
						else {
							holder.indicator.setImageDrawable(null);

						}
					}
					else {
						holder.indicator.setVisibility(View.GONE);
					}

				}
				else {
					holder.indicator.setVisibility(View.GONE);
				}


				// The listener is replaced on each bind, so it always refers to the contact the
				// row shows now.
				holder.rootView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The activity's indeterminate progress stays on until the user info
						// request succeeds or fails.
						activity.setProgressBarIndeterminateVisibility(true);
						userInfoService.getUserInfo(item.getId(),new Response.Listener<UserInfo>(){


							@Override
							public void onResponse(UserInfo response) {
								activity.setProgressBarIndeterminateVisibility(false);
								// The screen is picked from the tapped contact's pro flag, not
								// from the fetched info. Both screens get the response under
								// "EXTRA_USER_INFO" with request code 3.
								if (item.isPro()) {

									Intent proDetailsActivity = new Intent(activity, ProfessionalDetailsActivity.class);
									proDetailsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									proDetailsActivity.putExtra("EXTRA_USER_INFO", response);
									activity.startActivityForResult(proDetailsActivity, 3);
								}
								else {

									Intent contactDetailsActivity = new Intent(activity, ContactDetailsActivity.class);
									contactDetailsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									contactDetailsActivity.putExtra("EXTRA_USER_INFO", response);
									activity.startActivityForResult(contactDetailsActivity, 3);
								}
							}}, new ErrorToastListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Hides the progress first, then lets ErrorToastListener
									// handle the error.
									activity.setProgressBarIndeterminateVisibility(false);
									super.onErrorResponse(error);
								}
							}, false);


					}
				});


			}
		}

		return convertView;

	}

}
