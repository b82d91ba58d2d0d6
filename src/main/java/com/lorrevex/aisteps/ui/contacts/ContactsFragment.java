/*
 * Shows the user's contacts as a paged, searchable list with live presence. For a pro account,
 * reloadContacts clears the adapter and builds paged requests, and the scroll listener asks for
 * further pages. For other accounts it fetches the whole list at once and seeds it from the static
 * presenceStatuses map. Two receivers, registered in onCreate and removed in onDestroy, replace
 * that map on presence broadcasts and reload on contact-change broadcasts. The static useCache
 * flag is cleared by a contacts change or an OK activity result, which makes the next load skip
 * the cache, and is set again after a successful load.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.PresenceResponse;
import com.lorrevex.aisteps.rest.entity.PresenceStatus;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountSwitchListener;
import unnamed.AdapterSearchController;
import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ContactListAdapter;
import unnamed.ExpiringJacksonRequest;
import unnamed.ItemArrayAdapter;
import unnamed.LoaderPagingScrollListener;
import unnamed.PagingListFragment;
import unnamed.PresenceStatusService;
import unnamed.SearchableFilter;
import unnamed.ValueRange;

public class ContactsFragment extends PagingListFragment implements AccountSwitchListener, ValueRange {

    /**
     * Static and replaced as a whole map on every non-empty presence broadcast, so the last
     * received statuses outlive this fragment and are applied to the next non-pro reload.
     */
    public static Map<String, Integer> presenceStatuses;

    @Override
    public boolean isBalanceShown() {
        return true;
    }

    /**
     * Returns a drawable resource id, and getMaxValue below returns a string resource id.
     */
    @Override public int getMinValue() {
        return R.drawable.contacts;
    }
    @Override public int getMaxValue() {
        return R.string.tab_contacts;
    }

    static final String TAG = ContactsFragment.class.getName();

    /**
     * Static, so a cache bypass requested in one instance applies to the next load by any
     * instance; every success path sets it back to true.
     */
    public static boolean useCache = true;

    private ContactsFragment.ContactsChangedListener contactsChangedListener;

    private AiStepsSearchView searchView;
    private MenuItem searchMenuItem;
    LoaderPagingScrollListener scrollListener;
    /**
     * True from the search controller's onStop until onReset, and gates filter() so filtering only
     * runs during an active search.
     */
    boolean searching = false;

    @Inject
    UserService userService;

    @Inject
    private Context context;

    @Inject
    private ContactsWebService contactsWebService;

    @Inject
    private UserInfoWebService userInfoWebService;

    @Inject
    PresenceStatusService presenceHelper;

    private ContactsFragment.PresenceStatusListener presenceStatusListener;

    protected static class PresenceStatusListener extends BroadcastReceiver {
        final ContactsFragment fragment;

        protected PresenceStatusListener(ContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "PresenceStatusListener intent.getAction() = " + intent.getAction());

            if ("com.lorrevex.aisteps.PRESENCE_STATUS".equalsIgnoreCase(intent.getAction())) {
                // The fragment's presence receiver lives from onCreate to onDestroy, so broadcasts
                // can arrive before the adapter exists; those are dropped without updating the
                // map.
                ContactListAdapter adapter = (ContactListAdapter)fragment.getListAdapter();
                if(adapter == null) {
                    return;
                }
                PresenceResponse response = (PresenceResponse)intent.getSerializableExtra("presence");
                if(response == null) {
                    return;
                }
                List<PresenceStatus> items = response.getPresenceStatuses();
                if(items != null && items.size() > 0) {
                    Map<String, Integer> newStatuses = new HashMap<String, Integer>();
                    for(PresenceStatus item : items) {
                        newStatuses.put(item.getUserSipId(), item.getUserStatus());
                    }
                    // A new map is assigned rather than the old one being mutated, so a reload
                    // already iterating the old map is unaffected.
                    presenceStatuses = newStatuses;
                    adapter.updatePresence(presenceStatuses);
                }
            }
        }
    }

    private class ContactsChangedListener extends BroadcastReceiver {
        final ContactsFragment fragment;

        protected ContactsChangedListener(ContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "ContactsChangedListener intent.getAction() = " + intent.getAction());
            if ("com.lorrevex.aisteps.CONTACTS_CHANGED".equalsIgnoreCase(intent.getAction())) {
                AppLog.debug(TAG, "CONTACTS_CHANGED");
                // Forces the reload below to bypass the cache, since the server data is known to
                // differ.
                useCache = false; //need to reload from web
                fragment.reloadContacts();
            }
        }
    }

    @Override
    public void onAccountSwitched(boolean isProAccount) {
        if(!isAdded()) {
            return;
        }
        if (!isProAccount) {
            // Only the switch to a non-pro account hides the keyboard; switching to pro does
            // nothing here.
            CommonUtils.hideKeyboard(getActivity(), searchView);

        }
    }

    public void reloadContacts() {
        // Pro accounts are paged: the adapter is emptied first because loadContacts appends each
        // page, then page 1 is requested.
        if (userService.isProSelected()) {
            if(getListAdapter() != null) {
                ((ContactListAdapter) getListAdapter()).clear();
            }
            loadContacts(1);
        } else {
            contactsWebService.getUserContacts(new Response.Listener<ContactData>() {
                @Override
                public void onResponse(ContactData contactData) {
                    List<Contact> contacts = new ArrayList<Contact>();
                    // Skips the update when the fragment has no view, such as after the response
                    // arrives once the view has been destroyed.
                    if (ContactsFragment.this.getView() != null) {
                        if (contactData != null) {
                            List<Contact> newContacts = contactData.getContacts();
                            if (newContacts != null) {
                                for (Contact contact : newContacts) {
                                    // Drops null entries, unconfirmed contacts whose confirmed
                                    // value is "0" (compared case-insensitively), blocked contacts
                                    // and the user's own entry.
                                    if (contact != null && !"0".equalsIgnoreCase(contact.getConfirmed()) && !contact.isBlocked() && !contact.getId().equals(userService.getUserId())) {
                                        contacts.add(contact);
                                    }
                                }
                            }
                        }
                        ContactListAdapter adapter = (ContactListAdapter)getListAdapter();
                        // Applies the last broadcast statuses so contacts show presence before the
                        // next broadcast arrives.
                        if(presenceStatuses != null) {
                            for(Contact contact : contacts) {
                                Integer status = presenceStatuses.get(contact.getSip());
                                if(status != null) {
                                    contact.setPresenceStatus(status);
                                }
                            }
                        }
                        if (adapter == null) {
                            Collections.sort(contacts);
                            adapter = new ContactListAdapter(ContactsFragment.this, contacts, userService.isProSelected());
                            setListAdapter(adapter);
                        } else {
                            // An existing adapter is emptied and refilled rather than replaced,
                            // and its compact flag follows the current account type.
                            adapter.clear();
                            Collections.sort(contacts);
                            adapter.addContacts(contacts);
                            adapter.compact = userService.isProSelected();
                            adapter.notifyDataSetChanged();
                        }
                        // Restarts presence polling for the current account once the list reflects
                        // it.
                        presenceHelper.start(userService.getUserId(), userService.isProSelected());
                        useCache = true;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.error(TAG, "volleyError", error);
                    AppLog.error(TAG, "error retrieving contacts", error);
                }
            }, useCache);
        }
    }

    /**
     * Requests one page of contacts and appends its filtered, sorted entries to the adapter, so
     * the caller must clear the adapter before asking for page 1 again.
     */
    private void loadContacts(final int page) {
        showProgress();
        Response.Listener<ContactData> listener = new Response.Listener<ContactData>() {
            @Override
            public void onResponse(ContactData data) {
                hideProgress();
                // isAdded() guards against using getListAdapter after the fragment is gone; the
                // progress indicator is hidden before this check so it never stays visible.
                if(!isAdded()) {
                    return; //probably leaved the fragment
                }
                // Stored for the paging logic, and loadingMore is reset on both success and error
                // so the scroll listener can ask for the next page.
                pagingEntity = data;
                scrollListener.loadingMore = false;
                List<Contact> contacts = new ArrayList<Contact>();
                if (data != null) {
                    List<Contact> newContacts = data.getContacts();
                    if (newContacts != null) {
                        for (Contact contact : newContacts) {
                            // Unlike the non-pro path, this filter has no null check and does not
                            // drop the user's own entry.
                            if (!"0".equalsIgnoreCase(contact.getConfirmed()) && !contact.isBlocked()) {
                                contacts.add(contact);
                            }
                        }
                    }
                }
                ContactListAdapter adapter = (ContactListAdapter)getListAdapter();
                if (adapter == null) {
                    Collections.sort(contacts);
                    adapter = new ContactListAdapter(ContactsFragment.this, contacts, userService.isProSelected());
                    setListAdapter(adapter);
                } else {
                    // Each page is sorted on its own before it is appended to the existing items.
                    Collections.sort(contacts);
                    adapter.addContacts(contacts);
                    adapter.compact = userService.isProSelected();
                    adapter.notifyDataSetChanged();
                }
                useCache = true;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                scrollListener.loadingMore = false;
                AppLog.error(TAG, "Error retrieving contacts", error);
            }
        };

        // builds the paged contacts request for the current account type
        long pageNumber = page;
        String userId = contactsWebService.userService.getUserId();
        boolean isPro = contactsWebService.userService.isProSelected();
        // For a pro user with id 42 on page 2, the query gains type=pro, user=42, page=2,
        // pagesize=20 and api_version=3 after format=json.
        Uri.Builder builder = Uri.parse("https://contacts.example/rest/contact.php?format=json").buildUpon();
        if (isPro) {
            builder.appendQueryParameter("type", "pro");
        } else {
            builder.appendQueryParameter("type", "std");
        }
        builder.appendQueryParameter("user", userId);
        builder.appendQueryParameter("page", String.valueOf(pageNumber));
        builder.appendQueryParameter("pagesize", "20");
        builder.appendQueryParameter("api_version", "3");
        String url = builder.build().toString();
        // The cache key is the full URL, so removing it forces this exact page to be fetched from
        // the network.
        if (!useCache) {
            contactsWebService.requestQueue.getCache().remove(url);
            AppLog.info(contactsWebService.logTag, "getUserContacts from web");
        } else {
            AppLog.info(contactsWebService.logTag, "getUserContacts from cache");
        }
        // Goes straight to the service's request queue with the service's contacts callback,
        // instead of through getUserContacts, so it can carry the page parameters.
        ExpiringJacksonRequest<ContactData> request = new ExpiringJacksonRequest<ContactData>(url, ContactData.class, listener, errorListener, contactsWebService.contactsCallback);
        contactsWebService.requestQueue.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from another activity collapses the search view and clears its query.
        if(searchView != null) {
            searchView.onActionViewCollapsed();
            if(searchMenuItem != null)
                searchMenuItem.collapseActionView();
            searchView.setQuery("", false);
        }

        if(resultCode == Activity.RESULT_OK) {
            // Only marks the cache stale; the reload happens on the next load call.
            useCache = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        presenceStatusListener = new ContactsFragment.PresenceStatusListener(this);
        // Both receivers are registered against the activity here and unregistered in onDestroy,
        // so they keep working while the fragment is paused.
        CommonUtils.registerAppReceiver(getActivity(), presenceStatusListener, new IntentFilter("com.lorrevex.aisteps.PRESENCE_STATUS"));

        contactsChangedListener = new ContactsFragment.ContactsChangedListener(this);
        CommonUtils.registerAppReceiver(getActivity(), contactsChangedListener, new IntentFilter("com.lorrevex.aisteps.CONTACTS_CHANGED"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_searchview, menu);
        searchMenuItem = menu.findItem(R.id.searchView);
        searchView = (AiStepsSearchView) searchMenuItem.getActionView();
        searchView.setQueryListener(new AdapterSearchController<Contact>() {
            @Override
            public ItemArrayAdapter<Contact> getAdapter() {
                return (ContactListAdapter)getListAdapter();
            }

            @Override
            public void onFilterResult(String query) {
            }

            // Restores the item snapshot taken when the search opened and discards it, so the next
            // search snapshots afresh.
            @Override
            public void onReset() {
                searching = false;
                if(savedItems != null) {
                    setAdapterItems(savedItems.items);
                    savedItems = null;
                }
            }

            @Override
            public void filter(String newText) {
                if(searching) { //avoid request filter for every closed view
                    super.filter(newText);
                }
            }

            @Override
            public void onStop() {
                searching = true;
                if(savedItems == null) {
                    // The snapshot is taken only once per search session, before filtering changes
                    // the adapter's contents.
                    savedItems = new SearchableFilter<Contact>(
                            getAdapter()!= null ? getAdapter().getAllItems() : new ArrayList<Contact>());
                }
            }
        });
        searchView.setActivity(getActivity());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Must use the same activity as the registration in onCreate.
        getActivity().unregisterReceiver(presenceStatusListener);
        getActivity().unregisterReceiver(contactsChangedListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presence polling follows the resumed state, while the presence receiver stays
        // registered.
        presenceHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenceHelper.start(userService.getUserId(), userService.isProSelected());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = getListView();
        listView.setBackgroundColor(getResources().getColor(R.color.white));

        // The scroll listener is assigned just after this call; the load callbacks that read it
        // run later, when the request queue delivers the response.
        reloadContacts();

        scrollListener = new LoaderPagingScrollListener(getLoaderManager(), getListView(), this) {
            // The listener passes the page as a long, and it is narrowed to int for loadContacts.
            @Override public void loadPage(long page) {
                loadContacts((int) page);
            }
        };

        getListView().setOnScrollListener(scrollListener);
    }
}
