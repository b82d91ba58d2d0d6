/*
 * Hosts the top professionals fragment under a fixed title and passes it the caller's whole set of
 * intent extras as its arguments.
 */
package com.lorrevex.aisteps.ui.category;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.AllTopProfessionalsFragment;

/**
 * 显示所有顶级专业人士的activity
 */
public class AllTopProfessionalsActivity extends BaseRoboFragmentActivity{

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_alltopprofessionals);
         getActionBar().setTitle(R.string.category_top_professionals);
         AllTopProfessionalsFragment fragment = new AllTopProfessionalsFragment();
         fragment.setArguments(getIntent().getExtras());
         // A new fragment is built on every creation but added only on the first one; after
         // recreation the fragment manager restores the earlier fragment instead.
         if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

	}



}
