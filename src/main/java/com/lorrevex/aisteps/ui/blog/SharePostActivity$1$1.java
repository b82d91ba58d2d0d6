/*
 * Handles a pick in the visibility dialog: it shows the chosen label on the share button and
 * stores the matching Security value in the activity's draft, then closes the dialog.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.DialogInterface;

import com.lorrevex.aisteps.enums.Security;

final class SharePostActivity$1$1
  implements DialogInterface.OnClickListener
{
  final SharePostActivity$1 clickListener;
  final CharSequence[] items;

  SharePostActivity$1$1(SharePostActivity$1 clickListener, CharSequence[] items)
  {
    this.clickListener = clickListener;
    this.items = items;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.clickListener.activity.shareButtonText.setText(this.items[which]);
    // Indexes follow the item array built by the opening click listener: 0 is friends, 1 is
    // private and 2 is public, and any other index changes only the label.
    switch (which)
    {
    case 0:
      this.clickListener.activity.shareDraft.security = Security.FRIENDS;
      break;
    case 1:
      this.clickListener.activity.shareDraft.security = Security.PRIVATE;
      break;
    case 2:
      this.clickListener.activity.shareDraft.security = Security.PUBLIC;
      break;
    default:
      break;
    }
    dialog.cancel();
  }
}
