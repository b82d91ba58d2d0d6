/*
 * Hosts the calendar fragment in a screen with an action bar, and always reports success to
 * whatever started it.
 */
package com.lorrevex.aisteps.ui.calendar;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.CalendarFragment;

public class CalendarActivity extends BaseRoboFragmentActivity {
	
	public CalendarActivity() {
	}
	
	@Override
    public void finish() {
        // The result has to be set before super.finish(), or the caller would not receive it.
        setResult(RESULT_OK);
        super.finish();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framgnetactivity_calendar);
        setupActionBar();
        
        getActionBar().setTitle(getString(R.string.calendar));
        
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
        	.add(R.id.container, new CalendarFragment()).commit();
        }
    }
}
