/*
 * Runs a file-transfer session relayed through a TURN server, shared by a sender or receiver
 * subclass. The subclass supplies the file client list and the hooks for allocation, permission
 * and completion. TurnClients pass each server message to onTurnMessage, which moves clients
 * through allocate (with one credential retry), relayed-address recording, connection attempt or
 * connect, and connection bind. Each data connection gets its own child TurnClient. The counters
 * for permissions, binds and relayed addresses are shared by all clients of the session. A file
 * client leaves after an error, a cancel, or one minute after its file is saved. When none remain,
 * the session manager is told and running turns false, which ends refreshAllocations.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ice4j.TransportAddress;
import org.ice4j.attribute.ConnectionIdAttribute;
import org.ice4j.attribute.ErrorCodeAttribute;
import org.ice4j.attribute.LifetimeAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.RealmAttribute;
import org.ice4j.attribute.XorRelayedAddressAttribute;
import org.ice4j.message.Message;

public abstract class TurnFileSession implements TurnEventListener {
    static final String logTag = TurnFileSession.class.getName();
    /**
     * Notified when bindCount reaches the number of file clients.
     */
    private final List<ConnectionBindListener> listeners = new ArrayList<ConnectionBindListener>();
    private final SessionListener sessionManager;
    protected boolean initiator = false;
    /**
     * The refreshAllocations loop reads this flag, and notifySessionClosed clears it, possibly
     * from a Timer thread. volatile makes that change visible to the loop.
     */
    protected volatile boolean running = true;
    /**
     * Subclasses increment this on each create-permission response.
     */
    protected int permissionCount = 0;
    /**
     * Counts successful connection-bind responses across all TurnClients of the session.
     */
    protected int bindCount = 0;
    protected String remoteHost;
    protected short protocol;
    protected String username;
    protected String password;
    /**
     * Gets one entry per allocate response. Its size decides when onAllocateResponse fires.
     */
    protected ArrayList<TransportAddress> relayedAddresses;
    /**
     * This flag is session-wide, not per TurnClient. After the first allocate error, any later
     * allocate error from any client is reported as a login failure.
     */
    private boolean loginAttempted = false;

    public String sessionId;

    private TurnFileSession(SessionListener sessionManager) {
        this.sessionManager = sessionManager;
    }

    public TurnFileSession(String username, String password, String remoteHost, short protocol,
                           boolean initiator,
                           String sessionId,
                           SessionListener sessionManager) {
        this(sessionManager);
        this.remoteHost = remoteHost;
        this.protocol = protocol;
        this.initiator = initiator;
        this.username = username;
        this.password = password;
        this.relayedAddresses = new ArrayList<TransportAddress>();
        this.sessionId = sessionId;
    }

    /**
     * Creates the listener's TimeLeft on the first report for that listener. It then passes the
     * transfer id, the percentage of offset over fileSize and the listener's time estimate to
     * onProgress. The offset should already include dataLength, as it does when TurnFileReceiver
     * calls this.
     */
    protected static <T extends FileClient> void reportFileProgress(String remoteSipId,
                                                                    T fileClient,
                                                                    String ftid,
                                                                    long offset, int dataLength,
                                                                    long fileSize) {

        AppLog.d(logTag, "handleFileClientFileProgressChanged offset = " + offset + " lengthRead = " + dataLength
                + " fileSize = " + fileSize);
        FileProgressListener listener = fileClient.getProgressListener();

        long lengthRead = dataLength;

        AppLog.d(FileProgressListener.TAG, "remoteSipId = " + remoteSipId);

        if (listener.timeLeft == null) {
            listener.timeLeft = new TimeLeft(listener, fileSize);
        }
        listener.onProgress(
                remoteSipId,
                ftid, FileProgressListener.getPercentageAsInt(offset, fileSize),
                listener.estimateTimeLeft(
                        offset,
                        lengthRead, fileSize));


        AppLog.d("FileProgressListener", "handleFileClientFileProgressChanged offset = " + offset
                + " fileSize = "
                + fileSize
                + " getPercentageAsInt(offset+ lengthRead, fileSize) = "
                + FileProgressListener.getPercentageAsInt(offset, fileSize));
    }

    /**
     * The client is removed from the subclass list before the size check, so removing the last one
     * closes the session. The client is closed in either case.
     */
    private void removeFileClient(FileClient fileClient) {
        removeClient(fileClient);

        List<? extends FileClient> fileClients = getFileClients();

        fileClient.close();

        AppLog.d(logTag, "removeFileClientForFileSaved fileClients.size() = " + fileClients.size());
        if (fileClients.size() == 0) {
            notifySessionClosed();
        }
    }

    /**
     * Clearing running stops refreshAllocations at the end of its current pass.
     */
    private void notifySessionClosed() {
        AppLog.d(logTag, "notifySessionClosedListener the file session with id = " + sessionId + " is closed");

        sessionManager.onSessionClosed(TurnFileSession.this);
        this.running = false;
    }

    /**
     * Loops on the calling thread until the session closes. Each pass sends a keep-alive and a
     * refresh over each file client's main TurnClient, and lets the subclass handle the connection
     * client. An IOException from a refresh removes that file client.
     */
    public final void refreshAllocations() {
        while (running) {
            // The list is fetched again on every pass, so removed clients drop out.
            List<? extends FileClient> fileClients = getFileClients();

            for (FileClient fileClient : fileClients) {
                TurnClient turnClient = fileClient.turnClient;

                /** Refresh main turn client **/
                if (turnClient != null) {
                    turnClient.keepAlive();
                    try {
                        boolean refreshSent = turnClient.sendRefresh();
                        if (refreshSent) {
                            AppLog.d(logTag, "runCommand() ---> REFRESH REQUEST SENT");
                        }
                    } catch (IOException e) {
                        onFileClientError(fileClient, e);
                    }
                }

                /** Refresh connection client **/
                TurnClient connectionClient = fileClient.connectionClient;
                if (connectionClient != null) {
                    canRequestAllocation(connectionClient);
                }
            }
        }
    }

    /**
     * After the file is complete, the client stays listed for 60000 ms, one minute. A Timer thread
     * then removes it, which may close the session. The progress listener is told at once through
     * onMessage with the session id.
     */
    protected final void onFileSaved(final FileClient fileClient) {
        AppLog.d(logTag, "handleFileClientFileSaved fileClient file transfer id = "
                + fileClient.getFileTransferId());

        fileClient.removalTimer = new Timer();
        fileClient.removalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                removeFileClient(fileClient);
            }
        }, 60000);

        fileClient.getProgressListener().onMessage(fileClient.getRemoteSipId(), fileClient.getFileTransferId(), sessionId);
    }

    /**
     * The client is removed and closed before onError is reported, so the listener sees it already
     * gone.
     */
    protected final void onFileClientError(FileClient fileClient, Exception e) {
        removeFileClient(fileClient);
        fileClient.getProgressListener().onError(fileClient.getRemoteSipId(), fileClient.getFileTransferId(), e);
    }

    /**
     * Only a file client whose main TurnClient matches and that has no connection client yet is
     * found. Errors on any other client are only logged.
     */
    protected final void onTurnException(TurnClient turnClient, Exception e) {
        FileClient fileClient = findFileClient(turnClient);

        if (fileClient != null) {
            onFileClientError(fileClient, e);
        } else {
            AppLog.e(logTag, "handleFileClientException but the file client is null turnClient = "
                    + turnClient
                    + " fileClient = " + fileClient, e);
        }
    }

    protected abstract void onAllocateResponse(TurnClient turnClient, TransportAddress address);

    @Override
    public final void onTurnMessage(TurnClient turnClient, Message message) {
        AppLog.d(logTag, String.format("handleMessageEvent MESSAGE = %s", message.toString()));

        // On the first allocate error, the server's nonce and realm and the session credentials
        // are loaded into the client, and the allocate is resent with authentication. A later
        // allocate error anywhere in the session ends that file client with a login failure.
        if (message.getMessageType() == Message.ALLOCATE_ERROR_RESPONSE) {  // 0x0113

            if (loginAttempted) {
                onTurnException(turnClient, new Exception("Could not login with given credentials!"));
            } else {
                loginAttempted = true;
                NonceAttribute nonceAttr = (NonceAttribute) message
                        .getAttribute(NonceAttribute.NONCE);

                RealmAttribute realmAttr = (RealmAttribute) message
                        .getAttribute(RealmAttribute.REALM);


                turnClient.setCredentials(username, password);
                turnClient.setNonceAndRealm(nonceAttr.getNonce(),
                        realmAttr.getRealm());
                turnClient.authSent = true;


                // Attribute type 9 is the STUN ERROR-CODE attribute. It is read here only for
                // logging.
                ErrorCodeAttribute attribute = (ErrorCodeAttribute) message.getAttribute('\t');
                AppLog.d(logTag, "errorCodeAttribute.getErrorNumber() = " + (int) attribute.getErrorNumber()
                        + " errorCodeAttribute.getErrorCode() "
                        + (int) attribute.getErrorCode() + "  errorCodeAttribute.getReasonPhrase() = "
                        + attribute.getReasonPhrase() + " name = " + attribute.getName());

                try {
                    turnClient.sendAllocateRequest();
                    AppLog.d(logTag, "handleMessageEvent ---> ALLOCATE REQUEST SENT WITH AUTH");
                } catch (IOException e) {
                    onTurnException(turnClient, e);
                }
            }

        } else if (message.getMessageType() == Message.ALLOCATE_RESPONSE) {  // 0x0103 ALLOCATE RESPONSE
            AppLog.d(logTag, "handleMessageEvent ALLOCATE_RESPONSE");

            LifetimeAttribute lifetimeAttribute = (LifetimeAttribute) message.getAttribute(LifetimeAttribute.LIFETIME);
            XorRelayedAddressAttribute relayedAttribute = (XorRelayedAddressAttribute) message
                    .getAttribute(XorRelayedAddressAttribute.XOR_RELAYED_ADDRESS);

            // Half the granted lifetime is used so that refreshes come well before expiry, e.g.
            // 600 seconds gives 300. Without a lifetime attribute, 300 is set on the lines below.
            int lifetime = (lifetimeAttribute != null) ? lifetimeAttribute.getLifetime() / 2 : 0;
            // XOR-RELAYED-ADDRESS is decoded with the message's transaction id, which the XOR
            // encoding uses.
            TransportAddress address = relayedAttribute
                    .getAddress(message.getTransactionID());

            AppLog.d(logTag, "handleTurnAllocateResponse --- ALLOCATE_RESPONSE address="
                    + address + " lifetime = " + lifetime);

            turnClient.setLifetime(lifetimeAttribute != null ? lifetime : 300);
            this.relayedAddresses.add(address);
            turnClient.relayedAddress = address;

            // A sender waits until every file client has a relayed address. A receiver uses one
            // TurnClient for all its files, so it reacts to the first address.
            if (this instanceof FileSender && this.relayedAddresses.size() == getFileClients().size()) {
                onAllocateResponse(turnClient, address);
            } else if (this instanceof TurnFileReceiver && this.relayedAddresses.size() == 1) {
                onAllocateResponse(turnClient, address);
            }
        } else if (message.getMessageType() == Message.CREATEPERMISSION_RESPONSE) {  // RESPONSE
            AppLog.d(logTag, "handleMessageEvent CREATEPERMISSION_RESPONSE");
            onCreatePermissionResponse(turnClient, message);
        } else if (message.getMessageType() == 0x001C) { // CONNECTIONATTEMPT_INDICATION
            ConnectionIdAttribute connectionIdAttribute = (ConnectionIdAttribute) message
                    .getAttribute((char) 0x002A);
            AppLog.d(logTag,
                    "handleMessageEvent -- CONNECTIONATTEMPT_INDICATION "
                            + connectionIdAttribute.toString());

            TurnClient child = turnClient.createChild(TurnFileSession.this);
            child.addListener(TurnFileSession.this);

            FileClient fileClient = findFileClient(turnClient);
            if (fileClient != null) {
                fileClient.connectionId = connectionIdAttribute.getConnectionIdValue();
                fileClient.connectionClient = child;
                fileClient.connectionClient.connectionId = connectionIdAttribute
                        .getConnectionIdValue();

                // Only the non-initiator binds the new connection here.
                if (!initiator) {
                    AppLog.d(logTag, "handleMessageEvent SEND CONNECTIONBIND REQUEST");
                    turnClient.authSent = true;
                    try {
                        child.sendConnectionBind();
                    } catch (IOException e) {
                        onFileClientError(fileClient, e);
                    }
                }

            } else {
                System.out.println("?--- WTF fileClient = null");
            }

        } else if (message.getMessageType() == 0x011B) {  // CONNECTIONBIND_ERROR_RESPONSE

            AppLog.d(logTag, "handleMessageEvent CONNECTIONBIND_ERROR_RESPONSE");
            // When a connection bind is rejected, the nonce and realm from the error are applied
            // with the session credentials, and the bind is resent once for each such error
            // response.
            NonceAttribute nonceAttr = (NonceAttribute) message
                    .getAttribute(NonceAttribute.NONCE);
            RealmAttribute realmAttr = (RealmAttribute) message
                    .getAttribute(RealmAttribute.REALM);

            turnClient.setCredentials(username, password);
            turnClient.setNonceAndRealm(nonceAttr.getNonce(),
                    realmAttr.getRealm());

            turnClient.authSent = true;

            AppLog.d(logTag, "handleMessageEvent  SEND CONNECTIONBIND REQUEST WITH AUTH");
            try {
                turnClient.sendConnectionBind();
            } catch (IOException e) {
                // Binds are sent on child connection clients, so the file client is looked up by
                // its connection first and by its main client second.
                FileClient fileClient = findFileClientByConnection(turnClient);
                if (fileClient != null) {
                    onFileClientError(fileClient, e);
                } else {
                    onTurnException(turnClient, e);
                }
            }

            // Keep-alive starts only once the client has an allocation.
            if (turnClient.allocated) {
                turnClient.keepAlive();
            }
        } else if (message.getMessageType() == 0x010B) {  // CONNECTIONBIND_RESPONSE

            AppLog.d(logTag, "handleMessageEvent  CONNECTIONBIND_RESPONSE");

            // Setting bindPending to false makes a later handshake send a connection bind rather
            // than an allocate. When bindCount equals the number of file clients, e.g. the third
            // bind with three files, the subclass hears that allocations are complete and the bind
            // listeners are notified.
            turnClient.bindPending = false;
            bindCount++;

            if (bindCount == getFileClients().size()) {
                onAllocationsComplete();
                for (ConnectionBindListener listener : listeners) {
                    listener.onBindComplete();
                }
            }

        } else if (message.getMessageType() == Message.CONNECT_RESPONSE) {  // 0x010A

            // This is handled like a connection attempt. A child TurnClient with the returned
            // connection id becomes the connection client of this TurnClient's first unconnected
            // file client, and only the non-initiator binds it.
            ConnectionIdAttribute connectionIdAttribute = (ConnectionIdAttribute) message
                    .getAttribute((char) 0x002A);
            AppLog.d(logTag,
                    "handleMessageEvent  CONNECT RESPONSE --- CONNECTION ID = "
                            + connectionIdAttribute.toString());

            TurnClient child = turnClient.createChild(TurnFileSession.this);
            child.addListener(TurnFileSession.this);

            FileClient fileClient = findFileClient(turnClient);
            fileClient.connectionClient = child;
            fileClient.connectionClient.connectionId = connectionIdAttribute.getConnectionIdValue();

            if (!initiator) {
                AppLog.d(logTag, "handleMessageEvent  SEND CONNECTIONBIND REQUEST");
                try {
                    child.sendConnectionBind();
                } catch (IOException e) {
                    onFileClientError(fileClient, e);
                }
            }
        } else if (message.getMessageType() == Message.REFRESH_RESPONSE) {  // 0x0104

            // A refresh success resets the client's lifetime to half the granted value, or to 300
            // when the attribute is absent, matching the allocate branch.
            LifetimeAttribute lifetimeAttribute = (LifetimeAttribute) message
                    .getAttribute(LifetimeAttribute.LIFETIME);
            AppLog.d(logTag, "handleMessageEvent  REFRESH RESPONSE RECEIVED");

            int lifetime;

            if (lifetimeAttribute != null) {
                lifetime = lifetimeAttribute.getLifetime() / 2;
            } else {
                lifetime = 300;
            }
            AppLog.d(logTag, "handleMessageEvent  LIFETIME = " + lifetime);
            turnClient.setLifetime(lifetime);
        } else {
            // Any other message type is only logged.
            char messageType = message.getMessageType();
            AppLog.d(logTag, "handleMessageEvent <--- msg name = " + message.getName()
                    + " type = " + (int) messageType);
        }
    }

    public final void addTurnConnectionBindListener(final ConnectionBindListener listener) {
        listeners.add(listener);
    }

    public final void cancelFileTransfer(String fileTransferId) {
        // The loop iterates a copy because removeFileClient removes from the live list. Cancelling
        // the removal timer keeps a saved file's scheduled removal from running again. Every
        // client with a matching id is removed.
        List<? extends FileClient> fileClients = new ArrayList<FileClient>(getFileClients());
        for (FileClient fileClient : fileClients) {
            if (fileClient.getFileTransferId()
                    .equals(fileTransferId)) {
                if (fileClient.removalTimer != null) {
                    fileClient.removalTimer.cancel();
                    fileClient.removalTimer.purge();
                }
                removeFileClient(fileClient);
            }
        }
    }

    protected abstract boolean canRequestAllocation(TurnClient connectionClient);

    /**
     * Matches on the main TurnClient and skips clients that already have a connection client.
     * Successive connection attempts on one TurnClient therefore attach to successive file clients
     * in list order.
     */
    protected final FileClient findFileClient(TurnClient turnClient) {
        for (FileClient fileClient : getFileClients()) {
            TurnClient loop = fileClient.turnClient;
            TurnClient loop1 = fileClient.connectionClient;
            if (loop == turnClient && loop1 == null) {
                return fileClient;
            }
        }
        return null;
    }

    /**
     * Matches the child TurnClient that carries a file client's data.
     */
    private FileClient findFileClientByConnection(TurnClient turnClient) {
        for (FileClient fileClient : getFileClients()) {
            if (fileClient.connectionClient == turnClient) {
                return fileClient;
            }
        }
        return null;
    }

    protected abstract void onAllocationsComplete();

    protected abstract void removeClient(FileClient fileClient);

    protected abstract void onCreatePermissionResponse(TurnClient turnClient, Message message);

    protected abstract List<? extends FileClient> getFileClients();
}
