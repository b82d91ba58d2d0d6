/*
 * Callback for a tap on a recents row, given its position and view.
 */
package unnamed;

import android.view.View;

public interface OnRecentItemClickListener {
	void onItemClick(int position, View view);
}
