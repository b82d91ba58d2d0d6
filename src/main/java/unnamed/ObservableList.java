/*
 * Base for lists that notify a set of ListObservers of item updates and additions, one call per
 * registered observer.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ObservableList<T extends ListItem> {
	
	public static final String TAG = ObservableList.class.getName();

	/**
	 * Observers register by adding to this set directly. Because the set is backed by
	 * ConcurrentHashMap, each observer appears once, and its iterators do not throw
	 * ConcurrentModificationException when observers are added or removed during a notification.
	 */
	public Set<ListObserver<T>> observers = null;

	public ObservableList() {
		AppLog.debug(TAG, "ListView <init>");
		observers = Collections.newSetFromMap(new ConcurrentHashMap<ListObserver<T>, Boolean>());
	}

	public final void notifyItemUpdated(T item, int position) {
		for (ListObserver<T> observer : observers) {
			observer.onItemUpdated(item, position);
		}
	}
	
	public final void notifyItemAdded(T item, final int position) {
		AppLog.debug(TAG, "notifyItemAddedAtPosition position = " +position + " observers size = " +observers.size());
		for(ListObserver observer: observers){
			AppLog.debug(TAG, "notifyItemAddedAtPosition position = " +position +" observer = "+observer.getClass().getName());
			observer.onItemAdded(item, position);
		}
	}
}
