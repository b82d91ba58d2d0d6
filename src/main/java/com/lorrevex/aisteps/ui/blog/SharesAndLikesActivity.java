/*
 * Shows the likes and shares of one blog post as two tabbed pages, with the post id taken from the
 * BLOG_ID extra. Counts reported through the two listener methods rewrite the tab titles and make
 * the indicator redraw.
 */
package com.lorrevex.aisteps.ui.blog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.viewpagerindicator.TabPageIndicator;

import unnamed.BlogPagerAdapter;
import unnamed.LikesCountListener;
import unnamed.SharesCountListener;

public class SharesAndLikesActivity extends BaseRoboFragmentActivity
  implements LikesCountListener, SharesCountListener
{
  private BlogPagerAdapter pagerAdapter;
  private TabPageIndicator pageIndicator;

  @Override
  public final void updateLikeCount(String count)
  {
    BlogPagerAdapter adapter = this.pagerAdapter;
    // Counts that arrive before onCreate has built the adapter are dropped; the title is the
    // count, a space and the localized word, so "3" becomes "3 " followed by the likes string.
    if (adapter != null)
    {
      this.pagerAdapter.likesTitle = (count + " " + getString(R.string.likes));
      // The indicator takes its tab titles from the adapter, so it must be refreshed after a title
      // changes.
      this.pageIndicator.notifyDataSetChanged();
    }
  }

  @Override
  public final void updateShareCount(String count)
  {
    if (this.pagerAdapter != null)
    {
      this.pagerAdapter.sharesTitle = (count + " " + getString(R.string.shares));
      this.pageIndicator.notifyDataSetChanged();
    }
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_shares_and_likes);
    getActionBar().setTitle(R.string.title_activity_shares_and_likes);
    String blogId = getIntent().getStringExtra("BLOG_ID");
    this.pagerAdapter = new BlogPagerAdapter(this, getSupportFragmentManager(), blogId);
    ViewPager pager = (ViewPager)findViewById(R.id.pager);
    pager.setAdapter(this.pagerAdapter);
    this.pageIndicator = ((TabPageIndicator)findViewById(R.id.page_indicator));
    // The indicator is bound only after the pager has its adapter.
    this.pageIndicator.setViewPager(pager);
  }
}
