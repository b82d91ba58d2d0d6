/*
 * Opens the Twitter settings screen when its sync row is tapped, passing the current user id in
 * EXTRA_USER_ID.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.view.View;

final class SyncSettingsActivity$3
  implements View.OnClickListener
{
  final SyncSettingsActivity activity;

  SyncSettingsActivity$3(SyncSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(this.activity, TwitterSettingsActivity.class);
    intent.putExtra("EXTRA_USER_ID", this.activity.userService.getUserId());
    // Request code 1 is shared by all three sync rows; the list reloads in onResume when the user
    // comes back.
    this.activity.startActivityForResult(intent, 1);
  }
}
