/*
 * Keeps a snapshot of the adapter's full item list while a search is active, so that each query is
 * matched against the complete list rather than against earlier results. The first non-empty query
 * copies the adapter's items into savedItems. Every later query replaces the adapter contents with
 * the snapshot's getItemsThatStartWith result. An empty query or onReset puts the snapshot back
 * and drops it.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterSearchController<T extends Searchable> extends SearchController {
	
	private static final String TAG = ""+AdapterSearchController.class.getName();
	   /**
	    * Holds the full list while a search is active; it is null when no search is running.
	    */
	   public SearchableFilter<T> savedItems = null;

	public abstract  ItemArrayAdapter<T> getAdapter();
	   
	   /**
	    * Does nothing while getAdapter returns null; otherwise it clears, refills and notifies in
	    * that order.
	    */
	   public final void setAdapterItems(List<T> items) {
		   if (getAdapter() != null) {
			   getAdapter().clear();
			   getAdapter().addItems(items);
			   getAdapter().notifyDataSetChanged();
		   }
	   }
	   
	   private void restoreAdapterItems() {
		   if (savedItems != null) {
			   Log.e(TAG, "restoreAdapterItems() savedAdapterListItems.getAllItems() size = " +savedItems.items.size());
			   setAdapterItems(savedItems.items);
			   // Set back to null so that the next non-empty query takes a fresh snapshot of the
			   // adapter.
			   savedItems = null;
		   }
	   }
	   
	   /**
	    * Take adapter items [Anna, Bob]: "A" snapshots both and shows the matches for "A"; "B"
	    * then filters the same snapshot, not the narrowed list; "" restores [Anna, Bob]. A null
	    * name throws NullPointerException.
	    */
	   @Override
	   public void filter(String name) {
		   if (name.equals("")) {
			   restoreAdapterItems();
		   } else {
			   if (savedItems == null) {
				   List<T> items = getAdapter() != null ? getAdapter().getAllItems() : new ArrayList<T>();
				   savedItems = new SearchableFilter<T>(items);
			   }
			   setAdapterItems(savedItems.getItemsThatStartWith(name));
		   } 
	   }
	   
	   @Override
	   public void onReset() {			
		   restoreAdapterItems();

	   }

	    @Override
	    public void onStop() {	
	    }
}
