/*
 * Array adapter for Searchable items that adds a copy of all current items and bulk insertion.
 * AdapterSearchController uses both to snapshot and refill the list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public abstract class ItemArrayAdapter <T extends Searchable> extends ArrayAdapter<T> {

    public ItemArrayAdapter(Context c, int itemViewId) {
        super(c, itemViewId);
    }
    
    /**
     * Only this constructor runs member injection; the two-argument one does not.
     */
    public ItemArrayAdapter(Context context, int textViewResourceId, List<T> items) {
        super(context, textViewResourceId, items);
        RoboGuice.injectMembers(context, this);
    }
    
    /**
     * Builds a new list through getCount and getItem, so later changes to the adapter do not
     * affect it.
     */
    public final List<T> getAllItems() {
        List<T> items = new ArrayList<T>();

        for (int i = 0; i < getCount(); i++) {
            T item = getItem(i);
            items.add(item);
        }

        return items;
    }
    
    @SuppressLint("NewApi")
    public final void addItems(final List<T> items) {
        // ArrayAdapter.addAll exists from HONEYCOMB on; older releases add the items one by one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(items);
        } else {
            for (T item: items) {
                add(item);
            }
        }
    }
}
