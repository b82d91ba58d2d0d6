/*
 * When a TurnFileSession closes, deletes its stored file-session records and then removes it from
 * the service's active session map, both keyed by the session id. The byte constructor only
 * forwards to the private one.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.FileTransferService;

public final class SessionCloseCleanupListener implements SessionListener {

    final FileTransferService service;

    private SessionCloseCleanupListener(final FileTransferService service) {
        this.service = service;
    }

    public SessionCloseCleanupListener(final FileTransferService service, final byte unused) {
        this(service);
    }

    @Override
    public final void onSessionClosed(final TurnFileSession session) {
        AppLog.debug(FileTransferService.getTag(), "onSessionClosed sessionId = " + session.sessionId);
        FileTransferService.getDbService(this.service).deleteFileSessionRecordsBySessionId(session.sessionId);
        FileTransferService.getActiveSessions(this.service).remove(session.sessionId);
    }
}
