package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Rows of the phonebook contact list (a ContactsQuery cursor): name, number, photo and a
 * checkbox. The checked numbers are kept in selectedNumbers, in the order they were checked, so
 * the selection survives row recycling and reloads.
 */
final class ContactsCursorAdapter extends CursorAdapter {

    final PhonebookContactsListFragment fragment;
    private final LayoutInflater inflater;
    final Set<String> selectedNumbers = new LinkedHashSet<String>();

    ContactsCursorAdapter(PhonebookContactsListFragment fragment, Context context) {
        super(context, null, 0);
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = inflater.inflate(R.layout.contacts_phonebook_list_item, parent, false);
        RowHolder holder = new RowHolder();
        holder.titleView = (TextView) row.findViewById(R.id.contacts_phonebook_list_item_title);
        holder.subtitleView = (TextView) row.findViewById(R.id.contacts_phonebook_list_item_subtitle);
        holder.avatarView = (ImageView) row.findViewById(R.id.contacts_phonebook_list_item_avatar);
        holder.checkBox = (CheckBox) row.findViewById(R.id.contacts_phonebook_list_item_checkbox);
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final RowHolder holder = (RowHolder) view.getTag();
        final String number = cursor.getString(ContactsQuery.NUMBER);
        holder.titleView.setText(cursor.getString(ContactsQuery.DISPLAY_NAME));
        holder.subtitleView.setText(number);
        holder.checkBox.setChecked(selectedNumbers.contains(number));
        // The checkbox has toggled itself by the time this runs; its new state is copied to the
        // selection. A click on the row reaches here through performClick.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    selectedNumbers.add(number);
                } else {
                    selectedNumbers.remove(number);
                }
            }
        });
        fragment.imageLoader.loadImage(cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA), holder.avatarView);
    }

    static final class RowHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView avatarView;
        CheckBox checkBox;
    }
}
