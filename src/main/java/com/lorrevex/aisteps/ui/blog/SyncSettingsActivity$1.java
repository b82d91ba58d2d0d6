/*
 * Turns the user's list of linked social sites into the connected state of the three sync rows,
 * then attaches their click listeners.
 */
package com.lorrevex.aisteps.ui.blog;

import java.util.Iterator;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SocialConnection;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SocialConnectionListResponse;

final class SyncSettingsActivity$1
  implements Response.Listener<SocialConnectionListResponse>
{
  final SyncSettingsActivity activity;

  SyncSettingsActivity$1(SyncSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResponse(SocialConnectionListResponse response)
  {
    this.activity.hideProgress();
    // On an error response only the progress is hidden; the rows stay as they are and get no click
    // listeners.
    if (!response.isError())
    {
      Iterator iterator = response.getItems().iterator();
      boolean twitter = false;
      boolean livejournal = false;
      boolean facebook = false;
      // Site names are matched ignoring case, unknown sites are skipped and repeats change
      // nothing, so an empty list leaves all three rows disconnected.
      while (iterator.hasNext())
      {
        SocialConnection connection = (SocialConnection)iterator.next();
        if ("twitter".equalsIgnoreCase(connection.getSite()))
          twitter = true;
        else if ("facebook".equalsIgnoreCase(connection.getSite()))
          facebook = true;
        else if ("livejournal".equalsIgnoreCase(connection.getSite()))
          livejournal = true;
      }
      SyncSettingsActivity.setupFacebookSync(this.activity, facebook);
      SyncSettingsActivity.setupLiveJournalSync(this.activity, livejournal);
      SyncSettingsActivity.setupTwitterSync(this.activity, twitter);
    }
  }
}
