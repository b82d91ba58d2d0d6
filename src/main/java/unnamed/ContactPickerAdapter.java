/*
 * Lists contacts with checkboxes so the user can pick several, then reports the sips of the picked
 * ones. The checked state is kept on each Contact rather than on the row. Recycled rows restore it
 * when bound, and getCheckedSips reads it from the shared list. Presence icons appear only for
 * contacts whose confirmed value is "1".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerAdapter extends ItemArrayAdapter<Contact> {

	private Activity								activity;

	/**
	 * This is public and is the same list passed to the superclass; getCheckedSips scans it.
	 */
	public List<Contact>	contacts;

	public ContactPickerAdapter(Activity act, List<Contact> objects) {
		super(act, R.layout.contacts_add_list_item, objects);
		contacts = objects;

		activity = act;

	}

	/**
	 * Returns a new list of sips in list order, empty when nothing is checked.
	 */
	public ArrayList<String> getCheckedSips() {
		ArrayList<String> tmpSips = new ArrayList<String>();

		for (Contact contact : contacts) {
			if (contact.isChecked()) {
				tmpSips.add(contact.getSip());
			}
		}

		return tmpSips;

	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ContactPickerViewHolder holder;

		if (convertView == null) {

			// inflate a new view

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contacts_add_list_item, parent, false);


			holder = new ContactPickerViewHolder();

			holder.rootView = convertView;

			holder.title = (TextView) convertView.findViewById(R.id.contacts_add_item_title);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.contacts_add_item_avatar);
			holder.indicator = (ImageView) convertView.findViewById(R.id.contacts_add_item_indicator);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_add_item_checkbox);

			convertView.setTag(holder);
		}
		else {
			holder = (ContactPickerViewHolder) convertView.getTag();
		}

		final Contact item = getItem(position);


		if (item != null) {
			holder.title.setText(item.getDisplay());
			// Restores the stored state, since a recycled checkbox would otherwise show the
			// previous contact's choice.
			holder.checkBox.setChecked(item.isChecked());

			// reset so we won't have flashes when recycling views
			holder.avatar.setImageDrawable(null);

			if ((item.getFoto() != null) && (item.getFoto().length() > 1)) {
				ImageLoader.getInstance().displayImage(item.getFoto(), holder.avatar);
			}
			else {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
				holder.avatar.setImageResource(R.drawable.user);
			}


			// The value is compared as text, ignoring case, so a null confirmed value hides the
			// indicator.
			if ("1".equalsIgnoreCase(item.getConfirmed())) {
				holder.indicator.setVisibility(View.VISIBLE);
				final int presence = item.getPresenceStatus();
				// 0 offline, 1 online, 2 away, 3 busy
				if (presence == 0) {
					holder.indicator.setImageResource(R.drawable.offline);
				}
				else if (presence == 1) {
					holder.indicator.setImageResource(R.drawable.online);
				}
				else if (presence == 2) {
					holder.indicator.setImageResource(R.drawable.away);
				}
				else if (presence == 3) {
					holder.indicator.setImageResource(R.drawable.busy);
				}
				else {
					holder.indicator.setImageDrawable(null);
				}
			}
			else {

				holder.indicator.setVisibility(View.GONE);
			}



			// A row tap flips the state read from the checkbox and writes the result back to both
			// the contact and the checkbox.
			holder.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (holder.checkBox.isChecked()) {
						item.setChecked(false);
					}
					else {
						item.setChecked(true);
					}
					holder.checkBox.setChecked(item.isChecked());

				}
			});



			// A CheckBox toggles itself before its click listener runs. Its state here is already
			// the new one and is only copied to the contact.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (holder.checkBox.isChecked()) {
						item.setChecked(true);
					}
					else {
						item.setChecked(false);
					}

				}
			});



		}

		return convertView;

	}



}
