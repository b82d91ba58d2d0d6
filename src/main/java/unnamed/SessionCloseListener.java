/*
 * When a TurnFileSession closes, deletes the stored file-session records for its session id but
 * leaves the service's active session map unchanged. The byte constructor only forwards to the
 * private one.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.FileTransferService;

public final class SessionCloseListener implements SessionListener {

    final FileTransferService service;

    private SessionCloseListener(final FileTransferService service) {
        this.service = service;
    }

    public SessionCloseListener(final FileTransferService service, final byte unused) {
        this(service);
    }

    @Override
    public final void onSessionClosed(final TurnFileSession session) {
        AppLog.debug(FileTransferService.getTag(), "onSessionClosed sessionId = " + session.sessionId);
        FileTransferService.getDbService(this.service).deleteFileSessionRecordsBySessionId(session.sessionId);
    }
}
