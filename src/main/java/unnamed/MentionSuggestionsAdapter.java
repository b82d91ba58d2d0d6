/*
 * Shows contacts as mention suggestions, one row per contact with name, avatar, and a pro badge
 * when the contact is pro. Rows are recycled through a MentionsViewHolder stored as the view tag.
 * Each bind resets the avatar before loading, so a recycled row never keeps the previous contact's
 * picture.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class MentionSuggestionsAdapter extends ArrayAdapter<Contact> {

	@Inject
	private UserInfoWebService userInfoService;

	private List<Contact> contacts;
	private Activity activity;

	public MentionSuggestionsAdapter(Activity activity, List<Contact> objects) {
		super(activity, R.layout.mentions_list_item, objects);
		this.contacts = objects;
		this.activity = activity;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MentionsViewHolder holder;

		if (convertView == null) {

			// inflate a new view

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			convertView = inflater.inflate(R.layout.mentions_list_item, parent, false);


			holder = new MentionsViewHolder();



			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.proBadge = (ImageView) convertView.findViewById(R.id.pro_badge);



			convertView.setTag(holder);

		}
		else {
			holder = (MentionsViewHolder) convertView.getTag();
		}

		final Contact item = getItem(position);

		if (item != null) {

			holder.title.setText(item.getDisplay());

			// reset
			holder.avatar.setImageDrawable(null);

			String foto = item.getFoto();

			// A photo of length 0 or 1 counts as missing. Cancelling then stops an older pending
			// load into this recycled ImageView from replacing the default picture.
			if ((foto != null) && (foto.length() > 1)) {
				ImageLoader.getInstance().displayImage(foto, holder.avatar);
			}
			else {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
				holder.avatar.setImageResource(R.drawable.user);
			}


			// The badge is cleared for non-pro contacts because the row may be reused from a pro
			// contact's row.
			if (item.isPro()) {
				holder.proBadge.setImageResource(R.drawable.contacts_pro_badge);
			}
			else {
				holder.proBadge.setImageDrawable(null);
			}


		}

		return convertView;

	}

}
