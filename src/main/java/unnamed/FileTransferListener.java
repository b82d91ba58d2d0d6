package unnamed;

import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

/**
 * getFileTransferId is the key the notifier uses to pick which events a listener receives.
 */
public interface FileTransferListener {
    String getFileTransferId();

    void onStateChanged(FileTransferState state);

    void onProgress(int percentageInt, TimeLeft progress);

    void onFinished();

    void onSaved();
}
