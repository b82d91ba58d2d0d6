/*
 * List fragment that shows whichever adapter its owner assigns before the view is created, and
 * forwards row taps, with position and view, to an optional listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import roboguice.fragment.RoboListFragment;

public final class RecentListFragment<C> extends RoboListFragment {
    RecentEventAdapter adapter;

    OnRecentItemClickListener listener;

    @Override
    public final void onListItemClick(ListView listView, View clickedView, int position, long id) {
        if (listener != null) {
            listener.onItemClick(position, clickedView);
        }
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
    }
}
