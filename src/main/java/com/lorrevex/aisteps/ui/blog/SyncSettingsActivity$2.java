/*
 * Handles a failed load of the social connections: it hides the progress indicator and logs the
 * error, leaving the sync rows unchanged.
 */
package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

final class SyncSettingsActivity$2
  implements Response.ErrorListener
{
  final SyncSettingsActivity activity;

  SyncSettingsActivity$2(SyncSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
    this.activity.hideProgress();
    AppLog.log(SyncSettingsActivity.TAG, "volleyError", error);
  }
}
