/*
 * Shows the editors' choice fragment under a fixed title and gives the fragment no arguments.
 */
package com.lorrevex.aisteps.ui.category;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.EditorsChoiceFragment;

/**
 * 编辑选择所有活动
 */
public class EditorsChoiceAllEventsActivity extends BaseRoboFragmentActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_editorschoiceallevents);
         getActionBar().setTitle(R.string.category_editors_choice);
         // After recreation the fragment manager has already restored the fragment, so returning
         // here keeps a single copy in the container.
         if (savedInstanceState != null) return;
         EditorsChoiceFragment fragment = new EditorsChoiceFragment();
         getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}
}
