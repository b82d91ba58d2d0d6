/*
 * Keeps membership rows that link a conference, stored in column conferenceSipId and passed in as
 * roomName, to member SIP ids. Members are added one at a time, removed singly or for a whole
 * conference, and listed with or without the signed-in user. The signed-in user's SIP id comes
 * from the injected UserService, and SQL errors pass to callers.
 */
package com.lorrevex.aisteps.db.dao;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.user.UserService;

import java.sql.SQLException;
import java.util.List;

import roboguice.RoboGuice;

public class ConferenceMemberDAO extends BaseDaoImpl<ConferenceMember, Integer> {
  private final static String TAG = ConferenceMemberDAO.class.getCanonicalName();

  @Inject
  private UserService userService;

  public ConferenceMemberDAO(Context context, ConnectionSource connectionSource,
                             Class<ConferenceMember> dataClass) throws SQLException {
    super(connectionSource, dataClass);
    // Injection runs after super, so userService is set before any query; without it,
    // getConferenceMembersExceptCurrentUser would read a null field.
    RoboGuice.injectMembers(context, this);
  }

  public void createConferenceMember(String roomName, String sipId) throws SQLException {
    ConferenceMember conferenceMember = new ConferenceMember(roomName, sipId);
    create(conferenceMember);
  }

  public void deleteConferenceMember(String roomName, String sipId) throws SQLException {
    DeleteBuilder<ConferenceMember, Integer> deleteBuilder = deleteBuilder();
    // The two conditions are ANDed, so only this member in this room is removed; the same SIP id
    // in another room stays.
    deleteBuilder.where().eq("conferenceSipId", roomName).and().eq("conferenceMemberSipId", sipId);
    delete(deleteBuilder.prepare());
  }

  public void deleteConferenceMembers(String roomName) throws SQLException {
    DeleteBuilder<ConferenceMember, Integer> deleteBuilder = deleteBuilder();
    deleteBuilder.where().eq("conferenceSipId", roomName);
    delete(deleteBuilder.prepare());
  }

  public List<ConferenceMember> getConferenceMembers(String roomName) throws SQLException {
    return query(queryBuilder().where().eq("conferenceSipId", roomName).prepare());
  }

  public List<ConferenceMember> getConferenceMembersExceptCurrentUser(String roomName) throws SQLException {
    // The current user's SIP id is read on each call, so the query always excludes whoever is
    // signed in at that moment.
    return query(queryBuilder().where().eq("conferenceSipId", roomName).and().ne("conferenceMemberSipId", userService.getSipId()).prepare());
  }
}
