/*
 * Builds and shows a yes/no alert about inviting contacts. Yes starts the phonebook contact list
 * activity; No cancels the dialog and starts the main activity. The class keeps no fields, so one
 * injected singleton instance can serve every caller, with the activity passed in on each call.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Singleton;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.contacts.phonebook.PhonebookContactsListActivity;

@Singleton
public class InviteContactsDialog {

	public final void showInviteDialog(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.people_you_want_to_invite_label));
		builder.setMessage(activity.getString(R.string.msg_alert_invite_contacts));
		builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				final Intent intent = new Intent(activity, PhonebookContactsListActivity.class);
				activity.startActivity(intent);
			}
		});
		builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				// The No handler cancels the dialog itself before starting the main activity,
				// while Yes relies on the builder's default dismissal on button click.
				dialog.cancel();
				final Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
			}
		});
		builder.create().show();
	}

}
