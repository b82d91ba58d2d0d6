/*
 * Opens the Facebook settings screen when its sync row is tapped, passing the current user id in
 * EXTRA_USER_ID.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.view.View;

final class SyncSettingsActivity$5
  implements View.OnClickListener
{
  final SyncSettingsActivity activity;

  SyncSettingsActivity$5(SyncSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(this.activity, FacebookSettingsActivity.class);
    intent.putExtra("EXTRA_USER_ID", this.activity.userService.getUserId());
    // Request code 1 matches the other rows, so the code alone does not tell which site's screen
    // was opened.
    this.activity.startActivityForResult(intent, 1);
  }
}
