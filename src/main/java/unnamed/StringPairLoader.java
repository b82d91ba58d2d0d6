package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds key/label pairs from string array resources.
 */
public final class StringPairLoader {

	/**
	 * Walks the typed array with the given id and builds a KeyLabelPair from every item that refers to a string
	 * array with exactly 2 strings.
	 * 
	 * @param arra
	 * @param res
	 * @return
	 */
	public static List<KeyLabelPair> loadPairs(final int arra, final Resources res) {
		final List<KeyLabelPair> pairList = new ArrayList<KeyLabelPair>();
		final TypedArray arrarr = res.obtainTypedArray(arra);
		final int len = arrarr.length();
		for (int i = 0; i < len; ++i) {
			// -10 is returned when item i is not a resource reference. Real resource ids are
			// positive, so only real references pass the check.
			final int tryIndex = arrarr.getResourceId(i, -10);
			if (tryIndex > -10) {
				final String[] second = res.getStringArray(tryIndex);
				// Arrays of any other length are skipped silently.
				if (second.length == 2) {
					pairList.add(new KeyLabelPair(second));
				}
			}
		}
		// The typed array must not be read after it is recycled.
		arrarr.recycle();
		return pairList;
	}

}
