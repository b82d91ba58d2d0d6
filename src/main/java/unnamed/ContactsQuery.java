package unnamed;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Query of the phonebook's phone numbers for the contact list: one row per number, with the
 * contact's name and photo. Callers append further " AND ..." conditions to SELECTION.
 */
final class ContactsQuery {

    private ContactsQuery() {
    }

    /** All phone numbers. */
    static final Uri ALL_CONTACTS_URI = Phone.CONTENT_URI;

    /** Phone numbers whose name or number matches the path segment appended to this URI. */
    static final Uri FILTER_URI = Phone.CONTENT_FILTER_URI;

    /** Named entries in visible groups only. */
    static final String SELECTION = Phone.DISPLAY_NAME + "<>''" + " AND " + Phone.IN_VISIBLE_GROUP + "=1";

    static final String SORT_ORDER = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

    /**
     * Column 3 is the photo thumbnail URI where supported, else the contact id, which is what
     * PhonebookContactsListFragment.loadPhoto expects on each platform.
     */
    static final String[] PROJECTION = {
            Phone._ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            DeviceUtils.isModernSearchSupported() ? Phone.PHOTO_THUMBNAIL_URI : Phone.CONTACT_ID,
    };

    static final int ID = 0;
    static final int DISPLAY_NAME = 1;
    static final int NUMBER = 2;
    static final int PHOTO_THUMBNAIL_DATA = 3;
}
