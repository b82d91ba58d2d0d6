/*
 * Adapts a SenderFileMeta to the FileClient interface by reading the transfer id, remote SIP id
 * and progress listener from the meta on each call.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.common.entity.SenderFileMeta;

public final class SenderFileClient extends FileClient {

    final SenderFileMeta meta;

    public SenderFileClient(SenderFileMeta meta) {
        this.meta = meta;
    }

    @Override
    public final FileProgressListener getProgressListener() {
        return meta.getFileProgressListener();
    }

    @Override
    public final String getFileTransferId() {
        return (meta != null) ? meta.getFileTransferId() : null;
    }

    @Override
    public final String getRemoteSipId() {
        // The remote id here is the meta's sender SIP id.
        return (meta != null) ? meta.getSenderSipId() : null;
    }


}
