package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import com.lorrevex.aisteps.R;

import roboguice.activity.RoboListActivity;

/**
 * Base class for list activities; enables the indeterminate progress feature, sets a white list background and
 * clears the action bar title
 */
public abstract class BaseRoboListActivity extends RoboListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set, which includes the
        // list view that ListActivity installs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // getListView() makes ListActivity install its default list content if none has been set
        // yet.
        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            // The spinner is hidden only when an action bar exists.
            setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button navigates back
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
