package unnamed;

import android.app.Activity;

import com.lorrevex.aisteps.rest.entity.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocked contacts with the contact picker's checkbox rows, for choosing whom to unblock.
 */
public final class BlockedContactsAdapter extends ContactPickerAdapter {

	public BlockedContactsAdapter(Activity act, List<Contact> objects) {
		super(act, objects);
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
}
