/*
 * Opens AllTopProfessionalsActivity when the view-all professionals button is tapped, passing the
 * fragment's current showAllNewProfessionals flag, so the screen follows whichever list
 * SortToggleListener last selected.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.category.AllTopProfessionalsActivity;

final class ViewAllProfessionalsListener implements View.OnClickListener {
    final CategoryFragment fragment;

    ViewAllProfessionalsListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), AllTopProfessionalsActivity.class);
        intent.putExtra("EXTRA_SHOW_ALL_NEW_PROFESSIONALS", this.fragment.showAllNewProfessionals);
        this.fragment.startActivity(intent);
    }
}
