package com.lorrevex.aisteps.rest;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils.EmptyArgumentException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.ExpiringJacksonRequest;
import unnamed.OnResultCallback;

@Singleton
public class ContactsWebService {

    @Inject public RequestQueue requestQueue;
    @Inject public UserService userService;

    @Inject private DisplayNameService displayNameService;
    @Inject public Context context;

    public final String logTag;

    public ContactsWebService() {
        logTag = getClass().getSimpleName();
        AppLog.debug(getClass().getName(), "ContactsWebService <init>");
    }

    /**
     * saves the display names to db
     * @param sipId sip id
     * @param displayName name to display
     */
    final void saveContactDisplayName(String sipId, String displayName) {

        AppLog.debug(logTag, "onReceive  displayName = " + displayName + " sipId = " + sipId);
        try {
            displayNameService.createOrUpdateContactName(sipId, displayName);
        } catch (SQLException e) {
            AppLog.error(logTag, "saveContactDisplayName()", e);
        } catch (EmptyArgumentException e) {
            AppLog.error(logTag, "saveContactDisplayName()", e);
        }
    }

    public final OnResultCallback<ContactData> contactsCallback = new OnResultCallback<ContactData>() {
        @Override
        public void onResult(final ContactData contactData) {
            new Thread(new Runnable() {
                public void run() {
                    if (contactData != null && contactData.getContacts() != null) {
                        for (Contact contact : contactData.getContacts()) {
                            saveContactDisplayName(contact.getSip(), contact.getDisplay());
                        }
                    }
                }
            }).start();
        }
    };

    private final OnResultCallback<Contact> saveContactCallback = new OnResultCallback<Contact>() {
        @Override
        public void onResult(final Contact contact) {
            if (contact != null) {
                saveContactDisplayName(contact.getSip(), contact.getDisplay());
            }
        }
    };

    public final OnResultCallback<ContactData> contactsSaveCallback = new OnResultCallback<ContactData>() {
        @Override
        public void onResult(final ContactData contactData) {
            if (contactData != null && contactData.getContacts() != null) {
                new Thread(new Runnable() {
                    public void run() {
                        for (Contact contact : contactData.getContacts()) {
                            saveContactDisplayName(contact.getSip(), contact.getDisplay());
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Creates a URL builder for contact requests with the "user", "sip", "type=std" and "format" parameters.
     *
     * @param sipId the SIP ID
     * @return the URI builder
     */
    public final Uri.Builder createContactUrlBuilder(String sipId) {
        Uri.Builder builder = Uri.parse("https://api.media.example/app/rest/contact.php" + "?format=json").buildUpon();
        builder.appendQueryParameter("user", userService.getUserId());
        builder.appendQueryParameter("sip", sipId);
        builder.appendQueryParameter("type", "std");
        builder.appendQueryParameter("format", "json");
        return builder;
    }

    /**
     * Requests the contact list of the current user.
     * The param "type" has the string values "std" for standard customers and "pro" for professional customers.
     * Received contacts have their display names saved by the request's callback.
     *
     * @param successListener listener
     * @param errorListener error listener
     * @param fromCache {@code true} if data is requested from cache, {@code false} for fetching from web
     */
    public final void getUserContacts(Response.Listener<ContactData> successListener, Response.ErrorListener errorListener, boolean fromCache) {
        String userId = userService.getUserId();
        boolean isPro = userService.isProSelected();
        Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/rest/contact.php" + "?format=json").buildUpon();
        if (isPro) {
            uriBuilder.appendQueryParameter("type", "pro");
        } else {
            uriBuilder.appendQueryParameter("type", "std");
        }
        uriBuilder.appendQueryParameter("user", userId);
        uriBuilder.appendQueryParameter("api_version", "3");
        String url = uriBuilder.build().toString();

        AppLog.info(logTag, "getUserContacts url = "+url);

        if (!fromCache) {
            requestQueue.getCache().remove(url);
            AppLog.debug(logTag, "getUserContacts from web");
        } else {
            AppLog.debug(logTag, "getUserContacts from cache");
        }

        Request<ContactData> request = new ExpiringJacksonRequest<ContactData>(url, ContactData.class, successListener, errorListener, contactsCallback);
        AppLog.verbose(logTag, request.toString());
        requestQueue.add(request);
    }

    /**
     * Searches a contact by its sip id; the found contact's display name is saved.
     *
     * @param sip sip id to search for
     * @param successListener listener
     * @param errorListener error listener
     */
    public final void searchContact(String sip, Response.Listener<Contact> successListener, Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = Uri.parse("https://api.media.example/app/rest/contact.php" + "?format=json").buildUpon();
        uriBuilder.appendQueryParameter("action", "sip_search");
        uriBuilder.appendQueryParameter("session", userService.getHttpSession());
        uriBuilder.appendQueryParameter("sip", sip);

        String url = uriBuilder.build().toString();
        requestQueue.getCache().remove(url);

        Request<Contact> request = new ExpiringJacksonRequest<Contact>(url, Contact.class, successListener, errorListener, saveContactCallback);
        AppLog.verbose(logTag, request.toString());
        requestQueue.add(request);
    }

    /**
     * Finds one contact by its sip id in the current user's contact list, fetched from the web.
     * The error listener is told when the list holds no contact with that sip id.
     *
     * @param sip sip id to look up
     * @param successListener gets the contact
     * @param errorListener error listener
     */
    public final void getContact(String sip, Response.Listener<Contact> successListener, Response.ErrorListener errorListener) {
        getUserContacts(new ContactLookupListener(this, sip, successListener, errorListener), errorListener, false);
    }

    public static final class ContactLookupListener implements Response.Listener {

        final String sip;
        final ContactsWebService contactsWebService;
        final Response.ErrorListener errorListener;
        final Response.Listener successListener;

        public ContactLookupListener(ContactsWebService contactsWebService, String sip,
                                     Response.Listener successListener, Response.ErrorListener errorListener) {
            this.contactsWebService = contactsWebService;
            this.sip = sip;
            this.successListener = successListener;
            this.errorListener = errorListener;
        }

        @Override
        public void onResponse(final Object response) {
            Map<String, Contact> sipToContact = new HashMap<String, Contact>();
            ContactData contactData = (ContactData) response;
            if (contactData != null) {
                List<Contact> contacts = contactData.getContacts();
                if (contacts != null) {
                    for (Contact contact : contactData.getContacts()) {
                        sipToContact.put(contact.getSip(), contact);
                    }
                }
            }
            Contact contact = sipToContact.get(sip);
            if (contact != null) {
                successListener.onResponse(contact);
            } else {
                errorListener.onErrorResponse(new VolleyError("Contact not found in contact list"));
            }
        }
    }
}
