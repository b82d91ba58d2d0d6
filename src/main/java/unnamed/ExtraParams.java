/*
 * Holds a mutable list of extra values, empty at construction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ExtraParams {
	public List<Object> items ;

	public ExtraParams() {
		items = new ArrayList<Object>();
	}
}
