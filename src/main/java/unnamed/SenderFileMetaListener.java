/*
 * Callback that receives the sender file metas once they are ready.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.common.entity.SenderFileMeta;

import java.util.List;

public interface SenderFileMetaListener {
    void onSenderFilesReady(List<SenderFileMeta> senderFileMetas);
}
