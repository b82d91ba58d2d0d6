/*
 * Shows the signed-in user's blocked contacts and lets them unblock a selection. On create it
 * loads all contacts through the injected web service, keeps only the blocked ones and sets them
 * as the list adapter, which the search view in the action bar then filters. The "unblock" menu
 * action sends the selected usernames in one request. On success the activity reloads contacts,
 * broadcasts a contacts-changed intent and closes itself. On failure it stays open with a toast.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.ui.activity.BaseRoboListActivity;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterSearchController;
import unnamed.AppLog;
import unnamed.BlockedContactsAdapter;
import unnamed.CommonUtils;
import unnamed.ItemArrayAdapter;
import unnamed.JacksonRequest;
import unnamed.StatusResponseListener;

/**
 * Activity for showing blocked contacts
 *
 */
public class BlockedContactsActivity extends BaseRoboListActivity{
	/**
	 * Class TAG name
	 */
	static final String TAG = BlockedContactsActivity.class.getSimpleName();

	@Inject
	ContactsWebService contactsWebService;
	
	/**
	 * Stays null until the first contact response arrives, so the unblock action does nothing
	 * before then.
	 */
	BlockedContactsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.bloced_contacts));

		Response.Listener<ContactData> contactDataListener = new Response.Listener<ContactData>() {
			@Override
			public void onResponse(ContactData contactData) {
				// Only blocked contacts reach the adapter: a response with five contacts of which
				// two are blocked shows two rows.
				final List<Contact> contacts = new ArrayList<>();
				for (Contact contact : contactData.getContacts()) {
					if (contact.isBlocked()) {
						contacts.add(contact);
					}
				}
				adapter = new BlockedContactsAdapter(BlockedContactsActivity.this,
						contacts);
				setListAdapter(adapter);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {			
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.error(TAG, "error", error);
			}
		};
		
		// Results come back asynchronously through the two listeners above.
		contactsWebService.getUserContacts(contactDataListener, errorListener, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_fragment_searchview, menu);
		
		MenuItem searchItem = menu.findItem(R.id.searchView);
		AiStepsSearchView searchView = (AiStepsSearchView) searchItem.getActionView();
	 
		searchView.setQueryHint(getString(R.string.hint_search_blocked_contacts));
		// The controller asks for the adapter on each call instead of holding one, so it filters
		// whichever adapter the contact response has set.
		searchView.setQueryListener(new AdapterSearchController<Contact>() {
			@Override
			public ItemArrayAdapter<Contact> getAdapter() {
				return (BlockedContactsAdapter)(getListAdapter());
			}

			@Override
			public void onFilterResult(String query) {
			}
		});
		searchView.setActivity(this);

		// Item id 1 is the value matched in onOptionsItemSelected, so the two must stay in step.
		MenuItem menuItem = menu.add(Menu.NONE, 1, 
				1, getString(R.string.unblock_label));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			
		switch (item.getItemId()) {
		case 1: {
			if (adapter != null) {
				adapter.getSelectedUsernames();
				if(adapter.getSelectedUsernames().size() > 0){
					final List<String> selection = adapter.getSelectedUsernames();
					if (selection.size() > 0) {
						setProgressBarIndeterminateVisibility(true);

						StatusResponseListener<BaseStatusResponse> successListener = new StatusResponseListener<BaseStatusResponse>() {
							@Override
							protected void onSuccess(BaseStatusResponse response) {			
								// The reload's result is not used. Whether the reload succeeds or
								// fails, the activity broadcasts the change and finishes, so other
								// screens refresh after any successful unblock.
								contactsWebService.getUserContacts(new Response.Listener<ContactData>() {
									@Override
									public void onResponse(ContactData contacts) {
										setProgressBarIndeterminateVisibility(false);
										sendBroadcast(new Intent("com.lorrevex.aisteps.CONTACTS_CHANGED"));
										finish();
									}
								}, 
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										setProgressBarIndeterminateVisibility(false);
										sendBroadcast(new Intent("com.lorrevex.aisteps.CONTACTS_CHANGED"));
										finish();
										AppLog.error(TAG, "error", error);
									}
								}, 
								false);
							}
						};
				
						Response.ErrorListener contactUnblockErrorListener = new Response.ErrorListener() {			
							@Override
							public void onErrorResponse(VolleyError error) {
								// A failed unblock keeps the screen open and tells the user
								// that nothing was unblocked.
								setProgressBarIndeterminateVisibility(false);
								Toast.makeText(BlockedContactsActivity.this,
										"Could not unblock contacts", Toast.LENGTH_LONG).show();
								AppLog.error(TAG, "error", error);
							}
						};
				
						// Unlike the contact loads, this request is built here by hand with the
						// action, the current user and the blocked names as query parameters.
						Uri.Builder builder = Uri.parse("https://contacts.example/rvil/rest/contact.php?format=json")
								.buildUpon();
						builder.appendQueryParameter("action", "unblock_multi");
						builder.appendQueryParameter("username", contactsWebService.userService.getUsername());
						// Selected usernames are sent as one comma-separated value, so a selection
						// of "a" and "b" becomes "a,b".
						builder.appendQueryParameter("blocked_usernames", CommonUtils.join(selection, ","));
						String url = builder.build().toString();
						// Clears the whole request cache first, so neither this request nor the
						// follow-up contact load is answered from a stored response.
						contactsWebService.requestQueue.getCache().clear();
						JacksonRequest<BaseStatusResponse> request = new JacksonRequest<>(url,
								BaseStatusResponse.class, successListener, contactUnblockErrorListener);
						contactsWebService.requestQueue.add(request);
					}
				}
			}
		}
		break;
		default:
			break;
		}
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
