/*
 * Reports a failed share request through the inherited activity error handling, then re-enables
 * the menu item so it can be tapped again.
 */
package com.lorrevex.aisteps.ui.blog;

import android.support.v4.app.FragmentActivity;

import com.android.volley.error.VolleyError;

import unnamed.ActivityErrorListener;

final class SharePostActivity$2$4 extends ActivityErrorListener
{
  final SharePostActivity$2 clickListener;

  SharePostActivity$2$4(SharePostActivity$2 clickListener, FragmentActivity activity)
  {
    super(activity, true);
    this.clickListener = clickListener;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
    super.onErrorResponse(error);
    this.clickListener.menuItem.setEnabled(true);
  }
}
