/*
 * Fills the professional profile screen once a user-info request succeeds. It copies the
 * response's text fields into the fragment's views and stores the SIP id for the call-ended
 * receiver. It wires the call, video and chat buttons to click handlers that capture the
 * response's SIP id, name and photo, or disables them. Last, it shows the free-trial time and
 * decides whether the action buttons are visible. The fragment, its onActivityResult reload and
 * the call-ended receiver all create this listener, so each successful reload repeats the whole
 * pass.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.professional.ProService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import unnamed.AppLog;

final class ProfessionalDetailsFragment$2
	implements Response.Listener
{
	final ProfessionalDetailsFragment fragment;
	final FragmentActivity activity;
	final View view;

	public final void onResponse(Object res) {
		UserInfo infos = (UserInfo) res;
		AppLog.debug(ProfessionalDetailsFragment.TAG, "getUserInfoListener onResponse");
		// Responses can arrive after the fragment has been detached; getString below needs an
		// attached fragment, so the late result is dropped.
		if (!this.fragment.isAdded()) {
			return;
		}
		if (activity != null) {
			activity.setProgressBarIndeterminateVisibility(false);
		}
		// Matches "m" or "f" case-insensitively; any other or null value leaves the gender text as
		// it was.
		if ((infos.getGender() != null) &&
			(infos.getGender().equalsIgnoreCase("m"))) {
			fragment.gender.setText(R.string.male);
		} else if ((infos.getGender() != null) &&
			(infos.getGender().equalsIgnoreCase("f"))) {
			fragment.gender.setText(R.string.female);
		}
		fragment.name.setText(infos.getName());
		fragment.surname.setText(infos.getSurname());
		// Stored so the call-ended receiver can tell whether a finished call involved this
		// professional.
		fragment.proSip = infos.getSipPro();
		String expDesc = infos.getExpDesc();
		// The description is only ever made visible here, so once shown it stays visible on later
		// reloads even if the text becomes empty.
		if ((expDesc != null) && (expDesc.length() > 0)) {
			fragment.desc.setVisibility(View.VISIBLE);
			fragment.desc.setLinkedText(expDesc);
		}
		fragment.title.setText(infos.getTitle());
		fragment.occupation.setText(infos.getOccupation());
		fragment.education.setText(infos.getEducation());
		fragment.expYears.setText(String.format(fragment.getString(R.string.n_years),
			new Object[] {infos.getExpYears()}));
		fragment.languages.setText(infos.getLanguages());
		fragment.company.setText(infos.getCompany());
		fragment.videoPriceView.setText(infos.getVideoPrice() + "$");
		fragment.voicePriceView.setText(infos.getVoicePrice() + "$");
		fragment.chatPriceView.setText(infos.getChatPrice() + "$");
		List<ProService> services = infos.getProServices();
		if (services != null) {
			// comma-separated list of the service texts
			StringBuilder builder = new StringBuilder();
			Iterator localIterator = services.iterator();
			while (true) {
				if (!localIterator.hasNext()) {
					// Each service adds a trailing comma, so the last one is removed: services
					// "Tax" and "Audit" give "Tax,Audit,", which becomes "Tax,Audit". An empty
					// list leaves the builder empty and sets empty text.
					if (builder.length() > 0) {
						builder.deleteCharAt(builder.length() - 1);
					}
					fragment.services.setText(builder.toString());
					break;
				}
				builder.append(((ProService) localIterator.next()).getText());
				builder.append(",");
			}
		}
		String displayPro = infos.getDisplayPro();
		String photo = infos.getFoto();
		String sipPro = infos.getSipPro();
		LinearLayout callButton = (LinearLayout) view
				.findViewById(R.id.professional_details_call_button);
		// Each channel flag chooses between attaching a click handler and disabling the button. A
		// button that is disabled here is not re-enabled by a later reload.
		if (infos.isVoiceEnabled()) {
				callButton.setOnClickListener(new ProfessionalDetailsFragment$2$1(this, sipPro, displayPro, photo));
		} else {
			callButton.setEnabled(false);
		}

		LinearLayout videoButton = (LinearLayout) view
				.findViewById(R.id.professional_details_video_button);
		if (infos.isVideoEnabled()) {
				videoButton.setOnClickListener(new ProfessionalDetailsFragment$2$2(this, sipPro, displayPro, photo));
		} else {
			videoButton.setEnabled(false);
		}

		LinearLayout chatButton = (LinearLayout) view
				.findViewById(R.id.professional_details_chat_button);
		if (infos.isChatEnabled()) {
				chatButton.setOnClickListener(new ProfessionalDetailsFragment$2$3(this, sipPro, displayPro));
		} else {
			chatButton.setEnabled(false);
		}

		fragment.details.setVisibility(View.VISIBLE);
		// Free time is shown only when the professional offers a positive number of seconds and
		// the current user has not used them. For example, 90 seconds become a Date 90000 ms after
		// the epoch, formatted in UTC as "01:30".
		if ((infos.getProFreeSec() > 0)
				&& (!infos.isFreeSecondsUsed())) {
			fragment.freeTime.setVisibility(View.VISIBLE);
			SimpleDateFormat freeFormat = new SimpleDateFormat("mm:ss");
			// Formatting in UTC keeps the local time-zone offset out of the minutes and seconds.
			freeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String str3 = freeFormat.format(new Date(
					infos.getProFreeSec() * 1000));
			// Viewers who are looking at their own profile, or who are professionals themselves,
			// get the freeSecOwn wording; everyone else gets freeSecPro.
			if ((fragment.userId.equals(fragment.userService.getUserId()))
					|| (fragment.userService.isProfessional())) {
				expDesc = fragment.getString(R.string.freeSecOwn, str3);
			} else {
				expDesc = fragment.getString(R.string.freeSecPro, str3);
			}
			fragment.freeTime.setText(Html.fromHtml(expDesc));
		} else {
			fragment.freeTime.setVisibility(View.GONE);
		}
		// The same test hides the button row, so users cannot call, video or chat from their own
		// profile or from another professional's profile.
		if ((fragment.userId.equals(fragment.userService.getUserId()))
				|| (fragment.userService.isProfessional())) {
			fragment.buttonLine.setVisibility(View.GONE);
		} else {
			fragment.buttonLine.setVisibility(View.VISIBLE);
		}
	}

	ProfessionalDetailsFragment$2(ProfessionalDetailsFragment fragment, FragmentActivity activity, View view){
		this.fragment = fragment;
		this.activity = activity;
		this.view = view;
	}
}
