package unnamed;

import com.lorrevex.aisteps.filetransfer.common.entity.ReceiverFileMeta;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ice4j.StunException;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.AttributeFactory;
import org.ice4j.message.Message;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.security.LongTermCredential;
import org.ice4j.security.LongTermCredentialSession;
import org.ice4j.stack.StunStack;
import org.ice4j.stack.TransactionID;

/**
 * Client of a TURN server over one TCP connection (TLS on port 5349) for TCP allocations
 * (RFC 5766 with RFC 6062). A control client sends Allocate, Refresh, CreatePermission and
 * Connect, and hears ConnectionAttempt. A child (createChild) opens a connection of its own,
 * sends ConnectionBind for connectionId and, once that is answered with success, carries the
 * peer's raw bytes. The connection opens on the first send. A reader thread hands each STUN
 * message to the listeners' onTurnMessage, and after a successful ConnectionBind every byte read
 * to onTurnData. Long-term credentials are added once the server's nonce and realm are known.
 */
public class TurnClient {
    static final String logTag = TurnClient.class.getName();
    /**
     * TURN over TLS uses this port; any other port is plain TCP.
     */
    static final int TLS_PORT = 5349;
    /**
     * REQUESTED-TRANSPORT protocol number of TCP.
     */
    private static final byte TRANSPORT_TCP = 6;
    /**
     * sendRefresh and requestAllocation(true) wait this long, which paces the session's refresh
     * loop.
     */
    private static final long TICK_MILLIS = 200;
    private static final int HANDSHAKE_TIMEOUT_MILLIS = 10000;
    private static StunStack sharedStunStack;

    /**
     * Encodes messages; its credentials manager knows this client's long-term key.
     */
    final StunStack stunStack = getSharedStunStack();
    volatile boolean authSent = false;
    volatile boolean allocated = false;
    /**
     * Set while an Allocate waits for the TLS handshake.
     */
    volatile boolean bindPending = false;
    volatile boolean handshakeComplete = false;
    /**
     * Set once the nonce and realm are known; requests then carry the credentials.
     */
    volatile boolean authenticate = false;
    volatile boolean dataSent = false;
    volatile int connectionId;
    List<ReceiverFileMeta> fileMetas;
    volatile byte[] connectionAttemptTranId;
    volatile TransportAddress peerAddress;
    /**
     * The address relayed for this client's allocation.
     */
    volatile TransportAddress relayedAddress;
    volatile Request lastRequest;
    volatile SocketConnector connection;

    private final String host;
    private final int port;
    private final boolean secure;
    private final boolean initiator;
    private final List<TurnEventListener> listeners = new CopyOnWriteArrayList<TurnEventListener>();
    private final Object lock = new Object();
    private final Object tickLock = new Object();
    private volatile TurnFileSession session;
    private boolean child = false;
    private String username;
    private String password;
    private LongTermCredentialSession credentialSession;
    private volatile boolean allocateInFlight = false;
    private volatile boolean bindInFlight = false;
    private volatile boolean dataMode = false;
    private volatile boolean closed = false;
    private boolean opening = false;
    private volatile int lifetime = 300;
    private volatile long refreshDue = Long.MAX_VALUE;

    public TurnClient(TurnFileSession session, String host, short port, boolean initiator) {
        this.session = session;
        this.host = host;
        this.port = port & 0xFFFF;
        this.secure = this.port == TLS_PORT;
        this.initiator = initiator;
    }

    private static synchronized StunStack getSharedStunStack() {
        if (sharedStunStack == null) {
            sharedStunStack = new StunStack();
        }
        return sharedStunStack;
    }

    public final void setSession(TurnFileSession session) {
        this.session = session;
    }

    public final void addListener(TurnEventListener listener) {
        listeners.add(listener);
    }

    public final void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Keeps the server's nonce and realm; later requests are signed with the key from the user
     * name, realm and password.
     */
    public final void setNonceAndRealm(byte[] nonce, byte[] realm) {
        LongTermCredentialSession previous = credentialSession;
        credentialSession = new LongTermCredentialSession(new LongTermCredential(username, password), realm);
        credentialSession.setNonce(nonce);
        stunStack.getCredentialsManager().registerAuthority(credentialSession);
        if (previous != null) {
            stunStack.getCredentialsManager().unregisterAuthority(previous);
        }
        authenticate = true;
    }

    /**
     * Adds USERNAME, REALM, NONCE and MESSAGE-INTEGRITY; without a nonce nothing is added.
     */
    public final void addCredentials(Request request) {
        LongTermCredentialSession credentials = credentialSession;
        if (credentials == null) {
            return;
        }
        try {
            credentials.addAttributes(request);
            authSent = true;
        } catch (StunException e) {
            AppLog.e(logTag, "addCredentials", e);
        }
    }

    /**
     * A new client for a data connection to the same server, with the same user name and password.
     */
    public final TurnClient createChild(TurnFileSession session) {
        TurnClient turnClient = new TurnClient(session, host, (short) port, initiator);
        turnClient.child = true;
        turnClient.setCredentials(username, password);
        return turnClient;
    }

    /**
     * True for a control client that holds no allocation and awaits no Allocate answer.
     */
    public final boolean isReadyForAllocation() {
        return !child && !closed && !allocated && !allocateInFlight;
    }

    /**
     * Sends an Allocate when the client is ready for one. With wait, it then waits one tick unless
     * the allocation is already held. Returns whether it is held.
     */
    public final boolean requestAllocation(boolean wait) {
        if (isReadyForAllocation()) {
            try {
                sendAllocateRequest();
            } catch (IOException e) {
                reportException(e);
                return false;
            }
        }
        if (wait && !allocated) {
            waitTick();
        }
        return allocated;
    }

    /**
     * Allocate for a TCP relay. When the TLS handshake is still running, the handshake listener
     * sends it (bindPending).
     */
    public final void sendAllocateRequest() throws IOException {
        synchronized (lock) {
            if (child || allocateInFlight) {
                return;
            }
            if (connection == null) {
                bindPending = true;
                if (opening) {
                    return;
                }
                open();
            }
            Request request = MessageFactory.createAllocateRequest();
            request.putAttribute(AttributeFactory.createRequestedTransportAttribute(TRANSPORT_TCP));
            bindPending = false;
            allocateInFlight = true;
            sendRequest(request);
        }
    }

    /**
     * ConnectionBind for connectionId on this (child) connection. Does nothing without a connection
     * id or while a ConnectionBind awaits its answer.
     */
    public final void sendConnectionBind() throws IOException {
        synchronized (lock) {
            if (connectionId == 0 || bindInFlight) {
                return;
            }
            if (connection == null) {
                if (opening) {
                    return;
                }
                open();
            }
            Request request = MessageFactory.createConnectionBindRequest(connectionId);
            bindInFlight = true;
            sendRequest(request);
        }
    }

    /**
     * CreatePermission for the peer. The transaction id is kept in connectionAttemptTranId before
     * sending, so the answer can be matched even when it comes back at once.
     */
    public final void createPermission(TransportAddress peer) throws IOException {
        byte[] tranId = TransactionID.createNewTransactionID().getBytes();
        Request request = MessageFactory.createCreatePermissionRequest(peer, tranId);
        try {
            request.setTransactionID(tranId);
        } catch (StunException e) {
            throw new IOException(e);
        }
        connectionAttemptTranId = tranId;
        sendRequest(request);
    }

    /**
     * Seconds until the next Refresh is due.
     */
    public final void setLifetime(int lifetime) {
        this.lifetime = lifetime;
        this.refreshDue = System.currentTimeMillis() + lifetime * 1000L;
    }

    /**
     * Waits one tick, then sends a Refresh if the allocation is held and one is due. Returns
     * whether it sent one.
     */
    public final boolean sendRefresh() throws IOException {
        waitTick();
        if (closed || !allocated || System.currentTimeMillis() < refreshDue) {
            return false;
        }
        refreshDue = System.currentTimeMillis() + lifetime * 1000L;
        sendRequest(MessageFactory.createRefreshRequest());
        return true;
    }

    /**
     * Turns on TCP keep-alive for the open connection.
     */
    public final void keepAlive() {
        Socket socket = getSocket();
        if (socket == null || socket.isClosed()) {
            return;
        }
        try {
            if (!socket.getKeepAlive()) {
                socket.setKeepAlive(true);
            }
        } catch (SocketException e) {
            AppLog.e(logTag, "keepAlive", e);
        }
    }

    public final boolean isConnected() {
        Socket socket = getSocket();
        return !closed && socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Writes the bytes to the connection, opening it first if needed.
     */
    public final void send(byte[] data) throws IOException {
        synchronized (lock) {
            if (connection == null) {
                open();
            }
            OutputStream outputStream = connection.getOutputStream();
            if (outputStream == null) {
                throw new IOException("TURN connection to " + host + ":" + port + " is not ready");
            }
            outputStream.write(data);
            outputStream.flush();
        }
    }

    public final void close() {
        closed = true;
        if (credentialSession != null) {
            stunStack.getCredentialsManager().unregisterAuthority(credentialSession);
        }
        Socket socket = getSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AppLog.e(logTag, "close", e);
            }
        }
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
    }

    private void sendRequest(Request request) throws IOException {
        synchronized (lock) {
            try {
                if (request.getTransactionID() == null) {
                    request.setTransactionID(TransactionID.createNewTransactionID().getBytes());
                }
            } catch (StunException e) {
                throw new IOException(e);
            }
            if (authenticate) {
                addCredentials(request);
            }
            lastRequest = request;
            byte[] encoded;
            try {
                encoded = request.encode(stunStack);
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            send(encoded);
        }
    }

    private Socket getSocket() {
        SocketConnector socketConnector = connection;
        return socketConnector != null ? socketConnector.getSocket() : null;
    }

    /**
     * Connects, waits for the TLS handshake, and starts the reader. Called with the lock held.
     */
    private void open() throws IOException {
        if (closed) {
            throw new IOException("TURN client is closed");
        }
        SocketConnector socketConnector;
        opening = true;
        try {
            socketConnector = new SocketConnector(this, host, port, secure, session);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            opening = false;
        }
        if (secure) {
            long deadline = System.currentTimeMillis() + HANDSHAKE_TIMEOUT_MILLIS;
            while (!handshakeComplete && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        final Socket socket = socketConnector.getSocket();
        if (socket == null) {
            throw new IOException("Could not connect to the TURN server " + host + ":" + port);
        }
        connection = socketConnector;
        handshakeComplete = true;
        final InputStream inputStream = socket.getInputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(inputStream);
            }
        }, "TurnClient " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * STUN messages are framed by the length in their 20-byte header.
     */
    private void read(InputStream inputStream) {
        DataInputStream in = new DataInputStream(inputStream);
        byte[] header = new byte[20];
        try {
            while (!closed) {
                if (dataMode) {
                    byte[] buffer = new byte[8192];
                    int length = in.read(buffer);
                    if (length < 0) {
                        break;
                    }
                    for (TurnEventListener listener : listeners) {
                        try {
                            listener.onTurnData(this, buffer, length);
                        } catch (RuntimeException e) {
                            AppLog.e(logTag, "onTurnData", e);
                        }
                    }
                    continue;
                }
                in.readFully(header);
                int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                byte[] raw = new byte[20 + length];
                System.arraycopy(header, 0, raw, 0, 20);
                in.readFully(raw, 20, length);
                Message message;
                try {
                    message = Message.decode(raw, (char) 0, (char) raw.length);
                } catch (StunException e) {
                    AppLog.e(logTag, "Could not decode a message from the TURN server", e);
                    continue;
                }
                onMessage(message);
            }
            if (!closed) {
                reportException(new IOException("The TURN server closed the connection"));
            }
        } catch (IOException e) {
            if (!closed) {
                reportException(e);
            }
        }
    }

    private void onMessage(Message message) {
        switch (message.getMessageType()) {
            case Message.ALLOCATE_RESPONSE:
                allocated = true;
                allocateInFlight = false;
                break;
            case Message.ALLOCATE_ERROR_RESPONSE:
                allocateInFlight = false;
                break;
            case Message.CONNECTION_BIND_SUCCESS_RESPONSE:
                // From here on the connection carries the peer's bytes.
                dataMode = true;
                bindInFlight = false;
                break;
            case Message.CONNECTION_BIND_ERROR_RESPONSE:
                bindInFlight = false;
                break;
            default:
                break;
        }
        for (TurnEventListener listener : listeners) {
            try {
                listener.onTurnMessage(this, message);
            } catch (RuntimeException e) {
                AppLog.e(logTag, "onTurnMessage", e);
            }
        }
    }

    private void reportException(Exception e) {
        TurnFileSession turnFileSession = session;
        if (turnFileSession != null) {
            turnFileSession.onTurnException(this, e);
        } else {
            AppLog.e(logTag, "TURN client error", e);
        }
    }

    private void waitTick() {
        synchronized (tickLock) {
            try {
                tickLock.wait(TICK_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
