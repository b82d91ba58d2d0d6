/*
 * Routes each incoming text message by its sender id and acts on the JSON commands it carries.
 * Messages from "message-service" or "smsc" are read as delivery reports that update chat message
 * state. Messages from any other sender are tried as conference commands, and are passed to file
 * transfer when no command handles them. Every handler first reads the JSON once to find the
 * command name and then reads the same text again into the type for that command. Conference
 * commands update display names and the conference and member tables, and send broadcast intents
 * that carry the conference and user sip ids.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.dao.ConferenceMemberDAO;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.db.helper.ConferenceDbHelper;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommand;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandAconf;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandAconfReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandAvcast;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandAvcastData;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandConfreq;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandConfreqReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandInvite;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandInviteReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandJoin;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandJoinReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandLeave;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandLeaveReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandList;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandListReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandListReplyMember;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandReqev;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandReqevReply;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandRoom;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandRooms;
import com.lorrevex.aisteps.rest.entity.message.ServerCommandMessageReport;
import com.lorrevex.aisteps.rest.entity.message.ServerCommandMessageReportData;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;

import roboguice.RoboGuice;

public class ServerMessageHandler {

    /**
     * Log tag used by every AppLog call in this class; it is the fully qualified class name.
     */
    static final String TAG = ServerMessageHandler.class.getName();

    @Inject
    private ContactsWebService contactsWebService;
    @Inject
    private RecentsService recentsService;
    @Inject
    private ChatMessageService chatMessageService;
    @Inject
    private DisplayNameService displayNameService;
    @Inject
    private ConferenceService conferenceService;
    @Inject
    private NotificationService notificationService;
    @Inject
    private UserService userService;
    @Inject
    private FileTransferService fileTransferService;
    @Inject
    private ConferenceDbHelper conferenceDbHelper;
    @Inject
    private SipCallMaker sipCallMaker;

    /**
     * One mapper is shared by all parsing here, and each message is read at least twice: once in
     * parseCommand and once into the typed command. Its only callers are private methods reached
     * from the synchronized onReceiveMessage.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public ServerMessageHandler(Context context) {
        RoboGuice.injectMembers(context, this);
    }

    /**
     * Returns the enum constant for the message's "command" name, or null when the JSON cannot be
     * read, the name is null or empty, or it names no constant. For example, "join" becomes "JOIN"
     * and maps to COMMAND.JOIN, while "foo" gives null.
     */
    private ServerCommand.COMMAND parseCommand(String message) {
        ServerCommand command = null;
        ServerCommand.COMMAND serverCommand = null;
        try {
            command = objectMapper.readValue(message, ServerCommand.class);
            AppLog.debug(TAG, "!!!!!!! got a server command = " + command.getCommand());
        } catch (Throwable e) {
            AppLog.debug(TAG, "getServerCommandFromJson");
        }
        if (command != null && !TextUtils.isEmpty(command.getCommand())) {
            try {
                // Uppercasing with Locale.US keeps the result the same on every device locale.
                // valueOf throws for an unknown name, and the catch below turns that into null.
                serverCommand = ServerCommand.COMMAND.valueOf(command.getCommand().toUpperCase(Locale.US));
            } catch (Exception e) {
                // unknown command name, treated as no command
            }
        }
        AppLog.debug(TAG, "!!!!!!! serverCommand" + serverCommand);
        return serverCommand;
    }

    /**
     * Returns true when the command is known to this switch and its case finishes without
     * throwing, even if the reply was missing and nothing was done. It returns false for a null
     * command, for a command that falls to default, and for any Throwable. from is the sender id,
     * and for JOIN, LEAVE, LIST and AVCAST it is treated as the conference sip id.
     */
    private boolean handleServerCommand(final Context context, final String from, String message) {
        boolean handled = false;
        ServerCommand.COMMAND serverCommand = parseCommand(message);
        try {
            if (serverCommand != null) {
                // Set before dispatch; the default branch and the outer catch set it back to
                // false.
                handled = true;
                switch (serverCommand) {
                    // JOIN records the joining user as a member of the conference that sent the
                    // message, and then announces the join once the user's display name is known.
                    case JOIN:
                        // store contact

                        ServerCommandJoin serverCommandJoin = objectMapper.readValue(message, ServerCommandJoin.class);
                        final ServerCommandJoinReply serverCommandJoinReply = serverCommandJoin.getReply();
                        AppLog.debug(TAG, "Got a JOIN command message = \n" + message);
                        // A JOIN without a reply object does nothing, but the message still counts
                        // as handled.
                        if (serverCommandJoinReply != null) {
                            try {
                                // Each name update has its own try, so a failure saving the
                                // conference name does not stop the user name update, the member
                                // insert or the broadcast.
                                displayNameService.createOrUpdateContactName(from, serverCommandJoinReply.getConferenceDisplayName());
                            } catch (SQLException e) {
                                AppLog.error(TAG, "ServerCommandJoinReply", e);
                            } catch (StringUtils.EmptyArgumentException e) {
                                AppLog.debug(TAG, "ServerCommandJoinReply EmptyArgumentException");
                            }

                            try {
                                displayNameService.createOrUpdateContactName(serverCommandJoinReply.getUserSipId(), serverCommandJoinReply.getUserDisplayName());
                            } catch (SQLException e) {
                                AppLog.error(TAG, "ServerCommandJoinReply", e);
                            } catch (StringUtils.EmptyArgumentException e) {
                                AppLog.debug(TAG, "ServerCommandJoinReply EmptyArgumentException");
                            }

                            try {
                                // A failed insert is logged only at debug level, and processing
                                // goes on to the name lookup and the broadcast.
                                conferenceDbHelper.getConferenceMemberDAO().create(new ConferenceMember(from, serverCommandJoinReply.getUserSipId()));
                            } catch (SQLException e) {
                                AppLog.debug(TAG, "Could not save conference member from = " + from + " serverCommandJoinReply.getUserSipId() = " + serverCommandJoinReply.getUserSipId());
                            }

                            // The ACTION_JOIN broadcast is sent only from onResult, so when the
                            // lookup reports an error no join broadcast is sent. from and the
                            // reply are final so that the anonymous listener can capture them.
                            displayNameService.getDisplayNameFallbackToRest(serverCommandJoinReply.getUserSipId(), new ResponseListener() {
                                @Override
                                public void onResult(String result) {
                                    // The extras give receivers the conference id, the resolved
                                    // display name and the joining user's sip id.
                                    final Intent intent = new Intent("ACTION_JOIN");
                                    intent.putExtra("EXTRA_CONFERENCE_SIP_ID", from);
                                    intent.putExtra("EXTRA_REMOTE_DISPLAY_NAME", result);
                                    intent.putExtra("EXTRA_REMOTE_SIP_ID", serverCommandJoinReply.getUserSipId());

                                    context.sendBroadcast(intent);
                                }

                                @Override
                                public void onError(Exception e) {
                                    AppLog.error(TAG, "getDisplayNameFallbackToRest", e);
                                }
                            });
                        }
                        break;
                    // LEAVE follows JOIN for the name updates, but it deletes the member row and
                    // broadcasts at once, without a display name lookup.
                    case LEAVE:
                        ServerCommandLeave serverCommandLeave = objectMapper.readValue(message, ServerCommandLeave.class);
                        if (serverCommandLeave != null) {
                            AppLog.debug(TAG, "Got a JOIN command message = \n" + message);
                            ServerCommandLeaveReply serverCommandLeaveReply = serverCommandLeave.getReply();
                            if (serverCommandLeaveReply != null) {
                                try {
                                    displayNameService.createOrUpdateContactName(from, serverCommandLeaveReply.getConferenceDisplayName());
                                } catch (SQLException e) {
                                    AppLog.error(TAG, "ServerCommandJoinReply", e);
                                } catch (StringUtils.EmptyArgumentException e) {
                                    AppLog.debug(TAG, "ServerCommandJoinReply EmptyArgumentException");
                                }

                                try {
                                    displayNameService.createOrUpdateContactName(serverCommandLeaveReply.getUserSipId(), serverCommandLeaveReply.getUserDisplayName());
                                } catch (SQLException e) {
                                    AppLog.error(TAG, "ServerCommandJoinReply", e);
                                } catch (StringUtils.EmptyArgumentException e) {
                                    AppLog.debug(TAG, "ServerCommandJoinReply EmptyArgumentException");
                                }

                                try {
                                    // Removes only the row that pairs this conference with the
                                    // leaving user; other members are kept.
                                    conferenceDbHelper.getConferenceMemberDAO().deleteConferenceMember(from, serverCommandLeaveReply.getUserSipId());
                                } catch (SQLException e) {
                                    AppLog.error(TAG, "Could not delete conference member", e);
                                }

                                // The broadcast is sent even when the delete above failed.
                                final Intent intent = new Intent("ACTION_LEAVE");
                                intent.putExtra("EXTRA_CONFERENCE_SIP_ID", from);
                                intent.putExtra("EXTRA_REMOTE_SIP_ID", serverCommandLeaveReply.getUserSipId());
                                context.sendBroadcast(intent);
                            }
                        }
                        break;
                    // INVITE saves the conference under the sip id from the reply, while the
                    // notification and the recent chat entry use the sender id from.
                    case INVITE:
                        ServerCommandInvite serverCommandInvite = objectMapper.readValue(message, ServerCommandInvite.class);
                        if (serverCommandInvite != null) {
                            ServerCommandInviteReply serverCommandInviteReply = serverCommandInvite.getReply();
                            if (serverCommandInviteReply != null) {
                                AppLog.debug(TAG, "received an INVITE conference event from " + from);
                                // register conference
                                Conference conference = new Conference();
                                conference.setConferenceSipId(serverCommandInviteReply.getConferenceSipId());
                                // Ownership is true only when the local user's sip id equals the
                                // owner sip id in the reply. A null local sip id would throw here,
                                // and the outer catch would then mark the message unhandled.
                                conference.setOwner(userService.getSipId().equals(serverCommandInviteReply.getConferenceOwnerSipId()));
                                try {
                                    // A failed save is logged, and the user is still notified and
                                    // the recent entry is still written.
                                    conferenceDbHelper.getConferenceDAO().saveConference(conference);
                                } catch (SQLException e) {
                                    AppLog.error(TAG, "Could not save newly created conference to database", e);
                                }
                                // notify user
                                notificationService.showInvitedToConferenceNotification(from);
                                // create recent conversation
                                try {
                                    // The recent entry is stamped with the current device time.
                                    recentsService.saveRecentChatEvent(new RecentChatEvent(from, new Date(), true));
                                } catch (SQLException e) {
                                    AppLog.error(TAG, "could not save recent chat event", e);
                                }
                            }
                        }
                        break;
                    // LIST replaces the stored member set of the conference: all its rows are
                    // deleted and then one row is created for each member in the reply. An
                    // exception from these DAO calls is not caught locally, so it reaches the
                    // outer catch before the broadcast and the name save.
                    case LIST:
                        ServerCommandList serverCommandList = objectMapper.readValue(message, ServerCommandList.class);
                        if (serverCommandList != null && serverCommandList.getReply() != null) {
                            ServerCommandListReply serverCommandListReply = serverCommandList.getReply();
                            String conferenceUserDisplayNames = "";
                            ConferenceMemberDAO conferenceMemberDAO = conferenceDbHelper.getConferenceMemberDAO();

                            // clean conference members
                            conferenceMemberDAO.deleteConferenceMembers(from);
                            // Names are joined with a trailing comma, so members "Ann" and "Bo"
                            // give "Ann,Bo,", which the trim below turns into "Ann,Bo".
                            for (final ServerCommandListReplyMember member : serverCommandListReply.getMembers()) {
                                conferenceMemberDAO.createConferenceMember(from, member.getSipId());
                                conferenceUserDisplayNames += (member.getDisplayName() + ",");
                            }
                            // The refresh broadcast goes out before the combined name is saved, so
                            // receivers may read the older conference name.
                            final Intent intent = new Intent("ACTION_CONFERENCE_MEMBERS_REFRESHED");
                            intent.putExtra("EXTRA_CONFERENCE_SIP_ID", from);
                            context.sendBroadcast(intent);

                            // Drops the final comma. With an empty member list the string stays
                            // empty and is still passed on to the name update, whose exceptions
                            // are logged below.
                            if (conferenceUserDisplayNames.length() > 0) {
                                conferenceUserDisplayNames = conferenceUserDisplayNames.substring(0, conferenceUserDisplayNames.length() - 1);
                            }
                            try {
                                AppLog.debug(TAG, "\tdisplayNameService.createOrUpdateDisplayName(from,conferenceUserDisplayNames); from = " + from + " conferenceUserDisplayNames = " + conferenceUserDisplayNames);
                                displayNameService.createOrUpdateContactName(from, conferenceUserDisplayNames);
                            } catch (SQLException e) {
                                AppLog.error(TAG, "failed to save contact name for list command", e);
                            } catch (StringUtils.EmptyArgumentException e) {
                                AppLog.error(TAG, "failed to save contact name for list command", e);
                            }
                        }
                        break;
                    case ROOMS:
                        // Room lists are acted on only when the sender id is exactly
                        // "conf_manager"; from any other sender the case does nothing, but the
                        // message still counts as handled.
                        if (from.equals("conf_manager")) {
                            ServerCommandRooms serverCommandRooms = objectMapper.readValue(message, ServerCommandRooms.class);
                            AppLog.debug(TAG, "!!!got a rooms command = " + serverCommandRooms);
                            int count = 0;
                            if (serverCommandRooms.getReply() != null) {
                                // Each room is saved on its own, so one failed save does not stop
                                // the rest. count holds only the successful saves, for example 3
                                // rooms with 1 failure gives 2.
                                for (ServerCommandRoom room : serverCommandRooms.getReply().getRooms()) {
                                    Conference conference = new Conference();
                                    conference.setConferenceSipId(room.getSipId());
                                    conference.setOwner(room.isRoomOwner());
                                    conference.setType(room.getType());
                                    try {
                                        conferenceDbHelper.getConferenceDAO().saveConference(conference);
                                        count++;
                                    } catch (SQLException e) {
                                        AppLog.error(TAG, "could not save conference room.getMessageSentTo() = " + room.getSipId(), e);
                                    }
                                }
                            }
                            AppLog.debug(TAG, "Total number of conference rooms parsed = " + count);
                        }
                        break;
                    // REQEV takes one of two paths depending on the user's selection in
                    // UserService. On the pro path the reply goes to ConferenceService only when
                    // creation succeeded; otherwise a broadcast is sent whether or not creation
                    // succeeded.
                    case REQEV:

                        AppLog.debug(TAG, "REQEV = " + message);
                        ServerCommandReqev serverCommandReqevCreate = objectMapper.readValue(message, ServerCommandReqev.class);
                        AppLog.debug(TAG, "!!!got a REQEV command = " + serverCommandReqevCreate);
                        // The parsed command is not null checked, so a null here would throw into
                        // the outer catch and the message would count as unhandled.
                        ServerCommandReqevReply reply = serverCommandReqevCreate.getReply();
                        if (reply != null) {
                            AppLog.debug(TAG, "reqev getErrorMessage " + reply.getErrorMessage() + " reply.isEventConferenceCreatedSuccessfully() = " + reply.isEventConferenceCreatedSuccessfully() + " conf id " + reply.getConferenceSipId());
                            if (userService.isProSelected()) {
                                if (reply.isEventConferenceCreatedSuccessfully()) {
                                    conferenceService.processProEventConferenceRoomCreatedOnServerEvent(reply);
                                }
                            } else {
                                final Intent intent = new Intent("ACTION_RECEIVED_REQEV_COMMAND");
                                intent.putExtra("EXTRA_CONFERENCE_SIP_ID", reply.getConferenceSipId());
                                intent.putExtra("EXTRA_EVENT_ID", reply.getEventId());
                                intent.putExtra("EXTRA_CONFERENCE_TYPE", reply.getEventType());
                                context.sendBroadcast(intent);
                            }
                        }
                        break;
                    // The reply's enforceFloor flag alone decides whether anything is broadcast;
                    // when it is false, or the reply is missing, the message is still handled with
                    // no effect.
                    case ACONF:
                        AppLog.debug(TAG, "REQEV = " + message);
                        ServerCommandAconf serverCommandAconf = objectMapper.readValue(message, ServerCommandAconf.class);
                        AppLog.debug(TAG, "!!!got a REQEV command = " + serverCommandAconf);
                        ServerCommandAconfReply serverCommandAconfReply = serverCommandAconf.getReply();
                        if (serverCommandAconfReply != null) {
                            // if user was enforced to floor, broadcast that the member's video turned on

                            if (serverCommandAconfReply.isEnforceFloor()) {
                                String remoteSipId = serverCommandAconfReply.getUserSipId();
                                // The conference id comes from the reply, not from the sender id
                                // as in JOIN and LEAVE.
                                String conferenceSipId = serverCommandAconfReply.getConferenceSipId();

                                final Intent intent = new Intent("ACTION_CONFERENCE_MEMBER_VIDEO_TURNED_ON");
                                intent.putExtra("EXTRA_CONFERENCE_SIP_ID", conferenceSipId);
                                intent.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
                                context.sendBroadcast(intent);
                            }
                        }
                        break;
                    // CONFREQ passes the server's room request id and the new conference sip id on
                    // to ConferenceService.
                    case CONFREQ:
                        AppLog.debug(TAG, "CONFREQ = " + message);
                        ServerCommandConfreq serverCommandConfreq = objectMapper.readValue(message, ServerCommandConfreq.class);
                        AppLog.debug(TAG, "!!!got a CONFREQ command = " + serverCommandConfreq);
                        ServerCommandConfreqReply serverCommandConfreqReply = serverCommandConfreq.getReply();
                        if (serverCommandConfreqReply != null) {
                            // Concatenating with "" turns the request id into its decimal string,
                            // so 42 becomes "42".
                            conferenceService.processConferenceCreated(serverCommandConfreqReply.getRoomRequestId() + "", serverCommandConfreqReply.getConferenceSipId());
                        }
                        break;
                    // AVCAST stores the conference and caller names and then starts an incoming ad
                    // hoc conference call for the sender id.
                    case AVCAST:
                        ServerCommandAvcast serverCommandAvcast = objectMapper.readValue(message, ServerCommandAvcast.class);
                        if (serverCommandAvcast != null) {
                            AppLog.debug(TAG, "!!!got a AVCAST command = " + serverCommandAvcast);

                            ServerCommandAvcastData data = serverCommandAvcast.getData();
                            if (data != null) {
                                try {
                                    // Only EmptyArgumentException is caught here. Any other
                                    // exception leaves for the outer catch, which skips the call
                                    // below and marks the message unhandled.
                                    displayNameService.createOrUpdateContactName(data.getConferenceSipId(), data.getConferenceDisplayName());
                                } catch (StringUtils.EmptyArgumentException e) {
                                    AppLog.debug(TAG, "ServerCommandAvcastData EmptyArgumentException");
                                }
                                try {
                                    displayNameService.createOrUpdateContactName(data.getUserSipId(), data.getUserDisplayName());
                                } catch (StringUtils.EmptyArgumentException e) {
                                    AppLog.debug(TAG, "ServerCommandAvcastData EmptyArgumentException");
                                }

                                sipCallMaker.startAdhocConferenceIncomingCall(from);
                            }
                        }
                        break;
                    // Known commands that this switch has no case for, such as MSG_REPORT, are
                    // reported unhandled, so that onReceiveMessage offers the message to file
                    // transfer.
                    default:
                        handled = false;
                        break;
                }
            }
        } catch (Throwable e) {
            // Any exception from parsing, the DAOs or the services ends here. The message is then
            // reported unhandled, but changes made before the failure are kept.
            AppLog.error(TAG, "parseMessageServiceServerCommand", e);
            handled = false;
        }
        return handled;
    }


    /**
     * Handles only MSG_REPORT from the message service and marks the reported chat message as sent
     * when the report says it was delivered. It returns true for MSG_REPORT even when the report
     * could not be read.
     */
    private boolean handleMessageServiceCommand(String message) {
        boolean handled = false;
        ServerCommand.COMMAND serverCommand = parseCommand(message);
        if (serverCommand != null) {
            switch (serverCommand) {
                case MSG_REPORT:
                    // parse message to see if it was delivered or not
                    AppLog.debug(TAG, "parseMessageServiceServerCommand MSG_REPORT");
                    ServerCommandMessageReport serverCommandMessageReport = null;
                    try {
                        // Only IOException is caught, which leaves the report null, so the update
                        // below is skipped.
                        serverCommandMessageReport = objectMapper.readValue(message, ServerCommandMessageReport.class);
                    } catch (IOException e) {
                        AppLog.error(TAG, "MSG_REPORT", e);
                    }
                    if (serverCommandMessageReport != null) {
                        final ServerCommandMessageReportData msgReportData = serverCommandMessageReport.getData();
                        if (msgReportData != null && msgReportData.isDelivered()) {
                            // The chat message is found by the user sip id and the call id from
                            // the report.
                            chatMessageService.updateChatMessageSent(msgReportData.getUserSipId(), msgReportData.getCallId());
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Same parsing as handleMessageServiceCommand, but a delivered report from this sender marks
     * the message as delivered instead of sent.
     */
    private boolean handleSmscCommand(String message) {
        boolean handled = false;
        ServerCommand.COMMAND serverCommand = parseCommand(message);
        if (serverCommand != null) {
            switch (serverCommand) {
                case MSG_REPORT:
                    // parse message to see if it was delivered or not
                    AppLog.debug(TAG, "parseMessageServiceServerCommand MSG_REPORT");
                    ServerCommandMessageReport serverCommandMessageReport = null;
                    try {
                        serverCommandMessageReport = objectMapper.readValue(message, ServerCommandMessageReport.class);
                    } catch (IOException e) {
                        AppLog.error(TAG, "MSG_REPORT", e);
                    }
                    if (serverCommandMessageReport != null) {
                        final ServerCommandMessageReportData msgReportData = serverCommandMessageReport.getData();
                        if (msgReportData != null && msgReportData.isDelivered()) {
                            // The user sip id and call id from the report name the chat message to
                            // update.
                            chatMessageService.updateChatMessageDelivered(msgReportData.getUserSipId(), msgReportData.getCallId());
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }


    /**
     * synchronized, so one instance handles one message at a time, and the shared mapper and the
     * table updates never overlap. Routing goes by exact sender id, and smsId is used only on the
     * file transfer fallback.
     */
    public final synchronized void onReceiveMessage(final String message, final String from, String smsId, final Context context) {
        AppLog.debug(TAG, "onReceiveMessage from = " + from + " message = " + message);
        // Reports from these two senders never reach file transfer, whatever their handlers
        // return.
        if ("message-service".equals(from)) {
            if (handleMessageServiceCommand(message)) {
            }
        } else if ("smsc".equals(from)) {
            if (handleSmscCommand(message)) {
            }
        } else if (!handleServerCommand(context, from, message)) {
            // File transfer receives the chat message service along with the sender, text and
            // smsId. Its result does not change what this method does.
            if (fileTransferService.handleIncomingMessage(chatMessageService, from, message, smsId)) {
            }
        }
    }

}
