/*
 * Opens a list dialog with three localized visibility labels when the share button is tapped, and
 * hands the tapped index to the dialog's item listener.
 */
package com.lorrevex.aisteps.ui.blog;

import android.app.AlertDialog;
import android.view.View;

import com.lorrevex.aisteps.R;

final class SharePostActivity$1
  implements View.OnClickListener
{
  final SharePostActivity activity;

  SharePostActivity$1(SharePostActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    CharSequence[] items = new CharSequence[3];
    items[0] = this.activity.getString(R.string.blog_write_post_share_friends);
    items[1] = this.activity.getString(R.string.blog_write_post_share_private);
    items[2] = this.activity.getString(R.string.blog_write_post_share_public);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    // The same array goes to the listener so it can copy the tapped label onto the button, and its
    // order fixes the index-to-Security mapping there.
    builder.setItems(items, new SharePostActivity$1$1(this, items));
    builder.create().show();
  }
}
