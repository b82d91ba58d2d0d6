/*
 * Binds a list of phonebook contacts to recycled rows that show a name, a secondary display line,
 * an avatar and a checkbox, and keeps each contact's checked flag in step with that checkbox.
 * getView inflates a row only when no recycled view is given, caching its child views in a holder
 * stored as the view's tag. Clicks on the row or the checkbox write the new state into the contact
 * object, so getCheckedSips can read the selection straight from the list without touching any
 * view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.AvatarService;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContact;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhonebookContactAdapter extends ItemArrayAdapter<PhonebookContact> {

	private static final String TAG = PhonebookContactAdapter.class
			.getSimpleName();

	private Activity activity;

	/**
	 * Kept so getCheckedSips can scan the same contact objects whose checked flags the click
	 * listeners set.
	 */
	private List<PhonebookContact> contacts;

	@Inject
	AvatarService avatarService;

	public PhonebookContactAdapter(Activity activity,
								   List<PhonebookContact> objects) {
		super(activity, R.layout.contacts_phonebook_list_item, objects);
		this.contacts = objects;
		this.activity = activity;
	}

	/**
	 * Returns the SIPs of checked contacts in list order, or an empty list if none is checked; for
	 * example A checked, B not, C checked gives A's and C's SIPs.
	 */
	public final List<String> getCheckedSips() {
		final List<String> checkedSips = new ArrayList<String>();
		for (PhonebookContact contact : contacts) {
			if (contact.isChecked()) {
				checkedSips.add(contact.getSip());
			}
		}
		return checkedSips;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhonebookContactViewHolder holder;

		final PhonebookContact item;

		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.contacts_phonebook_list_item, parent, false);
			holder = new PhonebookContactViewHolder();
			holder.itemView = convertView;
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contacts_phonebook_list_item_title);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.contacts_phonebook_list_item_subtitle);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.contacts_phonebook_list_item_avatar);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.contacts_phonebook_list_item_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (PhonebookContactViewHolder) convertView.getTag();
		}

		item = getItem(position);

		AppLog.log("PhonebookContact", (Object) ("position = " + position));

		if (null != item) {
			holder.titleView.setText(item.getDisplayFromPhonebook());

			String subTitle = item.getDisplay();

			holder.subtitleView.setText(subTitle);
			// Restored from the item on every bind, since a recycled row may still show the
			// previous contact's state.
			holder.checkBox.setChecked(item.isChecked());

			if (!TextUtils.isEmpty(item.getFoto())) {
				AppLog.log(TAG, "contact.getFoto() = " + item.getFoto() +
						" position = " + position);
			}

			// Called whether or not the photo value is empty; the check above only logs it.
			avatarService.loadAvatar(item.getFoto(), holder.avatarView);

			// Clicking the row toggles the contact's checked state
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The checkbox mirrors the item here, so this flips the item and then pushes
					// the result back to the checkbox; setting the listeners on every bind makes a
					// recycled row's clicks reach the item now shown.
					if (holder.checkBox.isChecked())
					{
						item.setChecked(false);
					}
					else
					{
						item.setChecked(true);
					}

					holder.checkBox.setChecked(item.isChecked());
				}
			});



			// A click on the checkbox has already toggled it before this runs, so its new state is
			// copied into the item instead of flipped again.
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (holder.checkBox.isChecked())
					{
						item.setChecked(true);
					}
					else
					{
						item.setChecked(false);
					}
				}
			});

		}

		return convertView;
	}

}
