/*
 * Opens PopularCategoryActivity without EXTRA_CATEGORY_ID when the A-Z categories button is
 * tapped, unlike PopularCategoryClickListener, which passes a category pk.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.category.PopularCategoryActivity;

final class ViewAllCategoriesListener implements View.OnClickListener {
    final CategoryFragment fragment;

    ViewAllCategoriesListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), PopularCategoryActivity.class);
        this.fragment.startActivity(intent);
    }
}
