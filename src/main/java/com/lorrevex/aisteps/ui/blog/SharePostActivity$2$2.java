package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

/**
 * A failed edit is logged and the screen stays open with the item enabled, so the user can retry.
 */
final class SharePostActivity$2$2
  implements Response.ErrorListener
{
  final SharePostActivity$2 clickListener;

  SharePostActivity$2$2(SharePostActivity$2 clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
    AppLog.log(SharePostActivity.TAG, "VolleyError", error);
    this.clickListener.menuItem.setEnabled(true);
    this.clickListener.activity.hideProgress();
  }
}
