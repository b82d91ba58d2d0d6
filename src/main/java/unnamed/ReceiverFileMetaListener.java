/*
 * Callback that receives the list of receiver-side file metas once they are ready.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.common.entity.ReceiverFileMeta;

import java.util.List;

public interface ReceiverFileMetaListener {
    public void onReceiverFilesReady(List<ReceiverFileMeta> receiverFileMetas);
}
