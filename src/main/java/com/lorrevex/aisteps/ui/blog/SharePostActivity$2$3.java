/*
 * Handles the server reply to a new share. On success it hands the share's identifiers back to the
 * caller and closes the screen, and otherwise it shows the server message and leaves the screen
 * open.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.blog.BlogShareResponse;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.FragmentResponseListener;

final class SharePostActivity$2$3 extends FragmentResponseListener
{
  final SharePostActivity$2 clickListener;

  SharePostActivity$2$3(SharePostActivity$2 clickListener, FragmentActivity activity)
  {
    super(activity);
    this.clickListener = clickListener;
  }

  @Override
  protected final void handleResponse(BaseStatusResponse baseResponse)
  {
    BlogShareResponse response = (BlogShareResponse)baseResponse;
    AppLog.log("response", response);
    this.clickListener.menuItem.setEnabled(false);
    this.clickListener.menuItem.setEnabled(true);
    if (response.isOk())
    {
      Intent intent = new Intent();
      intent.putExtra("EXTRA_CLICKED_POSITION", this.clickListener.activity.clickedPosition);
      // The customer pk is sent as a string, made by joining it with an empty string.
      intent.putExtra("EXTRA_CUSTOMER_PK", this.clickListener.activity.blogFeed.getCustomerPk() + "");
      intent.putExtra("blogPk", this.clickListener.activity.blogFeed.getBlogPk());
      intent.putExtra("blogSharePk", response.getResult().getBlogPk());
      // Result code 6 marks a new share, apart from the 5 used after an edit; the extras carry the
      // feed's blog pk and the new share's pk read from the response.
      this.clickListener.activity.setResult(6, intent);
      this.clickListener.activity.finish();
      return;
    }
    CommonUtils.showShortToast(this.clickListener.activity, response.getMsg());
  }
}
