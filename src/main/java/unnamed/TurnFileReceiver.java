/*
 * Receives files relayed through a TURN server. prepareFilesToReceive opens one output file per
 * meta inside the save directory, and all of them share one TurnClient. The first allocate
 * response creates a permission for each peer address and rewrites each meta with this side's
 * relayed address. Once the permission responses match the number of open file clients,
 * fileListeners get the metas. Data then arrives per connection client and is written to the
 * matching file, with progress reported until the file size is reached and the client is scheduled
 * for removal. allocationDone, set when all binds succeed, gates an initiator's allocation
 * requests.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.common.entity.ReceiverFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.SessionIdMeta;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.message.Message;

/**
 * Handles receiving one or more files.
 */

public class TurnFileReceiver extends TurnFileSession {
    private static final String logTag2 = TurnFileReceiver.class.getName();
    /**
     * Holds only the file clients whose output file opened. Data routing and the permission count
     * both use this list.
     */
    protected final transient ArrayList<ReceiverFileClient> receiverClients = new ArrayList<>();
    /**
     * Receive the file metas, now carrying this side's relayed address, once every open file
     * client has its permission.
     */
    public final List<ReceiverFileMetaListener> fileListeners = new ArrayList<>();
    protected String saveDirectory;
    /**
     * Stays false until all connection binds succeed. Until then an initiator's
     * canRequestAllocation returns false.
     */
    private boolean allocationDone = false;

    public <T extends SessionIdMeta> TurnFileReceiver(String username, String password,
                                                      String remoteHost, short protocol,
                                                      boolean initiator,
                                                      T sessionMeta, SessionListener sessionManager) {
        super(username, password, remoteHost, protocol, initiator, sessionMeta.getId(), sessionManager);
    }

    @Override
    protected final void onAllocateResponse(TurnClient turnClient, TransportAddress address) {

        // The relayed address becomes host:port text. The slash that InetAddress.toString puts
        // before the IP is removed.
        String formatted;
        formatted = String.format("%s:%d",
                address.getAddress()
                        .toString(), address.getPort())
                .replace("/", "");
        AppLog.d(logTag2, "handleTurnAllocateResponse ALL ALLOCATIONS RECEIVED");
        List<ReceiverFileMeta> fileMetas = turnClient.fileMetas;

        // Each meta's ipPort holds the peer as host:port, and a TCP permission is created for that
        // peer. ipPort is then overwritten with this side's relayed address. A failed permission
        // reports the error, and the loop goes on to the next meta.
        for (ReceiverFileMeta fileMeta : fileMetas) {
            String peerAddress = fileMeta.getIpPort();
            String[] peerAddressArr = peerAddress.split(":");
            String host = peerAddressArr[0];
            int port = Integer.valueOf(peerAddressArr[1]);

            TransportAddress peerTransportAddr = new TransportAddress(host, port, Transport.TCP);

            try {
                turnClient.createPermission(peerTransportAddr);
            } catch (IOException e) {
                onTurnException(turnClient, e);
            }
            AppLog.d(logTag2, "---> CREATE PERMISSION SENT " + peerTransportAddr);
            fileMeta.setIpPort(formatted);
        }
    }

    @Override
    public final void onTurnData(TurnClient turnClient, byte[] data, int dataLength) {

        // fileClient belonging to turn client sending the data
        ReceiverFileClient fileClient = null;

        // Incoming data belongs to the file client whose connection client delivered it.
        for (ReceiverFileClient loopClient : receiverClients) {
            if (loopClient.connectionClient == turnClient) {
                fileClient = loopClient;
                break;
            }
        }

        ReceiverFileMeta fileMeta = fileClient.meta;

        AppLog.d(logTag2, "handleTurnData integerPercentage offset = " + fileMeta.getOffset()
                + " dataLength = " + dataLength);

        // An offset of 0 marks the first chunk, so a zero-progress report goes out before anything
        // is written.
        if (fileMeta.getOffset() == 0) {
            reportFileProgress("", fileClient, fileMeta.getFileTransferId(), 0, 0, fileMeta.getFileSize());
        }

        try {
            OutputStream outputStream = fileClient.outputStream;
            outputStream.write(data, 0, dataLength);
        } catch (IOException e) {
            onFileClientError(fileClient, e);
            return;
        }

        // The offset advances only after a successful write, e.g. offset 1000 plus 500 bytes gives
        // 1500.
        fileMeta.setOffset(fileMeta.getOffset() + dataLength);
        reportFileProgress("", fileClient, fileMeta.getFileTransferId(),
                fileMeta.getOffset(), dataLength, fileMeta.getFileSize());

        // if file is saved
        if (fileMeta.getOffset() >= fileMeta.getFileSize()) {
            onFileSaved(fileClient);
        }
    }

    public final void prepareFilesToReceive(List<ReceiverFileMeta> fileMetas) {

        // A single TurnClient serves every file in the list.
        TurnClient turnClient = new TurnClient(TurnFileReceiver.this, remoteHost, protocol, initiator);
        turnClient.addListener(this);
        turnClient.fileMetas = fileMetas;
        turnClient.setSession(this);

        // Only the non-initiator sends the allocate request at this point.
        if (!initiator) {
            AppLog.d(logTag2, "prepareFilesToReceive  ALLOCATE REQUEST SENT");
            try {
                turnClient.sendAllocateRequest();
            } catch (IOException e) {
                onTurnException(turnClient, e);
            }
        }

        // For each file meta, create file client
        for (ReceiverFileMeta fileMeta : fileMetas) {
            // setSaveDirectory must be called first, because the file name is joined to
            // saveDirectory with a slash.
            String fragmentFilePath = String.format("%s/%s", saveDirectory, fileMeta.getFileName());
            FileClient fileClient = new ReceiverFileClient(fileMeta);
            File directory = new File(String.format("%s/", saveDirectory));
            File file = new File(fragmentFilePath);

            try {
                // A name that resolves to the directory itself or to a place outside it, e.g. one
                // starting with ../, raises FileNotFoundException. That file is then logged and
                // left out of receiverClients.
                if (!isInsideDirectory(directory, file)) {
                    throw new FileNotFoundException(fragmentFilePath);
                }
                // Passing false truncates any existing file of that name.
                fileClient.outputStream = new FileOutputStream(file, false);
                receiverClients.add((ReceiverFileClient) fileClient);
                fileClient.turnClient = turnClient;
            } catch (FileNotFoundException e) {
                AppLog.e(logTag2, "prepareFilesToReceive filetransferid =  "
                        + fileMeta.getFileTransferId(), e);
            }
        }
    }

    @Override
    protected final boolean canRequestAllocation(TurnClient turnClient) {
        boolean ready = true;
        // The condition equals initiator && !allocationDone. An initiator is not ready before all
        // binds succeed, and the && below then skips requestAllocation entirely. A non-initiator
        // always calls it.
        if (initiator && !(allocationDone && initiator)) {
            ready = false;
        }
        return ready && turnClient.requestAllocation(true);
    }

    @Override
    protected final void onAllocationsComplete() {
        allocationDone = true;
    }

    @Override
    protected final void removeClient(FileClient fileClient) {
        receiverClients.remove(fileClient);
    }

    @Override
    protected final void onCreatePermissionResponse(TurnClient turnClient, Message message) {
        AppLog.d(logTag2, "handleTurnCreatePermissionResponse CREATEPERMISSION_RESPONSE");
        permissionCount++;

        // Listeners fire once, when the count equals the number of open file clients, e.g. on the
        // second response with two files.
        if (permissionCount == receiverClients.size()) {
            for (ReceiverFileMetaListener listener : fileListeners) {
                listener.onReceiverFilesReady(turnClient.fileMetas);
            }
        }
        // Every permission response also starts a new thread that asks this TurnClient for an
        // allocation.
        new Thread(new AllocateTask(turnClient)).start();

    }

    public final void setSaveDirectory(String saveDirectoryPath) {
        saveDirectory = saveDirectoryPath;
    }

    /**
     * Canonical paths resolve .. and symbolic links before the prefix test. Path.startsWith
     * compares whole name elements, so a sibling directory that only shares a name prefix does not
     * count as inside. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            Path base = directory.getCanonicalFile().toPath();
            Path target = file.getCanonicalFile().toPath();
            return !target.equals(base) && target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected final List<? extends FileClient> getFileClients() {
        return receiverClients;
    }
}
