/*
 * Provides a shared ContactsWebService created on first demand with no arguments; its dependencies
 * arrive only through member injection against the injected context.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.ContactsWebService;

import roboguice.RoboGuice;

@Singleton
public class ContactsWebServiceProvider implements Provider<ContactsWebService> {

	private ContactsWebService contactsWebService;

	@Inject
	private Context context;

    @Override
    public ContactsWebService get() {
        if (contactsWebService == null) {
        	contactsWebService = new ContactsWebService();
        }
        // Re-injection on each call assigns the service's injected fields again on the instance
        // that earlier callers already hold.
        RoboGuice.injectMembers(context, contactsWebService);
        return contactsWebService;
    }

}
