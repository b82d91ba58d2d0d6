/*
 * Opens the details screen for a contact, choosing the path by SIP id. Ids starting with "p" go
 * straight to the professional details screen by user id. Any other id, null included, is first
 * resolved to a UserInfo through the user-info web service and then shown in the contact details
 * screen. The activity's indeterminate progress indicator is turned on at the start and turned off
 * on each path: right after launch, on a response, or on an error.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.inject.Inject;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import roboguice.RoboGuice;

public final class ContactOpener {
    @Inject private UserInfoWebService userInfoService;
    @Inject private ContactsWebService contactsService;
    final FragmentActivity activity;
	public ContactOpener(FragmentActivity activity) {
		super();
		this.activity = activity;
        // Fills the @Inject service fields from the activity's injector; both services stay null
        // until this runs.
        RoboGuice.injectMembers(this.activity, this);
	}

	public final void openFromFeed(final BlogFeed feed) {
		// A null feed does nothing; the customer key becomes a string id, so 42 is passed as "42".
		if (feed != null) {
			openContact(feed.getSip(), String.valueOf(feed.getCustomerPk()));
		}
	}

	public final void openContact(final String sip, final String id) {
		activity.setProgressBarIndeterminateVisibility(true);
		if (sip != null && sip.startsWith("p")) {
			Intent intent = new Intent(activity, ProfessionalDetailsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("EXTRA_USER_ID", id);
			activity.startActivity(intent);
			activity.setProgressBarIndeterminateVisibility(false);
		} else {
            userInfoService.getUserInfoForContact(sip, new Response.Listener<UserInfo>() {
                @Override
                public final void onResponse(final UserInfo response) {
                    activity.setProgressBarIndeterminateVisibility(false);
                    // A null response only clears the progress indicator and opens nothing.
                    if (response != null) {
                        Intent intent = new Intent(activity, ContactDetailsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("EXTRA_USER_INFO", response);
                        activity.startActivity(intent);
                    }
                }
            }, new Response.ErrorListener() {
                // After the progress indicator is cleared, showing the error is left to
                // ErrorToastListener.
                private final Response.ErrorListener toast = new ErrorToastListener();

                @Override
                public final void onErrorResponse(final VolleyError error) {
                    activity.setProgressBarIndeterminateVisibility(false);
                    toast.onErrorResponse(error);
                }
            });
		}
	}

}
