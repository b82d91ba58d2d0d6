/*
 * Receives presence-status broadcasts for the professional details screen and updates that
 * activity's presence icon. It reads the "presence" extra as a response holding a list of
 * statuses. It finds entries whose customer key matches the activity's user id, ignoring case, and
 * maps codes 0 to 3 to the offline, online, away and busy images. Any other code clears the icon.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.ProPresenceResponse;
import com.lorrevex.aisteps.rest.entity.ProPresenceStatus;

public class ProfessionalDetailsActivity$PresenceStatusListener extends BroadcastReceiver {
	final ProfessionalDetailsActivity activity;

	protected ProfessionalDetailsActivity$PresenceStatusListener(final ProfessionalDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("com.lorrevex.aisteps.PRO_PRESENCE_STATUS".equalsIgnoreCase(intent.getAction())) {
			final ProPresenceResponse presence = (ProPresenceResponse) intent.getSerializableExtra("presence");
			if (presence != null && presence.getPresenceStatuses() != null) {
				for (final ProPresenceStatus bean : presence.getPresenceStatuses()) {
					// The loop does not stop at a match, so if several entries match, the last one
					// processed decides the icon.
					if (activity.userId.equalsIgnoreCase(bean.getCustomerPk())) {
						final int status = bean.getStatusPro();
						if (status == 0) {
							activity.presenceIcon.setImageResource(R.drawable.offline);
						} else if (status == 1) {
							activity.presenceIcon.setImageResource(R.drawable.online);
						} else if (status == 2) {
							activity.presenceIcon.setImageResource(R.drawable.away);
						} else if (status == 3) {
							activity.presenceIcon.setImageResource(R.drawable.busy);
						} else {
							activity.presenceIcon.setImageDrawable(null);
						}
					}
				}
			}
		}
	}
}
