/*
 * Sends a batch of files to a peer through TURN relays, with one SenderFileClient and its own
 * TurnClient per file. prepareFileTransfers builds the clients and, on the non-initiator side,
 * requests allocations. onAllocateResponse writes each relayed address into its meta and hands the
 * metas to listeners. connectPeers then records the peer addresses and sends CreatePermission,
 * onCreatePermissionResponse answers with CONNECT, and notifySessionClosed streams every file in
 * 1024-byte chunks. Failures go to onFileClientError for that file only, so the other files carry
 * on.
 */
package unnamed;

import com.lorrevex.aisteps.filetransfer.common.entity.SenderFileMeta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.message.Message;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.stack.TransactionID;

public class FileSender extends TurnFileSession {

    private static final String TAG = FileSender.class.getName();

    /**
     * The live list of per-file clients; getFileClients returns this same list and removeClient
     * shrinks it.
     */
    protected final transient ArrayList<SenderFileClient> fileTransfers;
    /**
     * These listeners are told once allocations are answered, and each receives the list that was
     * passed to prepareFileTransfers.
     */
    public final List<SenderFileMetaListener> listeners;
    public boolean active = false;
    public boolean finished = false;
    /**
     * Set when the peer reports connection_complete_turn; files go out once this and finished are set.
     */
    public boolean remoteTurnConnectionBound = false;
    private List<SenderFileMeta> fileMetas;

    public FileSender(String remoteHost, String protocol, String stunPassword, short stunPort, boolean isControlling, SessionListener sessionListener) {
        super(remoteHost, protocol, stunPassword, stunPort, isControlling, UUID.randomUUID().toString(), sessionListener);
        this.fileTransfers = new ArrayList<SenderFileClient>();
        this.listeners = new ArrayList<SenderFileMetaListener>();
    }

    @Override
    protected final boolean canRequestAllocation(TurnClient turnClient) {
        // Allocation may start only when the client itself reports that it is ready.
        return turnClient.isReadyForAllocation();
    }

    @Override
    protected final void onAllocationsComplete() {
        finished = true;
    }

    @Override
    protected final void removeClient(FileClient fileClient) {
        fileTransfers.remove(fileClient);
    }

    @Override
    protected final void onAllocateResponse(TurnClient turnClient, TransportAddress transportAddress) {
        AppLog.debug(TAG, "handleTurnAllocateResponse  ALL ALLOCATIONS RECEIVED turnSenderEventListeners size = " + this.listeners.size());

        // Each meta gets the relayed address of its own client's allocation.
        for (SenderFileClient fc : fileTransfers) {
            TransportAddress relayedAddress = fc.turnClient.relayedAddress;
            final String ipPort = String.format("%s:%d", relayedAddress.getAddress().toString(), relayedAddress.getPort()).replace("/", "");
            fc.meta.setIpPort(ipPort);
        }

        // Listeners get the same list that prepareFileTransfers stored, whose metas now carry the
        // addresses set above.
        for (SenderFileMetaListener sfml : listeners) {
            sfml.onSenderFilesReady(fileMetas);
        }
    }

    @Override
    protected final void onCreatePermissionResponse(TurnClient turnClient, Message m) {
        for (SenderFileClient fc : fileTransfers) {
            // The response is matched by the CreatePermission transaction id that connectPeers
            // saved, so only the client that asked sends CONNECT.
            if (Arrays.equals(fc.turnClient.connectionAttemptTranId, m.getTransactionID())) {
                AppLog.debug(TAG, "handleTurnCreatePermissionResponse CREATEPERMISSION_RESPONSE");
                try {
                    AppLog.debug(TAG, "fc.getCommandClient().sendConnect SENDING CONNECT");
                    TurnClient commandClient = fc.turnClient;
                    byte[] connectionAttemptTranId = fc.turnClient.connectionAttemptTranId;
                    // CONNECT carries the stored connection-attempt id as its argument but goes
                    // out under a fresh transaction id.
                    byte[] tranId = TransactionID.createNewTransactionID().getBytes();
                    Request request = MessageFactory.createConnectRequest(commandClient.peerAddress, connectionAttemptTranId);
                    try {
                        request.setTransactionID(tranId);
                    } catch (StunException e) {
                        // If the id cannot be set, the client's lastRequest is cleared and this
                        // file is skipped without an error report.
                        request = null;
                    }
                    if (request == null) {
                        commandClient.lastRequest = null;
                        continue;
                    }
                    // Credentials are added only for clients set to authenticate, and before
                    // encoding so that they are part of the bytes sent.
                    if (commandClient.authenticate) {
                        commandClient.addCredentials(request);
                    }
                    byte[] encoded = request.encode(commandClient.stunStack);
                    commandClient.lastRequest = request;
                    commandClient.send(encoded);
                } catch (IOException e) {
                    // Reports the failure for this file alone; the loop goes on with the others.
                    onFileClientError(fc, e);
                }
            }
        }
    }

    /**
     * The list is kept for the listeners that onAllocateResponse tells. Only the non-initiator
     * side sends ALLOCATE here. A failed send is reported for that file and the rest are still
     * prepared.
     */
    public final void prepareFileTransfers(List<SenderFileMeta> senderFileMetas) {
        this.fileMetas = senderFileMetas;
        for (SenderFileMeta senderFileMeta : senderFileMetas) {
            SenderFileClient fileClient = new SenderFileClient(senderFileMeta);
            fileTransfers.add(fileClient);
            // Each file gets its own TurnClient that uses the session's host, protocol and
            // initiator flag, with this session as its listener and owner.
            TurnClient turnClient = new TurnClient(this, remoteHost, protocol, initiator);
            turnClient.addListener((TurnEventListener) this);
            turnClient.setSession(this);
            fileClient.turnClient = turnClient;
            if (!initiator) {
                try {
                    AppLog.debug(TAG, "populateClientsForSending turnClient.sendAllocate() ALLOCATE REQUEST SENT");
                    turnClient.sendAllocateRequest();
                } catch (IOException e) {
                    onFileClientError(fileClient, e);
                }
            }
        }
    }

    @Override
    protected final List<? extends FileClient> getFileClients() {
        // Returns the live list, not a copy.
        return fileTransfers;
    }

    public final void notifySessionClosed() {
        AppLog.debug(TAG, "sendFiles !--- SENDING FILES to fileClients.size = " + fileTransfers.size());
        // A failed file leaves fileTransfers while the rest are sent, so a copy is walked.
        for (SenderFileClient fileClient : new ArrayList<SenderFileClient>(fileTransfers)) {
            sendFile(fileClient);
        }
    }

    /**
     * Incoming relayed data is ignored on the sending side.
     */
    @Override
    public final void onTurnData(TurnClient turnClient, byte[] data, int length) {
    }

    /**
     * The peer has the whole file, so its client is removed now instead of after the delay that
     * onFileSaved set.
     */
    public final void onFileReceived(String fileTransferId) {
        AppLog.debug(TAG, "onFileReceived fileTransferId = " + fileTransferId);
        cancelFileTransfer(fileTransferId);
    }

    /**
     * Reads the file in 1024-byte chunks and writes each one to the client's connectionClient. For
     * example, a 2500-byte file goes out as 1024, 1024 and 452 bytes, the meta offset moves 0,
     * 1024, 2048, 2500, and onFileSaved runs after the last chunk.
     */
    private void sendFile(SenderFileClient sfc) {
        AppLog.debug(TAG, "sendFile fileTransferId = " + sfc.getFileTransferId());

        TurnClient turnClient = sfc.connectionClient;
        FileInputStream fis = null;
        int fileChunkLength;
        byte[] fileChunk = new byte[1024];
        try {
            File file = new File(sfc.meta.getFilePath());
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // A missing file is reported, and nothing is sent for it.
                onFileClientError(sfc, e);
            }

            if (fis != null){
                SenderFileMeta senderFileMeta = sfc.meta;
                try {
                    // A report at offset 0 with no increment comes before the first chunk.
                    reportFileProgress("", sfc, senderFileMeta.getFileTransferId(), 0, 0, senderFileMeta.getFileSize());
                    // read returns -1 at the end of the file, which ends the loop.
                    while ((fileChunkLength = fis.read(fileChunk)) > 0) {
                        AppLog.debug(TAG, "sendFile while fileChunkLength = " + fileChunkLength);
                        long offset = senderFileMeta.getOffset();
                        if (turnClient.isConnected()) {
                            turnClient.connection.getOutputStream().write(fileChunk, 0, fileChunkLength);
                        } else {
                            // A lost connection ends this file through the catch below, which
                            // reports it.
                            throw new IOException("Connection client is not connected");
                        }
                        turnClient.dataSent = true;
                        // The meta offset grows by the bytes written.
                        senderFileMeta.setOffset(offset + fileChunkLength);

                        // Passes the offset from before this chunk and the chunk length as
                        // separate values.
                        reportFileProgress("", sfc, senderFileMeta.getFileTransferId(), offset, fileChunkLength, senderFileMeta.getFileSize());

                        AppLog.debug(TAG, "sendFile while fileChunkLength = " + fileChunkLength + " offset = " + offset + " fileSize = " + senderFileMeta.getFileSize() + " senderFileMeta.getOffset() = " + senderFileMeta.getOffset());
                        if (senderFileMeta.getOffset() >= senderFileMeta.getFileSize()) {
                            onFileSaved((FileClient) sfc);
                        }
                    }
                } catch (IOException ioe) {
                    onFileClientError(sfc, ioe);
                }
            }
        } finally {
            // The stream is closed whether sending ended normally or by error; a failure to close
            // is only logged.
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                AppLog.error(TAG, "sendFile", e);
            }
        }
    }

    public final void connectPeers(List<SenderFileMeta> peersMetas) {
        for (SenderFileMeta peerFileMeta : peersMetas) {
            String fileTransferId = peerFileMeta.getFileTransferId();

            FileClient fileClient = null;
            for (SenderFileClient aFileClient : fileTransfers) {
                if (aFileClient.meta.getFileTransferId().equals(fileTransferId)) {
                    fileClient = aFileClient;
                    break;
                }
            }

            final String[] ipPort = peerFileMeta.getIpPort().split(":");
            String peerIp = ipPort[0];
            int peerPort = Integer.parseInt(ipPort[1]);

            final TransportAddress peerAddress = new TransportAddress(peerIp, peerPort, Transport.TCP);
            fileClient.turnClient.peerAddress = peerAddress;

            try {
                fileClient.turnClient.createPermission(peerAddress);
            } catch (IOException e) {
                onFileClientError(fileClient, e);
            }
            // Saves the CreatePermission transaction id so that onCreatePermissionResponse can
            // find this client.
            fileClient.turnClient.connectionAttemptTranId = fileClient.turnClient.lastRequest.getTransactionID();
        }
    }
}
