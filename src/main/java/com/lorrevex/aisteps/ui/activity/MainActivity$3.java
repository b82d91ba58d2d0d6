package com.lorrevex.aisteps.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Response.Listener;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContactData;
import com.lorrevex.aisteps.ui.contacts.phonebook.ContactsFromPhonebookActivity;

final class MainActivity$3 implements Listener<PhonebookContactData> {
	
	MainActivity$3(MainActivity activity) {
					this.activity = activity;
				}

	final MainActivity	activity;

	/**
	 * Any successful response marks the phonebook as synced, even one with no contacts, so the
	 * upload is not repeated. The contacts screen opens only when a contact list came back.
	 */
	@Override
	public final void onResponse(PhonebookContactData pContactData) {
		SharedPreferences.Editor editor = activity.userService.getUserPreferences().edit();
		editor.putBoolean("PHONE_BOOK_SYNCED", true);
		editor.commit();
		if (pContactData != null && pContactData.getContacts() != null) {
			Intent intent = new Intent(activity, ContactsFromPhonebookActivity.class);
			intent.putExtra("CONTACT_DATA", pContactData);
			activity.startActivity(intent);
		}
	}				
}
