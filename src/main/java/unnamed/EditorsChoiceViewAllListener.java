/*
 * Opens EditorsChoiceAllEventsActivity, with no extras, when the first slider's view-all label is
 * tapped; the fragment supplies both the context and the startActivity call.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.category.EditorsChoiceAllEventsActivity;

final class EditorsChoiceViewAllListener implements View.OnClickListener {
    final CategoryFragment fragment;

    EditorsChoiceViewAllListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), EditorsChoiceAllEventsActivity.class);
        this.fragment.startActivity(intent);
    }
}
