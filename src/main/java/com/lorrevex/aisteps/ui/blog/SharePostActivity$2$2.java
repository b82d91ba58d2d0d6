package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

/**
 * A failed edit is logged, then the screen closes with the same result code 5 as a success.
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
    SharePostActivity.finishWithUpdateResult(this.clickListener.activity);
  }
}
