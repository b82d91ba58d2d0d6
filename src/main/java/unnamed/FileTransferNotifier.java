/*
 * Keeps a list of file-transfer listeners and forwards state, progress, finished and saved events
 * to each listener whose getFileTransferId equals the event's id, so several listeners sharing one
 * id are all called. Subclasses raise finished and saved events, while state and progress events
 * are public, and progress for a conference id is dropped before any listener sees it. The list is
 * a plain ArrayList with no locking, so a listener must not add or remove listeners from inside a
 * callback, or the for-each loop throws ConcurrentModificationException.
 */
package unnamed;

import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import java.util.ArrayList;
import java.util.List;

public abstract class FileTransferNotifier {
    private List<FileTransferListener> listeners = new ArrayList<FileTransferListener>();
    private List<Object> pendingListeners = new ArrayList<Object>();

    public final void notifyStateChanged(FileTransferState state, String fileTransferId) {
        for (FileTransferListener listener : listeners) {
            // Calls equals on the event id, so a listener whose id is null is skipped, but a null
            // event id throws NullPointerException.
            if (fileTransferId.equals(listener.getFileTransferId())) {
                listener.onStateChanged(state);
            }
        }
    }

    public final void addListener( FileTransferListener listener) {
        listeners.add(listener);
        AppLog.debug("registerFileTransferListener", "listeners.size() = " + listeners.size());
    }

    public final void removeListener(final FileTransferListener listener) {
        listeners.remove(listener);
    }

    public final void notifyProgress(final String remoteSipId, final String fileTransferId, final int percentageInt, final TimeLeft progress) {
        if (ConferenceService.isConferenceId(remoteSipId)) {
            AppLog.log("handleConference");
            return;
        }
        for (FileTransferListener listener : listeners) {
            if (listener.getFileTransferId().equals(fileTransferId)) {
                listener.onProgress(percentageInt, progress);
            }
        }
    }

    protected final void notifyFinished(final String fileTransferId) {
        for (FileTransferListener listener : listeners) {
            if (listener.getFileTransferId().equals(fileTransferId)) {
                listener.onFinished();
            }
        }
    }

    protected final void notifySaved(String fileTransferId) {
        for (FileTransferListener listener : listeners) {
            if (listener.getFileTransferId().equals(fileTransferId)) {
                listener.onSaved();
            }
        }
    }
}
