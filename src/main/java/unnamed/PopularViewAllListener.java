/*
 * Opens PopularCategoryViewAllActivity, with no extras, when the popular-categories slider's
 * view-all label is tapped; the fragment supplies the context and starts it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.category.PopularCategoryViewAllActivity;

final class PopularViewAllListener implements View.OnClickListener {
    final CategoryFragment fragment;

    PopularViewAllListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), PopularCategoryViewAllActivity.class);
        this.fragment.startActivity(intent);
    }
}
