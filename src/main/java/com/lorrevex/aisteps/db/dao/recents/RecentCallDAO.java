/*
 * Records call history per signed-in account. Each saved row gets aistepsId set to the current
 * user's SIP id, and every query filters on it, so accounts sharing the database see only their
 * own calls. Start times are converted to server time on save and back to local time on read
 * through ServerTimeService. Rows start with isNew true and are cleared per remote contact.
 */
package com.lorrevex.aisteps.db.dao.recents;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.user.UserService;

import java.sql.SQLException;
import java.util.List;

import roboguice.RoboGuice;

import unnamed.AppLog;

public class RecentCallDAO extends BaseDaoImpl<RecentCallEvent, String> {

  private static final String TAG = RecentCallDAO.class.getCanonicalName();
  @Inject
  private ServerTimeService serverTimeService;
  @Inject
  private UserService userService;

  public RecentCallDAO(Context context, ConnectionSource connectionSource, Class<RecentCallEvent> dataClass) throws SQLException {
    super(connectionSource, dataClass);
    RoboGuice.injectMembers(context, this);
  }

  /**
   * One UPDATE sets isNew to false on each new call with this remote SIP id that belongs to the
   * current user; calls with other contacts keep their flag.
   */
  public void clearNewRecentEvents(String sipId) throws SQLException {
    List<RecentCallEvent> eventToUpdate = query(queryBuilder()
        .where()
        .eq("aistepsId", userService.getSipId())
        .and()
        .eq("sipId", sipId)
        .prepare());

    UpdateBuilder<RecentCallEvent, String> updateBuilder = updateBuilder();
    updateBuilder.where().eq("sipId", sipId)
        .and()
        .eq("isNew", true)
        .and()
        .eq("aistepsId", userService.getSipId());
    updateBuilder.updateColumnValue("isNew", false);
    update(updateBuilder.prepare());
  }

  /**
   * A SQL error is logged and gives 0, the same result as having no new calls.
   */
  public long findNewRecentCallEventCount() {
    long count = 0;
    try {
      count = queryBuilder().where()
          .eq("aistepsId", userService.getSipId())
          .and()
          .eq("isNew", true)
          .countOf();
    } catch (SQLException e) {
      AppLog.error(TAG, "getNewRecentCallEventCount", e);
    }
    return count;
  }

  /**
   * Rows are sorted newest first by the stored server time. The conversion to local time is
   * applied afterwards, to the returned objects only.
   */
  public List<RecentCallEvent> findRecentCallEvents() throws SQLException {
    List<RecentCallEvent> eventsList = query(queryBuilder()
        .orderBy("startTime", false)
        .where()
        .eq("aistepsId", userService.getSipId())
        .prepare());
    for (RecentCallEvent event : eventsList) {
      event.setStartTime(serverTimeService.toLocalTime(event.getStartTime()));
    }
    return eventsList;
  }

  public int saveRecentEvent(RecentCallEvent recentEvent) {
    String sipId = recentEvent.getSipId();
    int createdId = 0;
    // A call with a null remote SIP id, or with the user's own SIP id, is not stored and 0 is
    // returned. Otherwise the result is create's row count, 1 on insert, or 0 if the insert
    // throws.
    if (sipId != null && !sipId.equals(userService.getSipId())) {
      recentEvent.setStartTime(serverTimeService.toServerTime(recentEvent.getStartTime()));
      recentEvent.setAistepsId(userService.getSipId());
      recentEvent.setNew(true);
      try {
        createdId = create(recentEvent);
      } catch (SQLException e) {
      }
    }
    return createdId;
  }

}
