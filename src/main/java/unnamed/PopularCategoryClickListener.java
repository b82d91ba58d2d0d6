/*
 * Opens PopularCategoryActivity for one popular category when its slider icon is tapped, passing
 * the category pk as EXTRA_CATEGORY_ID and starting the activity through the
 * CategorySliderPopulator's activity field.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.rest.entity.category.PopularCategory;
import com.lorrevex.aisteps.ui.category.PopularCategoryActivity;

final class PopularCategoryClickListener implements View.OnClickListener {
    final CategorySliderPopulator parent;
    final PopularCategory category;

    PopularCategoryClickListener(CategorySliderPopulator parent, PopularCategory category) {
        this.parent = parent;
        this.category = category;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.parent.activity, PopularCategoryActivity.class);
        intent.putExtra("EXTRA_CATEGORY_ID", this.category.getCategoryPk());
        this.parent.activity.startActivity(intent);
    }
}
