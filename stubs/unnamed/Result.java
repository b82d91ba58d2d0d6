/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result, which the app imports under the
 * name unnamed.Result: the value a successful Twitter call delivers.
 */
package unnamed;

public class Result<T> {

	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
