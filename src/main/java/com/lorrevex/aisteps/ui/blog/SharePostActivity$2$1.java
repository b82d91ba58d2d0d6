/*
 * Completes a successful post edit: it logs the response, re-enables the menu item, hides
 * progress, then returns the edit result and closes the screen.
 */
package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import unnamed.AppLog;

final class SharePostActivity$2$1
  implements Response.Listener<GenericJsonEntity>
{
  final SharePostActivity$2 clickListener;

  SharePostActivity$2$1(SharePostActivity$2 clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public final void onResponse(GenericJsonEntity response)
  {
    AppLog.log("updatePost", (Object) ("response = " + response));
    this.clickListener.menuItem.setEnabled(true);
    this.clickListener.activity.hideProgress();
    // The response is only logged, and the position and pk sent back come from the activity, not
    // from the server.
    SharePostActivity.finishWithUpdateResult(this.clickListener.activity);
  }
}
