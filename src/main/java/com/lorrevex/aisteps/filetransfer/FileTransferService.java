/*
 * Runs peer-to-peer file transfer over chat signaling messages and TURN relay sessions. Outgoing
 * offers are stored as outgoing records and sent as JSON. Incoming JSON is dispatched on its
 * method field (request, request_group, accept, request_turn, accept_turn,
 * connection_complete_turn, canceled, received) to tasks on one shared thread pool. After an
 * accept, the sender opens a FileSender and sends request_turn; the receiver answers through a
 * TurnFileReceiver with accept_turn and then connection_complete_turn. The sender closes the
 * session once both its own flag and the remote-bound flag are set. State shared between these
 * steps lives in the database service and in activeSessions, which holds live sender sessions by
 * session id.
 */
package com.lorrevex.aisteps.filetransfer;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.table.TableUtils;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.db.entity.filetransfer.FileTransferSessionRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.filetransfer.common.entity.AcceptedFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.AcceptedFileSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.CanceledFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.CanceledFileSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.FileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.FileSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.FileTurnSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.GroupFileSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.ReceiverFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.ReceivedFileSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.SenderFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.SessionIdMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.SessionMeta;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;
import com.lorrevex.aisteps.user.UserService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

import unnamed.AbstractFlagHolder;
import unnamed.AbstractMessageSender;
import unnamed.AppLog;
import unnamed.FileSender;
import unnamed.MessageCallback;
import unnamed.ReceiverFileMetaListener;
import unnamed.SenderFileMetaListener;
import unnamed.SessionCloseCleanupListener;
import unnamed.SessionCloseListener;
import unnamed.ConnectionBindListener;
import unnamed.TurnFileReceiver;

/**
 * Bound as a Guice singleton, so one activeSessions map, one executor and one mapper are shared by
 * every caller that injects this service.
 */
@Singleton
public class FileTransferService {
    public static final String TAG = FileTransferService.class.getSimpleName();
    /**
     * Passed unchanged to each FileSender and TurnFileReceiver built by this class.
     */
    static boolean debugMode = false;
    /**
     * Jackson mapper that reads incoming signaling JSON and writes every outgoing message. The
     * accept and reject task classes also use it directly.
     */
    public final ObjectMapper jsonMapper = new ObjectMapper();
    /**
     * Live sender sessions keyed by FileSender.sessionId. Entries are added in
     * sendTurnFileSendingRequest and read by the accept_turn, connection_complete_turn and
     * received handlers, which run on pool threads, hence a concurrent map (initial capacity 16,
     * load factor 0.75, concurrency level 4).
     */
    final Map<String, FileSender> activeSessions = new ConcurrentHashMap<String, FileSender>(16, 0.75F, 4);
    /**
     * Field-injected, so it is still null while the constructor runs. The startup task queued
     * there does not use it.
     */
    @Inject
    public AbstractMessageSender messageSender;
    /**
     * Shared pool for every signaling handler and for session start-up. Tasks created for
     * different messages can run at the same time and finish in any order.
     */
    public final ExecutorService executor;
    public final FileTransferDbService dbService;

    @Inject
    public FileTransferService(final FileTransferDbService dbService) {
        this.dbService = dbService;
        // Pool of 9 core threads and at most 300; threads above the core count end after 1 minute
        // idle. The work queue is a fair bounded queue of 300. ThreadPoolExecutor adds threads
        // beyond the 9 core threads only when the queue is full, so up to 300 tasks wait first.
        // When both the queue and the 300 threads are full, CallerRunsPolicy runs the task on the
        // submitting thread.
        this.executor = new ThreadPoolExecutor(9, 300, 1L, TimeUnit.MINUTES,
                new ArrayBlockingQueue<Runnable>(300, true), new ThreadPoolExecutor.CallerRunsPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                        // super runs the rejected task on the caller's thread, or discards it if
                        // the pool is shut down. The log line is written only after that returns.
                        super.rejectedExecution(runnable, threadPoolExecutor);
                        AppLog.debug(getTag(), (new StringBuilder("!!!rejectedExecution Runnable =")).append(runnable)
                                .append(" ThreadPoolExecutor = ").append(threadPoolExecutor).toString());
                    }

                });
        // clear the file session records left over from a previous run
        executor.submit(new Runnable() {
            public final void run() {
                try {
                    try {
                        // Empties the whole FileTransferSessionRecord table through ORMLite on a
                        // pool thread, so the constructor does not wait on the database. Without
                        // this step, getSenderSession could find records from earlier sessions and
                        // start new TURN requests for them.
                        TableUtils.clearTable(dbService.fileTransferDbHelper.getConnectionSource(),
                                FileTransferSessionRecord.class);
                    } catch (SQLException e) {
                        AppLog.error(FileTransferDbService.TAG, "deleteAllFileSessionRecords", e);
                    } catch (Exception e) {
                        AppLog.error(FileTransferDbService.TAG, "deleteAllFileSessionRecords", e);
                    }
                } catch (Throwable throwable) {
                    AppLog.error(getTag(), "FileTransferService <init>", throwable);
                }
            }
        });
    }

    /**
     * Returns true when the message is a known file-transfer command and its handler has been
     * queued. Returns false for the user's own messages, text that is not JSON, JSON with an empty
     * method, unknown methods, or a failure while reading the typed form. The text is parsed
     * twice: first as SessionMeta only to read method, then as the concrete type for that method.
     * Handlers run later on the executor, so true means a task was queued, not that it succeeded.
     */
    private boolean parseFileTransferMessage(final ChatMessageService chatMessageService, final String remoteSipId,
            String message, final String callId, final Date dateReceived) {
        AppLog.debug(TAG, (new StringBuilder("parseIncomingMessageAsFileTransferJson from = ")).append(remoteSipId)
                .append(" message = ").append(message).toString());
        // Messages whose sender is this user's own sip id are not handled, so the device's own
        // signaling is never processed as a command.
        if (userService.getSipId().equals(remoteSipId)) {
            return false;
        } else {
            SessionMeta sessionMeta;
            try {
                sessionMeta = jsonMapper.readValue(message, SessionMeta.class);
                AppLog.debug(TAG, (new StringBuilder("!!!!!!! got a file transfer command = "))
                        .append(sessionMeta.getMethod()).toString());

            } catch (Throwable t) {
                // Any failure to parse counts as "not a file-transfer message" and returns false
                // without logging.
                return false;
            }

            if (sessionMeta == null || TextUtils.isEmpty(sessionMeta.getMethod())) {
                return false;
            }
            try {
                AppLog.debug(TAG, (new StringBuilder("parseIncomingMessageAsFileTransferJson sessionMeta method = "))
                        .append(sessionMeta.getMethod()).toString());
                if (sessionMeta.getMethod().equals("request")) {
                    // The typed form is parsed on the calling thread, so a malformed request
                    // returns false at once; all database work happens later on the pool.
                    final FileSessionMeta fileSessionMeta = (FileSessionMeta) jsonMapper.readValue(message,
                            FileSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG, (new StringBuilder("receiveFileSendingRequest remoteSipId = ")).append(
                                    remoteSipId).append(" callId = ").append(callId).toString());
                            // For each offered file, an incoming record is stored unless a
                            // matching one already exists. A repeated request therefore creates
                            // neither duplicate records nor duplicate chat rows.
                            if (fileSessionMeta != null && fileSessionMeta.getFiles() != null) {
                                for (FileMeta remoteFile : fileSessionMeta.getFiles()) {
                                    IncomingFileTransferRecord record = new IncomingFileTransferRecord(remoteFile,
                                            remoteSipId);
                                    List<IncomingFileTransferRecord> existingRecords = dbService
                                            .getIncomingFileTransferRecords(record);
                                    if (existingRecords != null && existingRecords.size() > 0) {
                                        AppLog.debug(TAG, (new StringBuilder(
                                                "Already found an incoming file transfer record for id = "))
                                                .append(record.getFileTransferId()).toString());
                                        continue;
                                    }
                                    AppLog.debug(TAG, (new StringBuilder(
                                            "saveIncomingFileTransferRecord record not found, saving IncomingFileTransferRecord id = "))
                                            .append(record.getFileTransferId()).toString());
                                    // The chat row is written only when the record insert reports
                                    // success. A failed insert skips the file silently apart from
                                    // the database service's own handling.
                                    if (dbService.createIncomingFileTransferRecord(record)) {
                                        try {
                                            String fileTransferId = remoteFile.getFileTransferId();
                                            String fileName = remoteFile.getFileName();
                                            remoteFile.getFileSize();
                                            // In a one-to-one offer the peer's sip id serves as
                                            // both the conversation id and the sender id.
                                            chatMessageService.saveIncomingMessage(fileTransferId,
                                                    remoteSipId, remoteSipId, callId, fileName, dateReceived);
                                        } catch (SQLException e1) {
                                            AppLog.error(TAG, "saveIncomingFileTransferRecord", e1);
                                        }
                                    }
                                }

                            }
                        }


                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("request_group")) {
                    // Group offer: handled the same as request, except that the chat row is filed
                    // under the group id.
                    final GroupFileSessionMeta conferenceFileSessionMeta = (GroupFileSessionMeta) jsonMapper.readValue(
                            message, GroupFileSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG,
                                    (new StringBuilder("receiveFileSendingRequest remoteSipId = "))
                                            .append(remoteSipId).append(" callId = ").append(callId).toString());
                            if (conferenceFileSessionMeta != null && conferenceFileSessionMeta.getFiles() != null) {
                                for (FileMeta remoteFile : conferenceFileSessionMeta.getFiles()) {
                                    String groupId = conferenceFileSessionMeta.getGroupId();
                                    IncomingFileTransferRecord record = new IncomingFileTransferRecord(remoteFile,
                                            remoteSipId);
                                    List<IncomingFileTransferRecord> existingRecords = dbService
                                            .getIncomingFileTransferRecords(record);
                                    if (existingRecords != null && existingRecords.size() > 0) {
                                        AppLog.debug(TAG, (new StringBuilder(
                                                "Already found an incoming file transfer record for id = "))
                                                .append(record.getFileTransferId()).toString());
                                        continue;
                                    }
                                    AppLog.debug(TAG, (new StringBuilder(
                                            "saveIncomingConferenceFileTransferRecord record not found, saving IncomingFileTransferRecord id = "))
                                            .append(record.getFileTransferId()).toString());
                                    if (dbService.createIncomingFileTransferRecord(record)) {
                                        try {
                                            String fileTransferId = remoteFile.getFileTransferId();
                                            String fileName = remoteFile.getFileName();
                                            remoteFile.getFileSize();
                                            // groupId is the conversation and remoteSipId the
                                            // sender, so the offer appears in the group chat
                                            // attributed to the member who sent it.
                                            chatMessageService.saveIncomingMessage(fileTransferId,
                                                    groupId, remoteSipId, callId, fileName, dateReceived);
                                        } catch (SQLException e1) {
                                            AppLog.error(TAG, "saveIncomingConferenceFileTransferRecord", e1);
                                        }
                                    }
                                }

                            }
                        }


                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("accept")) {
                    final AcceptedFileSessionMeta acceptedFileSessionMeta = (AcceptedFileSessionMeta) jsonMapper
                            .readValue(message, AcceptedFileSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG,
                                    (new StringBuilder("receiveAcceptForFileSendingRequest remoteSipId = "))
                                            .append(remoteSipId).append(" acceptedFileSessionMeta = ")
                                            .append(acceptedFileSessionMeta).toString());
                            // Collects every accepted file that still needs sending, so that all
                            // of them share one TURN session.
                            List<OutgoingFileTransferRecord> acceptedRecords = new ArrayList<OutgoingFileTransferRecord>();
                            AcceptedFileMeta acceptFileMeta;
                            for (Iterator<AcceptedFileMeta> iterator = acceptedFileSessionMeta.getFiles()
                                    .iterator(); iterator.hasNext(); ) {
                                acceptFileMeta = iterator.next();
                                if (acceptFileMeta.isAccepted()) {
                                    OutgoingFileTransferRecord outgoingFileRecord = dbService.getOutgoingFileTransferRecord(
                                            acceptFileMeta.getFileTransferId());
                                    if (outgoingFileRecord != null) {
                                        // isProcessed keeps a duplicate or late accept from
                                        // starting a second TURN session for a file that is
                                        // already being handled.
                                        if (!outgoingFileRecord.isProcessed()) {
                                            AppLog.debug(TAG,
                                                    (new StringBuilder(
                                                            "received accept for outgoingFileTransferRecord = "))
                                                            .append(outgoingFileRecord.getFileTransferId())
                                                            .toString());
                                            acceptedRecords.add(outgoingFileRecord);
                                        } else {
                                            AppLog.debug(TAG,
                                                    (new StringBuilder(
                                                            "received accept for already processed outgoingFileTransferRecord = "))
                                                            .append(outgoingFileRecord.getFileTransferId())
                                                            .toString());
                                        }
                                    } else {
                                        AppLog.debug(TAG,
                                                (new StringBuilder(
                                                        "Did not find file that was accepted  fileTransferId = "))
                                                        .append(acceptFileMeta.getFileTransferId()).toString());
                                    }
                                } else {
                                    acceptFileMeta.getReceiverSipId();
                                    // An entry with accepted=false, as sent by
                                    // RejectFileSendingRequestTask, cancels this side's outgoing
                                    // record for that id.
                                    dbService.cancelOutgoingFileTransferById(acceptFileMeta.getFileTransferId());
                                }
                            }

                            // Example: accepts for three files where one is already processed lead
                            // to one request_turn covering the remaining two. With no accepted
                            // files, no session is started.
                            if (acceptedRecords.size() > 0) {
                                sendTurnFileSendingRequest(remoteSipId, acceptedRecords);
                            }
                        }


                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("request_turn")) {
                    final FileTurnSessionMeta fileTurnSessionMeta = (FileTurnSessionMeta) jsonMapper.readValue(message,
                            FileTurnSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG,
                                    (new StringBuilder("receiveTurnFileSendingRequest remoteSipId = "))
                                            .append(remoteSipId).append(" fileTurnSessionMeta = ")
                                            .append(fileTurnSessionMeta.getId()).toString());
                            List<ReceiverFileMeta> remoteFileList;
                            try {
                                // Turns the session meta into receiver file metas. An SQLException
                                // is treated the same as an empty list and lands in the logging
                                // branch below.
                                remoteFileList = dbService.getReceiverFileMetaList(fileTurnSessionMeta, FileTransferService.this);
                            } catch (SQLException e1) {
                                AppLog.error(TAG, "receiveTurnFileSendingRequest()", e1);
                                remoteFileList = null;
                            }
                            if (remoteFileList != null && remoteFileList.size() > 0) {
                                List<ReceiverFileMeta> filesToReceive = new ArrayList<ReceiverFileMeta>();
                                ReceiverFileMeta remoteIncomingFile;
                                for (Iterator<ReceiverFileMeta> iterator = remoteFileList.iterator(); iterator
                                        .hasNext(); ) {
                                    remoteIncomingFile = iterator.next();
                                    IncomingFileTransferRecord incomingFileTransferRecord = dbService
                                            .getIncomingFileTransferRecord(remoteIncomingFile.getFileTransferId());
                                    // Only files the user has accepted are received:
                                    // AcceptFileSendingRequestTask sets the record to WAITING, and
                                    // any other state, or a missing record, is logged and skipped.
                                    if (incomingFileTransferRecord != null && incomingFileTransferRecord.getState()
                                            .equals(FileTransferState.WAITING)) {
                                        // A session record for the peer, session id and file id
                                        // guards against handling the same request_turn twice. A
                                        // file is received only when its session record is newly
                                        // created.
                                        FileTransferSessionRecord fileSessionRecord = new FileTransferSessionRecord();
                                        fileSessionRecord.setSipId(remoteSipId);
                                        fileSessionRecord.setSessionId(fileTurnSessionMeta.getId());
                                        fileSessionRecord.setFileTransferId(remoteIncomingFile.getFileTransferId());
                                        List<FileTransferSessionRecord> existingFileSessionDbRecords = dbService
                                                .getFileTransferSessionRecords(fileSessionRecord);
                                        if (existingFileSessionDbRecords != null
                                                && existingFileSessionDbRecords.size() > 0) {
                                            AppLog.debug(TAG,
                                                    (new StringBuilder(
                                                            "Already found fileTransferSessionRecord for sessionId = "))
                                                            .append(fileTurnSessionMeta.getId()).append(
                                                            " fileTransferId = ").append(
                                                            remoteIncomingFile.getFileTransferId()).toString());
                                            // The file already belongs to this session, so it is
                                            // not added to the receive list again.
                                            continue;
                                        }
                                        boolean recordCreated = dbService.createFileTransferSessionRecord(
                                                fileSessionRecord);
                                        AppLog.debug(TAG, (new StringBuilder(
                                                "receiveTurnFileSendingRequest recordCreated = ")).append(
                                                recordCreated).toString());
                                        if (recordCreated) {
                                            filesToReceive.add(remoteIncomingFile);
                                        }
                                        continue;
                                    }
                                    AppLog.debug(TAG, (new StringBuilder(
                                            "The incomingFileTransferRecord is null or is not in a WAITING state incomingFileTransferRecord id = ")).append(
                                            remoteIncomingFile.getFileTransferId()).append(" state = ").append(
                                            incomingFileTransferRecord != null ? incomingFileTransferRecord.getState()
                                                    : null).toString());
                                }

                                if (filesToReceive.size() > 0) {
                                    AppLog.debug(TAG, (new StringBuilder("receiveFiles remoteSipId = ")).append(
                                            remoteSipId).append(" fsm = ").append(fileTurnSessionMeta.getId())
                                            .toString());
                                    // The receiver session is built only when at least one file
                                    // passed the checks above.
                                    TurnFileReceiver session = null;
                                    if (fileTurnSessionMeta != null) {
                                        String sip_id = userService.getTurnUser();
                                        String sip_password = userService.getPassword();
                                        AppLog.debug(TAG,
                                                (new StringBuilder("newReceiverFileSession sipId = "))
                                                        .append(sip_id).toString());
                                        // TURN user, password, host and port all come from
                                        // UserService. The port text must parse as a Java short,
                                        // or NumberFormatException ends this task before any
                                        // listener is registered.
                                        session = new TurnFileReceiver(sip_id, sip_password,
                                                userService.getTurnHost(),
                                                Short.parseShort(userService.getTurnPort()), debugMode,
                                                fileTurnSessionMeta, new SessionCloseListener(FileTransferService.this,
                                                (byte) 0));
                                    }
                                    // Final copies so the anonymous listener and task classes
                                    // below can capture the session and the file list.
                                    final TurnFileReceiver session1 = session;
                                    // Files are saved to the public Downloads directory when
                                    // external storage is mounted, and otherwise to the app's
                                    // internal files directory.
                                    session.setSaveDirectory(getDestinationDirectory());
                                    final List<ReceiverFileMeta> filesToReceive1 = filesToReceive;
                                    // When the receiver has its file metas ready, it replies with
                                    // accept_turn carrying the sender's session id and those
                                    // metas. The send runs as a separate pool task rather than on
                                    // the listener callback's thread.
                                    ReceiverFileMetaListener listener = new ReceiverFileMetaListener() {

                                        public final void onReceiverFilesReady(final List<ReceiverFileMeta> files) {
                                            AppLog.debug(TAG,
                                                    "handleReceiverTurnEvent executing sendAcceptTurnFileSendingRequest");
                                            executor.submit(new Runnable() {
                                                public final void run() {
                                                    AppLog.debug(
                                                            TAG,
                                                            (new StringBuilder(
                                                                    "sendAcceptTurnFileSendingRequest remoteSipId = "))
                                                                    .append(remoteSipId)
                                                                    .append(" fileList = ")
                                                                    .append(files).toString());
                                                    FileTurnSessionMeta
                                                            result = new FileTurnSessionMeta(
                                                            fileTurnSessionMeta.getId(),
                                                            files);
                                                    result.setMethod("accept_turn");
                                                    try {
                                                        String value = jsonMapper
                                                                .writeValueAsString(result);
                                                        messageSender
                                                                .sendFileTransferMessage(
                                                                        remoteSipId,
                                                                        value, null);
                                                    } catch (Exception e) {
                                                        AppLog.error(TAG,
                                                                "sendAcceptTurnFileSendingRequest",
                                                                e);
                                                    }
                                                }

                                            });
                                        }
                                    };
                                    session.fileListeners.add(listener);
                                    AppLog.debug(TAG, "addTurnConnectionBindListener");
                                    // When the receiver's TURN bindings complete,
                                    // connection_complete_turn with the receiver session's id
                                    // tells the sender that the remote side is bound. The sender
                                    // then closes its session once its own flag is set too.
                                    session.addTurnConnectionBindListener(new ConnectionBindListener() {
                                        public final void onBindComplete() {
                                            AppLog.debug(TAG, "handleConnectionBindsComplete");
                                            executor.submit(new Runnable() {
                                                public final void run() {
                                                    AppLog.debug(
                                                            TAG,
                                                            (new StringBuilder(
                                                                    "sendTurnConnectionBindComplete remoteSipId = "))
                                                                    .append(remoteSipId)
                                                                    .append(" sessionId = ")
                                                                    .append(session1.sessionId)
                                                                    .toString());
                                                    SessionIdMeta result = new SessionIdMeta(
                                                            session1.sessionId);
                                                    result.setMethod("connection_complete_turn");
                                                    try {
                                                        String value = jsonMapper
                                                                .writeValueAsString(result);
                                                        messageSender
                                                                .sendFileTransferMessage(
                                                                        remoteSipId,
                                                                        value, null);
                                                    } catch (Exception e) {
                                                        AppLog.error(TAG,
                                                                "sendTurnConnectionBindComplete",
                                                                e);
                                                    }
                                                }

                                            });
                                        }
                                    });
                                    AppLog.debug(TAG,
                                            "receiveFiles executing task for session.run and prepare");
                                    // Preparing files and refreshing allocations happen on the
                                    // pool only after both listeners are registered, so events
                                    // raised by those calls reach them.
                                    executor.submit(new Runnable() {
                                        public final void run() {
                                            if (filesToReceive1 != null && filesToReceive1.size() > 0) {
                                                AppLog.debug(
                                                        TAG,
                                                        "  session.prepareFilesToReceive(filesToReceive);  ");
                                                session1.prepareFilesToReceive(filesToReceive1);
                                                AppLog.debug(TAG, "   session.run();");
                                                session1.refreshAllocations();
                                            }
                                        }

                                    });
                                    AppLog.debug(TAG, "!--- RECEIVING FILES");
                                } else {
                                    AppLog.debug(TAG,
                                            "receiveTurnFileSendingRequest there are no files to receive");
                                }
                            } else {
                                AppLog.debug(TAG,
                                        (new StringBuilder(
                                                "receiveTurnFileSendingRequest something wrong remoteFileList = "))
                                                .append(remoteFileList).toString());
                                if (remoteFileList != null) {
                                    AppLog.debug(
                                            TAG,
                                            (new StringBuilder(
                                                    "receiveTurnFileSendingRequest something wrong remoteFileList size = "))
                                                    .append(remoteFileList.size()).toString());
                                }
                            }
                        }


                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("accept_turn")) {
                    final FileTurnSessionMeta fileTurnSessionMeta = (FileTurnSessionMeta) jsonMapper.readValue(message,
                            FileTurnSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG,
                                    (new StringBuilder("receiveAcceptForTurnFileSendingRequest remoteSipId = "))
                                            .append(remoteSipId).append(" fileTurnSessionMeta = ")
                                            .append(fileTurnSessionMeta.getId()).toString());
                            // getSenderSession returns the live FileSender or null. When it
                            // returns null but session records exist, it starts a fresh TURN send
                            // as a side effect, and this handler does nothing more.
                            final FileSender senderFileSession = getSenderSession(remoteSipId,
                                    fileTurnSessionMeta.getId());
                            if (senderFileSession != null) {
                                // The bind listener is added before connectPeers, so a bind that
                                // completes during connecting still reaches onTurnConnectionBound.
                                senderFileSession.addTurnConnectionBindListener(new ConnectionBindListener() {

                                    public final void onBindComplete() {
                                        onTurnConnectionBound(remoteSipId, senderFileSession);
                                    }

                                });
                                // Looks up the sender metas for the files the receiver listed.
                                // Peers are connected only if at least one is found.
                                List<SenderFileMeta> remoteFiles = dbService
                                        .getSenderFileMetaList(fileTurnSessionMeta, remoteSipId,
                                                FileTransferService.this);
                                if (remoteFiles != null && remoteFiles.size() > 0) {
                                    senderFileSession.connectPeers(remoteFiles);
                                }
                            }
                        }


                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("connection_complete_turn")) {
                    final SessionIdMeta sessionIdMeta = (SessionIdMeta) jsonMapper.readValue(message,
                            SessionIdMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG,
                                    (new StringBuilder("receiveTurnConnectionComplete remoteSipId = "))
                                            .append(remoteSipId).append(" sessionMeta = ")
                                            .append(sessionIdMeta.getId()).toString());
                            FileSender senderFileSession = getSenderSession(remoteSipId, sessionIdMeta.getId());
                            if (senderFileSession != null) {
                                // Marks the remote side as bound and then re-checks. Whichever
                                // arrives last, this message or the local bind, closes the
                                // session, because onTurnConnectionBound acts only when both flags
                                // are set.
                                senderFileSession.remoteTurnConnectionBound = true;
                                onTurnConnectionBound(remoteSipId, senderFileSession);
                            }
                        }

                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("canceled")) {
                    final CanceledFileSessionMeta cancelFileSessionMeta = (CanceledFileSessionMeta) jsonMapper
                            .readValue(message, CanceledFileSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            AppLog.debug(TAG, (new StringBuilder("receiveFileSendingCanceled remoteSipId = "))
                                    .append(remoteSipId).toString());
                            if (cancelFileSessionMeta != null && cancelFileSessionMeta.getFiles() != null) {
                                for (CanceledFileMeta remoteFile : cancelFileSessionMeta.getFiles()) {
                                    // The cancel names files only by transfer id; the local
                                    // incoming record for each id is cancelled.
                                    dbService.cancelIncomingFileTransferById(remoteFile.getFileTransferId());
                                }

                            }
                        }


                    });
                    return true;
                } else if (sessionMeta.getMethod().equals("received")) {
                    final ReceivedFileSessionMeta fileReceivedSessionMeta = (ReceivedFileSessionMeta) jsonMapper
                            .readValue(message, ReceivedFileSessionMeta.class);
                    executor.submit(new Runnable() {
                        public final void run() {
                            // Reads the map directly, without getSenderSession's database
                            // fallback. A received notice for an unknown session is only logged
                            // and starts nothing.
                            FileSender senderFileSession = activeSessions.get(fileReceivedSessionMeta.getId());
                            if (senderFileSession != null) {
                                senderFileSession.onFileReceived(fileReceivedSessionMeta.getReceivedFileMeta()
                                        .getFileTransferId());
                            } else {
                                AppLog.debug(TAG, "receiveFileReceivedMessage senderFileSession = null");
                            }
                        }


                    });
                    return true;
                }
            } catch (Exception e) {
                AppLog.error(TAG, "parseIncomingMessageAsFileTransferJson", e);
            }
            return false;
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns the live map itself, so changes made by the caller affect this service's session
     * lookups.
     */
    public static Map getActiveSessions(FileTransferService fileTransferservice) {
        return fileTransferservice.activeSessions;
    }

    /**
     * Returns the same instance as the dbService field, for use by the task classes.
     */
    public static FileTransferDbService getDbService(FileTransferService fileTransferservice) {
        return fileTransferservice.dbService;
    }


    /**
     * Supplies the own sip id used to skip self-sent messages, and the TURN user, password, host
     * and port for new sessions.
     */
    @Inject
    UserService userService;

    @Inject
    private Context context;

    /**
     * Uses the public Downloads directory only when the storage state is exactly MEDIA_MOUNTED.
     * Read-only, removed or unmounted storage all fall back to Context.getFilesDir, so the result
     * is never on storage that cannot be written.
     */
    public final String getDestinationDirectory() {
        String state = Environment.getExternalStorageState();
        boolean isExternalStorageWritable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isExternalStorageWritable = true;
        } else {
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            isExternalStorageWritable = false;
        }
        AppLog.debug(TAG, (new StringBuilder("checkExternalStorageWritability isExternalStorageWritable = "))
                .append(isExternalStorageWritable).toString());
        if (isExternalStorageWritable) {
            File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            AppLog.debug(TAG, (new StringBuilder("getFileTransferDestinationDirectory path = "))
                    .append(externalDir.getAbsolutePath()).toString());
            return externalDir.getAbsolutePath();
        }
        AppLog.debug(TAG, (new StringBuilder("getFileTransferDestinationDirectory fallback to internal storage path = "))
                .append(context.getFilesDir().getAbsolutePath()).toString());
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Sends the same file offer to each member separately. For every member it builds a fresh
     * FileMeta and GroupFileSessionMeta, stores an outgoing record addressed to that member and
     * sends the JSON. A group of three members therefore gives three outgoing records and three
     * messages, each accepted or rejected on its own.
     */
    public final void sendConferenceFileSendingRequest(final ChatMessageService chatMessageService, final String groupId,
                                                List<ConferenceMember> _members, final String filePath) {
        Iterator<ConferenceMember> it = _members.iterator();
        while (it.hasNext()) {
            final String remoteSipId = it.next().getConferenceMemberSipId();
            AppLog.debug(TAG,
                    (new StringBuilder("sendConferenceFileSendingRequest remoteSipId = "))
                            .append(remoteSipId).append(" filePath = ").append(filePath).toString());
            List<FileMeta> files = new ArrayList<>();
            GroupFileSessionMeta fileSessionMeta = new GroupFileSessionMeta(groupId);
            FileMeta fileMeta = null;
            try {
                // If a FileMeta cannot be built from the path, only this member is skipped after
                // logging, and the loop goes on.
                fileMeta = new FileMeta(filePath);
            } catch (Exception e) {
                AppLog.error(TAG, "sendFileSendingRequest", e);
            }
            if (fileMeta != null) {
                files.add(fileMeta);
                fileSessionMeta.setFiles(files);
                String fileSessionMetaJson = null;
                try {
                    fileSessionMetaJson = jsonMapper.writeValueAsString(fileSessionMeta);
                } catch (Exception e) {
                    AppLog.error(TAG, "sendConferenceFileSendingRequest", e);
                }
                AppLog.debug(TAG, (new StringBuilder("fileSessionMetaJson = ")).append(fileSessionMetaJson).toString());
                // The outgoing record is stored only after serialization succeeds, so no record
                // exists for an offer that could not be turned into JSON.
                if (!TextUtils.isEmpty(fileSessionMetaJson)) {
                    final OutgoingFileTransferRecord record = new
                            OutgoingFileTransferRecord(fileMeta, filePath, remoteSipId);
                    final boolean recordCreated = dbService.createOutgoingFileTransferRecord(record);
                    if (recordCreated) {
                        AppLog.debug(TAG,
                                (new StringBuilder(
                                        "sendConferenceFileSendingRequest fileSessionMetaJson = "))
                                        .append(fileSessionMetaJson)
                                        .append(" groupFileSessionMeta groupId =  ")
                                        .append(fileSessionMeta.getGroupId())
                                        .append(" groupFileSessionMeta files[0] =  ").append(
                                                fileSessionMeta.getFiles().get(0).getFileName())
                                        .toString());
                        // The chat row is saved under groupId only after the send returns a
                        // message id. A failed send leaves the outgoing record without a chat row.
                        messageSender.sendFileTransferMessage(remoteSipId, fileSessionMetaJson, new
                                MessageCallback() {
                                    // never assigned, so the flag update below is skipped
                                    final AbstractFlagHolder flagHolder = null;

                                    public final void onSuccess(String messageId) {
                                        if (messageId != null) {
                                            try {
                                                Long saved = chatMessageService
                                                        .saveFileTransferMessage(
                                                                groupId,
                                                                messageId,
                                                                record);
                                                if (flagHolder != null) {
                                                    if (flagHolder.flag == null) {
                                                        flagHolder.flag = saved == null ? false : true;
                                                    } else if (saved != null && flagHolder.flag) {
                                                        flagHolder.flag = true;
                                                    }
                                                }
                                            } catch (SQLException e) {
                                                AppLog.error(getTag(),
                                                        "sendConferenceFileSendingRequest", e);
                                            }
                                            AppLog.debug(getTag(),
                                                    (new StringBuilder(
                                                            "sendConferenceFileSendingRequest recordCreated = "))
                                                            .append(recordCreated)
                                                            .toString());
                                        }
                                    }

                                    public final void onError(Throwable e) {
                                        AppLog.error(getTag(), "Message not sent", e);
                                    }

                                });
                    }
                }
            }
        }
    }

    /**
     * One-to-one form of sendConferenceFileSendingRequest: one outgoing record (WAITING) and a
     * {"method":"request","files":[...]} message; the chat row is saved once the message is sent.
     */
    public final void sendFileSendingRequest(final ChatMessageService chatMessageService, final String remoteSipId,
                                             final String filePath) {
        AppLog.debug(TAG, (new StringBuilder("sendFileSendingRequest remoteSipId = "))
                .append(remoteSipId).append(" filePath = ").append(filePath).toString());
        FileMeta fileMeta;
        String fileSessionMetaJson;
        // Any failure while building the meta or its JSON returns before a record is stored.
        try {
            fileMeta = new FileMeta(filePath);
            List<FileMeta> files = new ArrayList<>();
            files.add(fileMeta);
            FileSessionMeta fileSessionMeta = new FileSessionMeta();
            fileSessionMeta.setFiles(files);
            fileSessionMetaJson = jsonMapper.writeValueAsString(fileSessionMeta);
        } catch (Exception e) {
            AppLog.error(TAG, "sendFileSendingRequest", e);
            return;
        }
        final OutgoingFileTransferRecord record = new OutgoingFileTransferRecord(fileMeta, filePath, remoteSipId);
        // Nothing is sent if the outgoing record cannot be stored.
        if (dbService.createOutgoingFileTransferRecord(record)) {
            messageSender.sendFileTransferMessage(remoteSipId, fileSessionMetaJson, new MessageCallback() {
                public final void onSuccess(String messageId) {
                    if (messageId != null) {
                        try {
                            // Saved only on a successful send that returns a message id, under the
                            // peer's sip id as the conversation.
                            chatMessageService.saveFileTransferMessage(remoteSipId, messageId, record);
                        } catch (SQLException e) {
                            AppLog.error(getTag(), "sendFileSendingRequest", e);
                        }
                    }
                }

                public final void onError(Throwable e) {
                    AppLog.error(getTag(), "Message not sent", e);
                }
            });
        }
    }

    /**
     * Tells the receiver with a canceled message naming the single file, then cancels the local
     * outgoing record. The local cancel still runs when serialization or sending throws, so this
     * side stops even if the peer is never told.
     */
    public final void cancelFileSending(String remoteSipId, String fileTransferId) {
        AppLog.debug(TAG, (new StringBuilder("cancelFileSending remoteSipId = "))
                .append(remoteSipId).append(" fileTransferId = ").append(fileTransferId).toString());
        List<CanceledFileMeta> _files = new ArrayList<>();
        CanceledFileMeta _f = new CanceledFileMeta(fileTransferId);
        _files.add(_f);
        CanceledFileSessionMeta fileSessionMeta = new CanceledFileSessionMeta();
        fileSessionMeta.setFiles(_files);
        String fileSessionMetaJson = null;
        try {
            fileSessionMetaJson = jsonMapper.writeValueAsString(fileSessionMeta);
            messageSender.sendFileTransferMessage(remoteSipId, fileSessionMetaJson, null);
        } catch (Exception e) {
            AppLog.error(TAG, "cancelFileSending", e);
        }
        for (CanceledFileMeta _file : fileSessionMeta.getFiles()) {
            _file.getReceiverSipId();
            dbService.cancelOutgoingFileTransferById(_file.getFileTransferId());
        }
    }


    /**
     * Starts the sender half of a TURN transfer for files the peer has accepted. The caller must
     * pass at least one record, since the log line reads filesToSend.get(0). The FileSender goes
     * into activeSessions before any message is sent, so replies carrying its session id can find
     * it. When the session reports its files ready, request_turn with the session id and files is
     * sent. On success, a session record per file is stored, which getSenderSession later uses to
     * restart a lost session.
     */
    final void sendTurnFileSendingRequest(String remoteSipId, List<OutgoingFileTransferRecord>
            filesToSend) {
        AppLog.debug(TAG,
                (new StringBuilder("sendTurnFileSendingRequest remoteSipId = "))
                        .append(remoteSipId).append(" filesToSend = ").append(filesToSend)
                        .toString());
        AppLog.debug(TAG,
                (new StringBuilder("sendTurnFileSendingRequest  filesToSend.size() = "))
                        .append(filesToSend.size()).append(" filesToSend get(0) = ")
                        .append(String.valueOf(filesToSend.get(0))).toString());
        final List<SenderFileMeta> senderFileMetas = dbService.getSenderFileMetaListFromRecords
                (filesToSend, this);
        // If the records yield no sender metas, no session is created and nothing is sent.
        if (senderFileMetas.size() > 0) {
            String sip_id = userService.getTurnUser();
            String sip_password = userService.getPassword();
            final FileSender senderSession = new FileSender(sip_id, sip_password,
                    userService.getTurnHost(), Short.parseShort(userService.getTurnPort()),
                    debugMode, new SessionCloseCleanupListener(this, (byte) 0));
            AppLog.debug(TAG,
                    (new StringBuilder("newSenderFileSession sipId = "))
                            .append(sip_id)
                            .append(" session = ")
                            .append(senderSession)
                            .append(" sessionId = ").append(senderSession.sessionId)
                            .toString());
            activeSessions.put(senderSession.sessionId, senderSession);
            final String finalRemoteSipId = remoteSipId;
            SenderFileMetaListener senderFileListener = new SenderFileMetaListener() {
                public final void onSenderFilesReady(final List<SenderFileMeta> files) {
                    AppLog.debug(TAG, "handleSenderTurnEvent");
                    FileTurnSessionMeta fsm = new FileTurnSessionMeta(senderSession.sessionId, files);
                    fsm.setMethod("request_turn");
                    String jsonString = null;
                    try {
                        jsonString = jsonMapper.writeValueAsString(fsm);
                    } catch (Exception e) {
                        AppLog.error(TAG, "sendTurnFileSendingRequest", e);
                    }
                    AppLog.debug(TAG, (new StringBuilder("handleSenderTurnEvent jsonString = "))
                            .append(jsonString)
                            .toString());
                    if (!TextUtils.isEmpty(jsonString)) {
                        messageSender.sendFileTransferMessage(finalRemoteSipId, jsonString, new
                                MessageCallback() {

                                    public final void onSuccess(String messageId) {
                                        AppLog.debug(TAG,
                                                "handleSenderTurnEvent turn file sending request sent");
                                        // One record per file links the session id, the peer and
                                        // the file. These are the records that request_turn
                                        // replies and getSenderSession's fallback look up.
                                        for (SenderFileMeta file : files) {
                                            dbService.createFileTransferSessionRecord(new
                                                    FileTransferSessionRecord(senderSession.sessionId,
                                                    finalRemoteSipId, file.getFileTransferId()));
                                        }

                                    }

                                    public final void onError(Throwable e) {
                                        AppLog.error(TAG, "sendTurnFileSendingRequest", e);
                                    }

                                });
                    }
                }
            };
            // The listener is registered before the pool task prepares the transfers, so the ready
            // event raised by that task is not missed.
            senderSession.listeners.add(senderFileListener);
            executor.submit(new Runnable() {
                public final void run() {
                    AppLog.debug(TAG, "executing session.sendClientSetupRequest(files);");
                    senderSession.prepareFileTransfers(senderFileMetas);
                    AppLog.debug(TAG, "executing session.run();");
                    senderSession.refreshAllocations();
                }
            });
        }
    }

    /**
     * Entry point for incoming chat messages. The receive time is taken here, so chat rows written
     * later by the pool handlers carry the arrival time, not the time they were saved.
     */
    public final boolean handleIncomingMessage(ChatMessageService chatMessageService, String remoteSipId,
                                               String messageJson, String callId) {
        return parseFileTransferMessage(chatMessageService, remoteSipId, messageJson, callId, new Date());
    }

    /**
     * Called from the sender's own bind listener and from the connection_complete_turn handler.
     * notifySessionClosed is queued on the pool only when both finished and
     * remoteTurnConnectionBound are true, so only the later of the two events closes the session.
     */
    final void onTurnConnectionBound(String remoteSipId, final FileSender senderFileSession) {
        AppLog.debug(TAG, (new StringBuilder("onTurnConnectionBound remoteSipId = "))
                .append(remoteSipId)
                .append(" fileSession turn connection bound = ")
                .append(senderFileSession.finished)
                .append(" remote turn connection bound = ")
                .append(senderFileSession.remoteTurnConnectionBound)
                .append(" filesession = ").append(senderFileSession.sessionId)
                .toString());
        if (senderFileSession != null && senderFileSession.finished
                && senderFileSession.remoteTurnConnectionBound) {
            AppLog.debug(TAG, (new StringBuilder("startFileSending remoteSipId = "))
                    .append(remoteSipId).append(" fileSession = ").append(senderFileSession.sessionId)
                    .toString());
            if (senderFileSession != null) {
                executor.submit(new Runnable() {
                    public final void run() {
                        senderFileSession.notifySessionClosed();
                    }

                });
            }
        }
    }

    /**
     * Returns the live session for sessionId, or null. When no live session exists, it reads the
     * session records stored after request_turn was sent. If those lead to outgoing records, it
     * calls sendTurnFileSendingRequest to start a new session for the same files. That new session
     * is not returned, so the caller still gets null and stops.
     */
    final FileSender getSenderSession(String remoteSipId, String sessionId) {
        AppLog.debug(TAG, (new StringBuilder("receiveFiles remoteSipId = ")).append(remoteSipId).append(
                " sessionId = ").append(sessionId).toString());
        FileSender senderSession = activeSessions.get(sessionId);
        if (senderSession == null) {
            AppLog.debug(TAG,
                    (new StringBuilder("Could not find active SenderFileSession for id = "))
                            .append(sessionId).toString());
            List<FileTransferSessionRecord> fileSessionDbRecords = dbService
                    .getFileTransferSessionRecordsBySessionId(sessionId);
            if (fileSessionDbRecords != null && fileSessionDbRecords.size() > 0) {
                List<OutgoingFileTransferRecord> turnFileList = dbService
                        .getOutgoingFileTransferRecords(fileSessionDbRecords);
                if (turnFileList != null && turnFileList.size() > 0) {
                    sendTurnFileSendingRequest(remoteSipId, turnFileList);
                }
            }
        }
        return senderSession;
    }
}
