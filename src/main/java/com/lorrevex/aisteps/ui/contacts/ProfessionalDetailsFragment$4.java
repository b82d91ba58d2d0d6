/*
 * Opens the services-management screen from the options menu, so that the profile reloads
 * afterwards with the edited service list.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.Intent;
import android.view.MenuItem;

import com.lorrevex.aisteps.ui.activity.proservices.ServicesListActivity;

final class ProfessionalDetailsFragment$4
	implements MenuItem.OnMenuItemClickListener
{
	final ProfessionalDetailsFragment fragment;

	public final boolean onMenuItemClick(MenuItem paramMenuItem){
		Intent localIntent = new Intent(fragment.context, ServicesListActivity.class);
		// Request code 6 only exists to route the result back to the fragment's onActivityResult,
		// which reloads regardless of code.
		fragment.startActivityForResult(localIntent, 6);
		return false;
	}

	ProfessionalDetailsFragment$4(ProfessionalDetailsFragment paramProfessionalDetailsFragment){
		fragment = paramProfessionalDetailsFragment;
	}
}
