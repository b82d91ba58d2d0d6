/*
 * Records recently contacted people per signed-in account, keyed by the contact's SIP id. Saving
 * skips the user's own SIP id and any contact already stored, converts the start time to server
 * time and stamps the current user's id. Listing returns the current user's contacts newest first,
 * with times turned back into local time.
 */
package com.lorrevex.aisteps.db.dao.recents;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.recents.RecentContactEvent;
import com.lorrevex.aisteps.user.UserService;

import java.sql.SQLException;
import java.util.List;

import roboguice.RoboGuice;

public class RecentContactDAO extends BaseDaoImpl<RecentContactEvent, String> {

  private final static String TAG = RecentContactDAO.class.getCanonicalName();
  @Inject
  private ServerTimeService serverTimeService;
  @Inject
  private UserService userService;

  public RecentContactDAO(Context context, ConnectionSource connectionSource, Class<RecentContactEvent> dataClass) throws SQLException {
    super(connectionSource, dataClass);
    RoboGuice.injectMembers(context, this);
  }

  public int deleteRecentContactEvent(String sipId) throws SQLException {
    // The id passed is the contact's SIP id, the same key saveRecentEvent looks up with
    // queryForId.
    return deleteById(sipId);
  }

  public List<RecentContactEvent> findRecentContactEvents() throws SQLException {
    List<RecentContactEvent> eventsList = query(queryBuilder()
        .orderBy("startTime", false)
        .where()
        .eq("aistepsId", userService.getSipId())
        .prepare());
    for (RecentContactEvent event : eventsList) {
      event.setStartTime(serverTimeService.toLocalTime(event.getStartTime()));
    }
    return eventsList;
  }

  public int saveRecentEvent(RecentContactEvent recentEvent) throws SQLException {
    int createdID = 0;
    if (!recentEvent.getSipId().equals(userService.getSipId())) {
      // We need serverTime for all db entities
      recentEvent.setStartTime(serverTimeService.toServerTime(recentEvent.getStartTime()));
      recentEvent.setAistepsId(userService.getSipId());
      recentEvent.setNew(true);
      // The lookup is by SIP id alone, not by aistepsId, so any stored row with this id blocks the
      // insert. An existing contact keeps its old start time and new flag, and 0 is returned.
      RecentContactEvent savedEvent = queryForId(recentEvent.getSipId());
      if (savedEvent == null) {
        createdID = create(recentEvent);
      }
    }
    return createdID;
  }
}
