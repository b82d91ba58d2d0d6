package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Blocked contacts with a checkbox per row, for choosing whom to unblock. As in the contact
 * picker, the checked state is kept on each Contact so it survives row recycling.
 */
public final class BlockedContactsAdapter extends ItemArrayAdapter<Contact> {

	private final Activity activity;

	private final List<Contact> contacts;

	public BlockedContactsAdapter(Activity act, List<Contact> objects) {
		super(act, R.layout.contacts_add_list_item, objects);
		contacts = objects;
		activity = act;
	}

	/**
	 * The usernames of the checked contacts, in list order; empty when nothing is checked.
	 */
	public List<String> getSelectedUsernames() {
		List<String> usernames = new ArrayList<String>();
		for (Contact contact : contacts) {
			if (contact.isChecked()) {
				usernames.add(contact.getId());
			}
		}
		return usernames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactPickerViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contacts_add_list_item, parent, false);
			holder = new ContactPickerViewHolder();
			holder.rootView = convertView;
			holder.title = (TextView) convertView.findViewById(R.id.contacts_add_item_title);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.contacts_add_item_avatar);
			holder.indicator = (ImageView) convertView.findViewById(R.id.contacts_add_item_indicator);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_add_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ContactPickerViewHolder) convertView.getTag();
		}

		final Contact item = getItem(position);
		if (item != null) {
			holder.title.setText(item.getDisplay());
			holder.checkBox.setChecked(item.isChecked());
			holder.avatar.setImageDrawable(null);
			if ((item.getFoto() != null) && (item.getFoto().length() > 1)) {
				ImageLoader.getInstance().displayImage(item.getFoto(), holder.avatar);
			} else {
				holder.avatar.setImageResource(R.drawable.user);
			}
			// A blocked contact's presence is not shown.
			holder.indicator.setVisibility(View.GONE);
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setChecked(!holder.checkBox.isChecked());
					holder.checkBox.setChecked(item.isChecked());
				}
			});
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setChecked(holder.checkBox.isChecked());
				}
			});
		}
		return convertView;
	}
}
