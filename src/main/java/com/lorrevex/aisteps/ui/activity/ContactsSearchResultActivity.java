/*
 * Searches contacts by the query passed in the intent and shows the results page by page in a
 * list. A footer row stays at the bottom while more pages may come. loadContacts sends one request
 * per page. Its listener works out totalPages from the response and appends the contacts to the
 * adapter, or creates the adapter for the first page. The scroll listener asks for later pages and
 * checks them against totalPages, which is shared state set by the most recent response.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ContactListAdapter;
import unnamed.ExpiringJacksonRequest;
import unnamed.PagingScrollListener;

/**
 * Activity class which search for and then render results of contact search (serchbar filed value)
 */
public class ContactsSearchResultActivity extends BaseRoboListActivity {

    final String TAG = ContactsSearchResultActivity.class.getSimpleName();

    @Inject
    private ContactsWebService contactsWebService;
    @Inject
    UserService userService;
    String searchQuery;
    /**
     * Stays 0 until the first response arrives, so any load-more call made before then removes the
     * footer instead of loading.
     */
    long totalPages;
    View footerView;

    /**
     * Builds the search URL for one page and drops any cached copy so results are fetched fresh.
     * It then queues the request and logs it with the session token hidden.
     */
    final void loadContacts(String searchQuery, final long pageNumber) {
        Response.Listener<ContactData> listener = new Response.Listener<ContactData>() {

            @Override
            public final void onResponse(final ContactData responseModel) {
                // Count a partly filled last page as a page too
                if (responseModel != null && responseModel.getPagesize() > 0) {
                    // Rounds up so that a partly filled last page counts. For example, total 45
                    // with pagesize 20 gives 45 / 20 = 2 and a remainder of 5, so totalPages
                    // becomes 3.
                    totalPages = responseModel.getTotal() / responseModel.getPagesize();
                    if (responseModel.getTotal() % responseModel.getPagesize() > 0) {
                        totalPages += 1;
                    }
                } else if (responseModel != null) {
                    // When pagesize is 0 or less, the total itself is used as the page count,
                    // which avoids dividing by zero.
                    totalPages = responseModel.getTotal();
                }

                // If total pages less than 2 remove footer view
                if (totalPages < 2) {
                    // With no more than one page there is nothing more to load, so the footer row
                    // goes away.
                    getListView().removeFooterView(footerView);
                }

                // Get contact list from response model
                List contacts = new ArrayList<>();
                if (responseModel != null) {
                    contacts = responseModel.getContacts();
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    }
                }

                // Get current adapter
                ContactListAdapter adapter = (ContactListAdapter) getListAdapter();
                if (adapter != null) {
                    // Later pages are appended to the existing adapter rather than replacing the
                    // list.
                    adapter.addContacts(contacts);
                    adapter.notifyDataSetChanged();
                } else {
                    // If adapter null, initialize one and pass it list to
                    adapter = new ContactListAdapter(ContactsSearchResultActivity.this,
                            contacts, userService.isProSelected());
                    setListAdapter(adapter);
                    setProgressBarIndeterminateVisibility(false);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // A failure whose cause message contains "deserialize" is shown to the user as an
                // empty search result. Any other failure is only logged. Both cases hide the
                // spinner.
                if (error != null && error.getCause() != null && error.getCause().getMessage() != null &&
                        error.getCause().getMessage().contains("deserialize")) {
                    Toast.makeText(ContactsSearchResultActivity.this, getString(R.string.search_empty), Toast
                            .LENGTH_SHORT).show();
                } else {
                    AppLog.error(TAG, "loadElements", error);
                }
                setProgressBarIndeterminateVisibility(false);
            }
        };

        Uri.Builder builder = Uri.parse("https://wg.vod.walkfit.example/rvil/rest/contact.php?format=json").buildUpon();
        builder.appendQueryParameter("action", "search");
        builder.appendQueryParameter("type", "std");
        String session = contactsWebService.userService.getSessionId();
        builder.appendQueryParameter("session", session);
        builder.appendQueryParameter("api_version", "3");
        builder.appendQueryParameter("page", String.valueOf(pageNumber));
        // pagesize 20 is the page size requested here, and the page count is computed from the
        // pagesize the response returns.
        builder.appendQueryParameter("pagesize", "20");
        // The raw search text is passed as the user parameter. The Uri builder encodes it.
        builder.appendQueryParameter("user", searchQuery);
        String url = builder.build().toString();
        // The session token is masked in log output
        String sessionParameter = "session=" + Uri.encode(session);
        AppLog.debug(contactsWebService.logTag, "searchContacts url = " + url.replace(sessionParameter, "session=***"));
        contactsWebService.requestQueue.getCache().remove(url);
        ExpiringJacksonRequest<ContactData> request = new ExpiringJacksonRequest<>(url, ContactData.class, listener,
                errorListener, contactsWebService.contactsCallback);
        AppLog.verbose(contactsWebService.logTag, request.toString().replace(sessionParameter, "session=***"));
        contactsWebService.requestQueue.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child result is passed on to this activity's caller. A result for request code 3
        // also closes this screen.
        setResult(resultCode);
        if (requestCode == 3) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get search param from intent
        searchQuery = getIntent().getStringExtra("EXTRA_SEARCH");

        getListView().setBackgroundColor(getResources().getColor(R.color.white));

        // Set search param to Actionbar title
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(searchQuery);
        }
        // The spinner stays visible until the first page creates the adapter or the request fails.
        setProgressBarIndeterminateVisibility(true);

        // Init and add footer view for list
        LayoutInflater inflater = getLayoutInflater();
        // The footer is inflated with the list as its parent but not attached, so addFooterView
        // can add it while keeping the list's layout params.
        footerView = inflater.inflate(R.layout.list_item_stream_status,
                getListView(), false);
        getListView().addFooterView(footerView);

        // Pages are numbered from 1.
        loadContacts(searchQuery, 1);

        // Add scroll listener for listener
        getListView().setOnScrollListener(new PagingScrollListener() {
            @Override
            public final void onLoadMore(int page) {
                // Load the next page while pages remain, otherwise drop the footer
                if (page <= totalPages) {
                    loadContacts(searchQuery, page);
                } else {
                    getListView().removeFooterView(footerView);
                }
            }
        });
    }
}
