package com.lorrevex.aisteps.ui.category;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.PopularCategoryFragment;

/**
 * 以单独的activity显示 PopularCategoryFragment.
 */
public class PopularCategoryViewAllActivity extends BaseRoboFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_category_view_all);

        // Add the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding again would duplicate it.
        if (savedInstanceState == null) {
            PopularCategoryFragment fragment = new PopularCategoryFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
