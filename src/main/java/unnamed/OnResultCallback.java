package unnamed;

/**
 * A simple callback that receives a value.
 * 
 */
public abstract class OnResultCallback<T> {

	/**
	 * Called with the supplied value.
	 * 
	 * @param result
	 *            The data that's been supplied to the callback.
	 */
	public abstract void onResult(T result);
}
