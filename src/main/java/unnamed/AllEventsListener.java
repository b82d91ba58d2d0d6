/*
 * Opens AllEventsActivity when a slider's view-all label is tapped, passing EXTRA_TOP_EVENTS as
 * true from the top-events slider and false from the fast-growing one; CategoryFragment creates
 * one per label.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.category.AllEventsActivity;

final class AllEventsListener implements View.OnClickListener {
    private final boolean showTopEvents;
    private final CategoryFragment fragment;

    AllEventsListener(CategoryFragment fragment, boolean showTopEvents) {
        this.fragment = fragment;
        this.showTopEvents = showTopEvents;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), AllEventsActivity.class);
        intent.putExtra("EXTRA_TOP_EVENTS", this.showTopEvents);
        this.fragment.startActivity(intent);
    }
}
