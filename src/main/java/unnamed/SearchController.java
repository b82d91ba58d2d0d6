/*
 * Base contract for search UIs: filter runs a query, onFilterResult receives results, and onReset
 * and onStop default to doing nothing.
 */
package unnamed;

public abstract class SearchController {

	public abstract void onFilterResult(String name);

	public void onReset() {};

	public abstract void filter(String name);
	
	public void onStop() {}
}
