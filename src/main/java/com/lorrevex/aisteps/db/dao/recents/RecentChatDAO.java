/*
 * Records chat history per signed-in account. Each row is stamped with the current user's SIP id
 * in aistepsId, and every query and update filters on it. Start times are stored in server time
 * and turned back into local time when listed. Only incoming chats start as new, and the new flag
 * can be cleared for all chats or for one remote contact; SQL errors pass to callers.
 */
package com.lorrevex.aisteps.db.dao.recents;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.user.UserService;

import java.sql.SQLException;
import java.util.List;

import roboguice.RoboGuice;

public class RecentChatDAO extends BaseDaoImpl<RecentChatEvent, String> {

  private static final String TAG = RecentChatDAO.class.getCanonicalName();
  @Inject
  private ServerTimeService serverTimeService;
  @Inject
  private UserService userService;

  public RecentChatDAO(Context context, ConnectionSource connectionSource, Class<RecentChatEvent> dataClass) throws SQLException {
    super(connectionSource, dataClass);
    RoboGuice.injectMembers(context, this);
  }

  /**
   * Stamps the row with the current user's SIP id, then writes the whole row by its String id.
   */
  private int updateRecentEvent(RecentChatEvent event) throws SQLException {
    event.setAistepsId(userService.getSipId());
    return update(event);
  }

  /**
   * Clears the new flag on every chat of the current user, whatever the remote party.
   */
  public void clearNewRecentEvents() throws SQLException {
    UpdateBuilder<RecentChatEvent, String> updateBuilder = updateBuilder();
    updateBuilder.where().eq("isNew", true)
        .and()
        .eq("aistepsId", userService.getSipId());
    updateBuilder.updateColumnValue("isNew", false);
    update(updateBuilder.prepare());
  }

  /**
   * Narrower than the overload above: only new chats with this remote SIP id are cleared.
   */
  public void clearNewRecentEvents(String remoteSipId) throws SQLException {
    UpdateBuilder<RecentChatEvent, String> updateBuilder = updateBuilder();
    updateBuilder.where().eq("sipId", remoteSipId)
        .and()
        .eq("isNew", true)
        .and()
        .eq("aistepsId", userService.getSipId());
    updateBuilder.updateColumnValue("isNew", false);
    update(updateBuilder.prepare());
  }

  public List<RecentChatEvent> findRecentChatEvents() throws SQLException {
    List<RecentChatEvent> eventsList = query(queryBuilder()
        .orderBy("startTime", false)
        .where()
        .eq("aistepsId", userService.getSipId())
        .prepare());
    for (RecentChatEvent event : eventsList) {
      event.setStartTime(serverTimeService.toLocalTime(event.getStartTime()));
    }
    return eventsList;
  }

  public long getNewRecentEventCount() throws SQLException {
    // setCountOf(true) turns the query into a COUNT, and countOf runs it. Unlike RecentCallDAO's
    // count, a SQL error here reaches the caller.
    PreparedQuery<RecentChatEvent> prepareStatement = queryBuilder()
        .setCountOf(true)
        .where()
        .eq("isNew", Boolean.valueOf(true))
        .and()
        .eq("aistepsId", userService.getSipId())
        .prepare();
    Long count = Long.valueOf(countOf(prepareStatement));
    return count.longValue();
  }

  public int saveRecentEvent(RecentChatEvent recentEvent) throws SQLException {
    int count = 0;
    // A null remote SIP id throws NullPointerException here. A chat with the user's own SIP id is
    // skipped and returns 0.
    if (!recentEvent.getSipId().equals(userService.getSipId())) {
      recentEvent.setAistepsId(userService.getSipId());
      recentEvent.setStartTime(serverTimeService.toServerTime(recentEvent.getStartTime()));
      // Outgoing chats are stored with isNew false, so they never add to getNewRecentEventCount.
      recentEvent.setNew(recentEvent.isIncoming());
      count = create(recentEvent);
    }

    return count;
  }

}
