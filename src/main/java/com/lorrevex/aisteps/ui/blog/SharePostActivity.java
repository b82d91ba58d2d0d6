/*
 * Lets the user reshare a blog feed item with a note and a visibility choice, or edit the text of
 * an earlier share. onCreate builds a draft from the intent and the current user, and the share
 * button's listener changes its visibility. The menu item's listener sends either a new share or
 * an edit, and both paths end with a result intent that carries the clicked list position back to
 * the caller.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.widgets.SharedBlogPostWidget;
import com.lorrevex.aisteps.user.UserService;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ShareDraft;

@ContentView(R.layout.activity_blog_share_post)
public class SharePostActivity extends BaseRoboFragmentActivity {

	@Inject BlogWebService blogWebService;
	@InjectView(R.id.blog_share_inner_post) SharedBlogPostWidget sharedPostWidget;
	
	@InjectView(R.id.post_edit_text) EditText postEditText;
	
	/**
	 * This is the position in the caller's list, or -1 when it is not supplied; both result
	 * intents return it unchanged.
	 */
	int clickedPosition = -1;

	@InjectView(R.id.share_button) private LinearLayout shareButton;
	@InjectView(R.id.share_button_text) TextView shareButtonText;
	
	@Inject private UserService userService;
	
	BlogFeed blogFeed;
	
	/**
	 * For new shares, title holds the customer pk and text holds the blog pk, which is what the
	 * URL builder reads.
	 */
	ShareDraft shareDraft;
	

	final  static String TAG = SharePostActivity.class.getCanonicalName(); 
	
	private String shareText=""; //come in if the activity was started for an update rather than a new share
	/**
	 * True only when EXTRA_SHARE_TEXT was in the launching intent; it selects the edit path and
	 * the Update menu title.
	 */
	boolean isUpdate=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.share_post));
		setProgressBarIndeterminateVisibility(false);

		// The intent must carry a feed, since getBlogPk is called on it below.
		blogFeed = (BlogFeed) getIntent().getSerializableExtra("EXTRA_BLOG_FEED");
		clickedPosition = getIntent().getIntExtra("EXTRA_CLICKED_POSITION", -1);
		AppLog.log(TAG, (Object) ("blogFeed to share = " + blogFeed));
		sharedPostWidget.bind(blogFeed, null);
		
		shareDraft = new ShareDraft();
		shareDraft.title = userService.getUserId();  //customer pk!
		shareDraft.text = blogFeed.getBlogPk() + "";
		// Starts at FRIENDS to match the label put on the share button at the end of onCreate.
		shareDraft.security = Security.FRIENDS;

		if(!userService.isProSelected()) {
			shareDraft.profile = Profile.STANDARD;
		} else {
			shareDraft.profile = Profile.PROFESSIONAL;
		}

		if (getIntent().hasExtra("EXTRA_SHARE_TEXT")){
			shareText = getIntent().getStringExtra("EXTRA_SHARE_TEXT");
			postEditText.setText(shareText);
			isUpdate=true;
		}
		
		
		shareButtonText.setText(getString(R.string.blog_write_post_share_friends));
		shareButton.setOnClickListener(new SharePostActivity$1(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuItem menuItem = menu.add(getString(R.string.share));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (isUpdate){
			menuItem.setTitle(R.string.update);
		}

		menuItem.setOnMenuItemClickListener(new SharePostActivity$2(this, menuItem));
		return super.onCreateOptionsMenu(menu);
	}

	// Returns the edited post's position and pk to the caller and closes the screen
	static void finishWithUpdateResult(SharePostActivity activity) {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_CLICKED_POSITION", activity.clickedPosition);
		intent.putExtra("blogPk", activity.getIntent().getLongExtra("blogPk",0));
		// Result code 5 marks an edit; the pk is the one the screen was opened with, or 0 if it is
		// absent.
		activity.setResult(5, intent);
		activity.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard of the edit field whenever the screen leaves the foreground.
		CommonUtils.hideKeyboard(this, postEditText);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
