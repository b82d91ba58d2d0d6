/*
 * Adds an edit-profile action: clicking the menu item opens the professional account screen in its
 * "update" mode, and the fragment reloads the profile when that screen returns.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.Intent;
import android.view.MenuItem;

import com.lorrevex.aisteps.ui.activity.ProAccountCreationActivity;

import unnamed.AppLog;

final class ProfessionalDetailsFragment$3
	implements MenuItem.OnMenuItemClickListener
{
	final ProfessionalDetailsFragment fragment;

	public final boolean onMenuItemClick(MenuItem paramMenuItem){
		AppLog.log("onMenuItemClick");
		Intent localIntent = new Intent(fragment.context, ProAccountCreationActivity.class);
		// The "update" category is the only thing that sets this launch apart from a plain start
		// of that activity.
		localIntent.addCategory("update");
		// Request code 5 is not checked on return, because onActivityResult reloads for any
		// result. Returning false leaves the click open to the menu's normal handling.
		fragment.startActivityForResult(localIntent, 5);
		return false;
	}

	ProfessionalDetailsFragment$3(ProfessionalDetailsFragment paramProfessionalDetailsFragment){
		fragment = paramProfessionalDetailsFragment;
	}
}
