package unnamed;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.PhonebookSyncWebService;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookInviteContactData;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookNumber;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.widgets.QuickReturnListView;
import com.lorrevex.aisteps.ui.widgets.QuickReturnLayoutListener;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;
import com.lorrevex.aisteps.user.UserService;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import roboguice.activity.RoboFragmentActivity;
import roboguice.fragment.RoboListFragment;

/**
 * A list fragment showing the phonebook contacts that are not yet among the
 * user's contacts, and letting the user select them and send invitations.
 */
public final class PhonebookContactsListFragment extends RoboListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	@Inject
	UserService userService;

	@Inject
	PhonebookSyncWebService phonebookSyncWebService;

	@Inject

	private ContactsWebService contactsWebService;

	ContactsCursorAdapter adapter;

	ImageWorker imageLoader;

	String query;

	boolean choicesClearPending;

	String selectionFilter = "";

	private View headerView;

	LinearLayout stickyLayout;

	View placeholderView;

	private boolean searchHidden = false;

	boolean allSelected = false;

	/**
	 * Decodes a contact photo directly from the contacts provider, scaled down
	 * to roughly the requested size.
	 *
	 * @param data
	 *            A String pointing to the source image.
	 * @param requestedSize
	 *            The target width and height in pixels.
	 * @return The decoded bitmap, or null if it could not be loaded.
	 */
	final Bitmap loadPhoto(String data, int requestedSize) {
		Bitmap contactPhoto = null;

		// A detached fragment has no content resolver to read from, so no photo is returned.
		if (!isAdded() || getActivity() == null) {
			return contactPhoto;
		}

		AssetFileDescriptor afd = null;
		try {
			final Uri uri;
			if (DeviceUtils.isModernSearchSupported()) {
				// The data is already a photo URI
				uri = Uri.parse(data);
			} else {
				// On this path the data is a contact ID, giving a URI of the form
				// contacts/<id>/photo.
				uri = Uri.withAppendedPath(
						Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI, data),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			}

			afd = getActivity().getContentResolver().openAssetFileDescriptor(
					uri, "r");

			// Decode the photo file and return the result as a Bitmap
			FileDescriptor fileDescriptor = afd.getFileDescriptor();

			// Decode bounds
			if (fileDescriptor != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the image dimensions without allocating pixels. The sample
				// size is then chosen and the second pass decodes the scaled bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
						options);
				options.inSampleSize = ImageWorker.calculateInSampleSize(
						options, requestedSize, requestedSize);
				options.inJustDecodeBounds = false;
				contactPhoto = BitmapFactory.decodeFileDescriptor(
						fileDescriptor, null, options);
			}

		} catch (FileNotFoundException e) {
			// Handle file not found errors
		} finally {
			// In all cases, close the asset file descriptor
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}
		return contactPhoto;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The header is added before the adapter is set, because ListView on older platforms
		// rejects headers added after setListAdapter.
		this.getListView().addHeaderView(headerView);

		setListAdapter(adapter);

		this.getListView().setOnItemClickListener(this);
	}

	/**
	 * Defines the system behavior.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Since this is a list, always show the action bar progress indicator.
		getActivity().setProgressBarIndeterminateVisibility(true);

		this.setHasOptionsMenu(true);

		adapter = new ContactsCursorAdapter(this,
				getActivity());

		if (savedInstanceState != null) {
			query = savedInstanceState.getString("query");
			savedInstanceState.getInt(
					"com.example.android.contactslist.ui.SELECTED_ITEM", 0);
		}

		imageLoader = new ImageWorker(getActivity(),
				getListPreferredItemHeight()) {
			@Override
			protected final Bitmap processBitmap(Object data) {
				return loadPhoto((String) data, imageSize);
			}
		};
		imageLoader.loadingImage = BitmapFactory.decodeResource(
				imageLoader.resources, R.drawable.user);

		FragmentManager fm = getActivity().getFragmentManager();
		// The image cache lives in a retained fragment tagged "ImageCache", so the same cache is
		// reused when this fragment is recreated, for example after rotation.
		CacheRetainFragment retainFragment = (CacheRetainFragment) fm
				.findFragmentByTag("ImageCache");
		// If the fragment is null, then it is being created for the first
		// time
		// Check if the retain fragment is null, and if so, create it
		if (retainFragment == null) {
			retainFragment = new CacheRetainFragment();
			fm.beginTransaction()
					.add(retainFragment, "ImageCache")
					.commitAllowingStateLoss();
		}
		ImageCache imageCache = (ImageCache) retainFragment.imageCache;
		if (imageCache == null) {
			imageCache = new ImageCache();
			retainFragment.imageCache = imageCache;
		}

		// Finally, set the cache
		imageLoader.imageCache = imageCache;

	}

	/**
	 * Callback method to create a new Loader object. Only the contacts loader
	 * (ID 1) is supported.
	 */
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == 1) {
			// A null query loads all contacts. Otherwise the query is URI-encoded into the filter
			// URI.
			final Uri contentUri = (query == null) ? ContactsQuery.ALL_CONTACTS_URI
					: Uri.withAppendedPath(
							ContactsQuery.FILTER_URI,
							Uri.encode(query));

			// Returns a new CursorLoader for querying the Contacts table. No
			// arguments are used for the selection clause. The search string is
			// either encoded onto the content URI, or no contacts search string
			// is used. The other search criteria are constants.
			return new CursorLoader(getActivity(),
					contentUri, ContactsQuery.PROJECTION,
					ContactsQuery.SELECTION + selectionFilter, null,
					ContactsQuery.SORT_ORDER);
		} else {
			Log.e("PhonebookContactsListFragment",
					"onCreateLoader - incorrect ID provided (" + id + ")");
			return null;
		}
	}

	/**
	 * Inflate the menu, and configure the SearchView (if present).
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the main menu.
		inflater.inflate(R.menu.contact_list_menu, menu);

		// Set up the MenuItem and SearchView.
		MenuItem searchItem = menu.findItem(R.id.menu_search);

		if (searchHidden) {
			searchItem.setVisible(false);
		}

		if (DeviceUtils.isModernSearchSupported()) {
			final AiStepsSearchView searchView;
			getActivity().getSystemService(Context.SEARCH_SERVICE);
			searchView = (AiStepsSearchView) searchItem.getActionView();

			searchView.setActivity(getActivity());

			// Set the search listener
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public final boolean onQueryTextChange(String newText) {
					// Save the new query string.
					String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

					// If the query string is unchanged, do nothing.
					if (query == null && newFilter == null) {
						return true;
					}
					if (query != null && query.equals(newFilter)) {
						return true;
					}
					query = newFilter;

					// Defer clearing choices until the next load.
					choicesClearPending = true;

					// Restart the loader with the new query string.
					if (isAdded()) {
						getLoaderManager().restartLoader(1, null,
								PhonebookContactsListFragment.this);
					}
					return true;
				}

				@Override
				public final boolean onQueryTextSubmit(String queryText) {
					return true;
				}

			});

			// Use an action listener on the MenuItem to detect when the
			// SearchView is expanded or collapsed. This level of
			// granularity isn't provided by SearchView.OnCloseListener.
			if (DeviceUtils.isActionViewExpandSupported()) {
				searchItem.setOnActionExpandListener(
						new MenuItem.OnActionExpandListener() {

							// If the user backs out of search, then clear
							// the
							// search
							// results to avoid repeating the search on next
							// screen rotation.
							@Override
							public final boolean onMenuItemActionCollapse(MenuItem item) {
								if (!TextUtils.isEmpty(query)) {
									getListView().clearChoices();
								}
								query = null;
								// Restart the loader with an empty search
								// string.
								if (isAdded()) {
									getLoaderManager()
											.restartLoader(1,
													null,
													PhonebookContactsListFragment.this);
								}
								return true;
							}

							@Override
							public final boolean onMenuItemActionExpand(MenuItem item) {
								return true;
							}
						});
			}

			// If there's already a query, expand the MenuItem and put the
			// query in the SearchView.
			if (query != null) {
				// Kept in a local so that any text-change callback, which reassigns query, cannot
				// alter the value put back into the view.
				String savedQuery = query;
				if (DeviceUtils.isActionViewExpandSupported()) {
					searchItem.expandActionView();
				}
				searchView.setQuery(savedQuery, false);
			}
		}
	}

	/*
	 * Returns the theme's preferred list item height in pixels, which is used
	 * as the thumbnail size.
	 */
	int getListPreferredItemHeight() {
		// Converts the theme's list item height to pixels. For example, 64dp at a density of 2.0
		// gives 128.
		final TypedValue typedValue = new TypedValue();

		// Resolve list item preferred height theme attribute into typedValue
		getActivity().getTheme().resolveAttribute(
				android.R.attr.listPreferredItemHeight, typedValue, true);

		// Create a new DisplayMetrics object
		final DisplayMetrics metrics = new DisplayMetrics();

		// Populate the DisplayMetrics
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Return theme value based on DisplayMetrics
		return (int) typedValue.getDimension(metrics);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.contact_list_fragment, container, false);
		// Inflated without a parent because the ListView attaches the header itself in
		// onActivityCreated.
		headerView = inflater.inflate(R.layout.phonebook_header, null);
		stickyLayout = (LinearLayout) rootView
				.findViewById(R.id.sticky);
		placeholderView = headerView.findViewById(R.id.placeholder);

		Button buttonInvite = (Button) rootView
				.findViewById(R.id.send_invite);

		buttonInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (!adapter.selectedNumbers.isEmpty()) {
					getActivity().setProgressBarIndeterminateVisibility(true);

					List<PhonebookNumber> phones = new ArrayList<PhonebookNumber>();
					// Each number gets its position in the selection as its id: "0", "1", and so
					// on.
					int i = 0;
					for (String number : adapter.selectedNumbers) {
						PhonebookNumber phonebookNumber = new PhonebookNumber();
						phonebookNumber.setId(i + "");
						phonebookNumber.setNumber(number);
						phones.add(phonebookNumber);
						i++;
					}
					PhonebookSyncWebService service = phonebookSyncWebService;
					String customerPk = userService.getUserId();
					Response.Listener<PhonebookInviteContactData> listener =
							new Response.Listener<PhonebookInviteContactData>() {
								@Override
								public void onResponse(PhonebookInviteContactData response) {
									if (getActivity() == null) {
										return;
									}
									getActivity().setProgressBarIndeterminateVisibility(false);
									// A null response only hides the progress indicator. Leaving
									// the screen happens only on a non-null response.
									if (response != null) {
										Log.e("PhonebookContactsListFragment", String.valueOf(response));
										Intent startMain = new Intent(getActivity(), MainActivity.class);
										startActivity(startMain);
									}
								}
							};
					ErrorToastListener errorListener = new ErrorToastListener(){
								@Override
								public void onErrorResponse(VolleyError error) {
									if (getActivity() == null) {
										return;
									}
									getActivity().setProgressBarIndeterminateVisibility(false);
									AppLog.error("PhonebookContactsListFragment",
											"volleyError", error);
								}
							};

					// Send the selected numbers as JSON
					ObjectMapper mapper = new ObjectMapper();
					String phonesJson = null;
					try {
						phonesJson = mapper.writeValueAsString(phones);
					} catch (IOException e) {
						AppLog.error(service.tag, "error", e);
					}
					Uri.Builder builder = Uri.parse("https://service.example/rvil/rest/phonebook.php?format=json")
							.buildUpon();
					builder.appendQueryParameter("customer_pk", customerPk);
					builder.appendQueryParameter("phones", phonesJson);
					builder.appendQueryParameter("action", "invite");
					String url = builder.build().toString();
					// Dropping any cached response makes the invite always reach the server.
					service.requestQueue.getCache().remove(url);
					JacksonRequest<PhonebookInviteContactData> request = new JacksonRequest<>(url,
							PhonebookInviteContactData.class, listener, errorListener);
					service.requestQueue.add(request);
				} else {
					Toast toast = Toast.makeText(getActivity(), R.string.msg_please_check_contacts, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		final Button buttonSelectAll = (Button) rootView.findViewById(R.id.select_all);
		buttonSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is cleared in both branches. "Unselect all" leaves it empty, and
				// "select all" rebuilds it from the cursor.
				allSelected = !allSelected;
				adapter.selectedNumbers.clear();

				if (allSelected) {
					buttonSelectAll.setText(R.string.unselect_all);
					Cursor cursor = adapter.getCursor();
					// On an empty cursor isAfterLast is already true, so nothing is added.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Column 2 of the cursor is read as the phone number.
						String number = cursor.getString(2);
						adapter.selectedNumbers.add(number);
						cursor.moveToNext();
					}
				} else {
					buttonSelectAll.setText(R.string.select_all);
				}

				adapter.notifyDataSetChanged();

			}
		});

		return rootView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.contacts_phonebook_list_item_checkbox);
		// Clicking the row goes through the checkbox, so both use the same toggle path.
		checkBox.performClick();
	}

	/**
	 * Callback that's invoked when the system has finished loading the Cursor
	 * containing Contacts data. In most cases, this method simply swaps the
	 * Cursor after changing the loader message.
	 */
	@Override
	public final void onLoadFinished(Loader<Cursor> loader,
			Cursor data) {
		if (loader.getId() == 1) {
			// The "no contacts" text is set only once a load has finished, not while loading.
			TextView emptyView = (TextView) getListView().getEmptyView();
			emptyView.setText(R.string.no_contacts_found);
			adapter.swapCursor(data);
			stickyLayout.setVisibility(View.VISIBLE);
			((RoboFragmentActivity) getActivity())
					.setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public final void onLoaderReset(
			Loader<Cursor> loader) {
		// If the loader is being reset, then remove the
		// contact data from the adapter.
		if (loader.getId() == 1) {
			// Drops the adapter's reference to the old cursor. Closing it stays with the loader.
			adapter.swapCursor(null);
			stickyLayout.setVisibility(View.INVISIBLE);
	    }
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Navigation waits until no loader is running.
				if (isAdded() && !getLoaderManager().hasRunningLoaders()) {
					Intent startMain = new Intent(getActivity(), MainActivity.class);
					startActivity(startMain);
				}
				break;

			case R.id.menu_search : {
				if (!DeviceUtils.isModernSearchSupported()) {
					getActivity().onSearchRequested();
				}
				break;
			}
		}
		// Always returns false, so the activity and other fragments still receive the item.
		return false;
	}

	@Override
	public final void onPause() {
		super.onPause();
		imageLoader.setExitTasksEarly(false);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// If the user has entered a query
		if (!TextUtils.isEmpty(query)) {
			outState.putString("query", query);
			outState.putInt("com.example.android.contactslist.ui.SELECTED_ITEM",
					getListView().getCheckedItemPosition());
		}

	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ContactsWebService service = contactsWebService;
		Response.Listener<ContactData> listener =
				new Response.Listener<ContactData>() {
					@Override
					public void onResponse(ContactData response) {
						// Without a contact list nothing is excluded, as on error.
						if (response == null || response.getContacts() == null) {
							if (isAdded()) {
								getLoaderManager().restartLoader(
										1, null,
										PhonebookContactsListFragment.this);
							}
							return;
						}
						List<Contact> contacts = response.getContacts();
						// Exclude phonebook entries matching the mobile
						// numbers of existing contacts
						StringBuilder stringBuilder = new StringBuilder();
						for (Contact contact : contacts) {
							if (contact.getMobile() != null) {
								// Each existing mobile number adds one exclusion. Single
								// quotes are doubled so the number stays inside the SQL
								// literal. For example, 45'6 becomes " AND data1 not LIKE
								// '%45''6%' ".
								stringBuilder
										.append(" AND data1 not LIKE '%")
										.append(contact.getMobile().replace("'", "''")).append("%' ");
							}
						}

						selectionFilter = stringBuilder.toString();
						// The filter is applied by restarting the loader. An empty contact
						// list leaves the filter empty, so every phonebook entry shows.
						if (isAdded()) {
							getLoaderManager().restartLoader(
									1, null,
									PhonebookContactsListFragment.this);

							// Attach the layout listener for the sticky header
							QuickReturnListView listView = (QuickReturnListView) getListView();
							LinearLayout sticky = stickyLayout;
							View placeholder = placeholderView;
							ImageWorker worker = imageLoader;
							listView.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new QuickReturnLayoutListener(listView,
													sticky, placeholder, worker));
						}
					}
				};
		ErrorToastListener errorListener = new ErrorToastListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				if (isAdded()) {
					getLoaderManager().restartLoader(
							1, null,
							PhonebookContactsListFragment.this);
				}
			}
		};
		Uri.Builder builder = Uri.parse("https://service.example/rvil/rest/contact.php?format=json").buildUpon();
		// Requests only mobile numbers, since those are what the phonebook filter compares
		// against.
		builder.appendQueryParameter("user", service.userService.getUserId());
		builder.appendQueryParameter("api_version", "3");
		builder.appendQueryParameter("only_mobile", "1");
		String url = builder.build().toString();
		// Removing the cached entry forces a fresh contact list on every view creation, so the
		// exclusions match the server's current contacts.
		service.requestQueue.getCache().remove(url);
		JacksonRequest<ContactData> request = new JacksonRequest<>(url, ContactData.class,
				listener, errorListener, service.context);
		AppLog.debug(service.logTag, request.toString());
		service.requestQueue.add(request);
	}
}
