/*
 * Keeps ListItems in a sorted, duplicate-free list and tells the inherited observers about each
 * add, update, removal and clear, giving the position affected. Each add sorts the list again, so
 * the reported position is the item's place after sorting.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CustomListAdapter<E extends ListItem> extends ObservableList<E> {

	private static final String TAG = ""+CustomListAdapter.class.getName();

	protected final transient List<E> items = new ArrayList<E>();

	public final E getItem(int position) {
		AppLog.debug(TAG, "getItem position = " +position + " items = "+items.size());
		return items.get(position);
	}

	public void clear() {
		items.clear();

		// Observers get one onListCleared and no per-item removals.
		for (ListObserver<E> observer : observers) {
			observer.onListCleared();
		}
	}

	public void addAll(Collection<E> items) {
		AppLog.debug(TAG, "CustomListAdapterDebug addAll items = " +items.size());


		// The lock covers the whole batch, but single addItem calls elsewhere do not take it.
		synchronized(this.items){

			int listItemSizeBeforeAdding = this.items.size();
			for (E item : items) {
				addItem(item);
			}

			AppLog.debug(TAG, "CustomListAdapterDebug listItemSizeBeforeAdding " +listItemSizeBeforeAdding +" after = "+this.items.size());
		}
	}

	public final void updateItem(E item) {
		// The slot is found with equals, so the new object replaces the equal one; items that are
		// not found are ignored.
		int itemIndex = items.indexOf(item);
		AppLog.debug(TAG, "update itemIndex = " +itemIndex);
		if (itemIndex >= 0) {
			items.set(itemIndex, item);
			notifyItemUpdated(item, itemIndex);
		}
	}
	
	public final void updateItemAt(E item, int itemIndex) {
		AppLog.debug(TAG, "update itemIndex = " +itemIndex);
		// Only negative indexes are skipped; an index at or past the size makes set throw
		// IndexOutOfBoundsException.
		if (itemIndex >= 0) {
			items.set(itemIndex, item);
			notifyItemUpdated(item, itemIndex);
		}
	}

	public final int getCount() {
		AppLog.debug(TAG, "getCount items = " +items.size());
		return items.size();
	}

	public final void removeItem(int positionToRemove) {
		// Out-of-range positions are silently ignored.
		if (positionToRemove >= 0 && positionToRemove < items.size()) {
			items.remove(positionToRemove);

			for (ListObserver<E> observer : observers) {
				observer.onItemRemoved(positionToRemove);
			}
		}
	}

	public boolean addItem(E item) {
		AppLog.debug(TAG, "CustomListAdapterDebug before size = " +items.size() +" listItems.contains(item) = " +items.contains(item));
		boolean added = false;
		// Add, sort, then report: given [A, C], adding B sorts to [A, B, C] and reports position
		// 1. An equal item already present leaves the list unchanged and returns false.
		if (!items.contains(item)) {
			items.add(item);
			Collections.sort(items);
			AppLog.debug(TAG, "CustomListAdapterDebug add lastIndexOf = " +items.lastIndexOf(item) + " size = " +items.size());

			AppLog.debug(TAG, "CustomListAdapterDebug item = "+item);
			notifyItemAdded(item, items.lastIndexOf(item));
			added = true;
		}
		return added;
	}

}
