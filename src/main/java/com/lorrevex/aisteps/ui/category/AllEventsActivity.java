/*
 * Shows either the top events list or the new and fast-growing events list in one fragment. A
 * boolean intent extra picks which one: it sets the action bar title and is passed on in the
 * fragment's arguments.
 */
package com.lorrevex.aisteps.ui.category;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.TopEventsFragment;

/**
 * 最佳事件, 新的和发展非常快的事件
 */
public class AllEventsActivity extends BaseRoboFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allevents);
        // When the extra is missing it defaults to true, so a caller that passes nothing gets top
        // events.
        boolean isTopEvents = getIntent().getBooleanExtra("EXTRA_TOP_EVENTS",true);

        if(isTopEvents){
            getActionBar().setTitle(R.string.category_top_events);
        }else{
            getActionBar().setTitle(R.string.category_new_and_fast_growing);
        }
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the fragment that was already added.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_TOP_EVENTS",isTopEvents);
            TopEventsFragment fragment = new TopEventsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
