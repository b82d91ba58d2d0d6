package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import roboguice.activity.RoboActivity;

/**
 * Base class for simple activities; enables the indeterminate progress feature and clears the action bar title
 */
public abstract class BaseRoboActivity extends RoboActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set. Requesting it later
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        // The progress spinner starts hidden.
        if (this != null) {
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
        // Other items are reported as unhandled, so subclasses can handle them.
        return false;
    }
}
