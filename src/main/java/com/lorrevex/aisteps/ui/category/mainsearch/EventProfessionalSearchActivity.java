/*
 * Shows search results for the text passed in the launching intent's "EXTRA_SEARCH" extra. That
 * text becomes the action bar title and goes to a SearchPagerAdapter, whose pages fill a ViewPager
 * that has a tab indicator bound to it.
 */
package com.lorrevex.aisteps.ui.category.mainsearch;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.viewpagerindicator.TabPageIndicator;

import unnamed.SearchPagerAdapter;

public class EventProfessionalSearchActivity extends BaseRoboFragmentActivity {

	@Inject
	private EventWebService eventWebService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set progress
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String searchText = intent.getStringExtra("EXTRA_SEARCH");
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(searchText);
		}
		setContentView(R.layout.activity_event_pro_search_result);

		// The search text is passed on as read, including null when the extra is absent.
		SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(this,
				getSupportFragmentManager(), searchText);
		ViewPager viewPager = (ViewPager) findViewById(R.id.event_pro_search_pager);
		viewPager.setAdapter(pagerAdapter);
		// bind the tab indicator to the pager
		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.event_pro_search_indicator);
		titleIndicator.setViewPager(viewPager);
	}
}
