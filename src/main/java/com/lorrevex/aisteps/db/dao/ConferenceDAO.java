/*
 * Stores Conference rows through ORMLite and finds or flags them by the "room_name" column, which
 * callers pass in as a SIP id. Lookup and leave log SQL errors and carry on, while saving passes
 * them to the caller.
 */
package com.lorrevex.aisteps.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.db.entity.conference.Conference;

import java.sql.SQLException;
import java.util.List;

import unnamed.AppLog;

public class ConferenceDAO extends BaseDaoImpl<Conference, Integer> {

  private final static String TAG = ConferenceDAO.class.getCanonicalName();

  public ConferenceDAO(ConnectionSource connectionSource, Class<Conference> dataClass)
      throws SQLException {
    super(connectionSource, dataClass);
  }

  /**
   * Returns the first row the query gives for that room_name, or null when nothing matches or the
   * query throws.
   */
  public Conference getConferenceBySipId(String sipId) {
    Conference item = null;
    try {
      List<Conference> items = this.query(this.queryBuilder().where().eq("room_name", sipId).prepare());
      if (items.size() > 0) {
        return items.get(0);
      }
    } catch (SQLException e) {
      AppLog.error(TAG, "getConferenceBySipId", e);
    }
    return item;
  }

  public void leaveConferenceRoom(String conferenceSipId) {
    try {
      // A single UPDATE sets has_left to true on every row with this room_name. Any Throwable, not
      // only SQLException, is logged and dropped, so callers never see a failure.
      UpdateBuilder<Conference, Integer> builder = this.updateBuilder();
      builder.where().eq("room_name", conferenceSipId);
      builder.updateColumnValue("has_left", true);
      this.update(builder.prepare());
    } catch (Throwable e) {
      AppLog.error(TAG, "leaveConferenceRoom", e);
    }
  }

  public void saveConference(Conference conference) throws SQLException {
    this.create(conference);
  }

}
