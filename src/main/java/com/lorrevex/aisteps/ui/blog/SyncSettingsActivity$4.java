/*
 * Opens the LiveJournal settings screen when its sync row is tapped, passing the current user id
 * in EXTRA_USER_ID.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.view.View;

final class SyncSettingsActivity$4
  implements View.OnClickListener
{
  final SyncSettingsActivity activity;

  SyncSettingsActivity$4(SyncSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(this.activity, LiveJournalSettingsActivity.class);
    intent.putExtra("EXTRA_USER_ID", this.activity.userService.getUserId());
    // Uses the same request code 1 as the other rows; returning to the sync screen triggers a
    // fresh connection load.
    this.activity.startActivityForResult(intent, 1);
  }
}
