/*
 * Stand-in for the TURN server that the app's file transfer reaches (unnamed.TurnClient, over
 * ice4j): TURN (RFC 5766) with the TCP allocations of RFC 6062, plain TCP on loopback. The backend
 * stand-in starts it and its login answer names where it listens (turn_host, turn_port); a port
 * below 32768 is taken, as the app reads the port as a Java short.
 *
 * Long-term credentials: a request without MESSAGE-INTEGRITY, or with a wrong one, gets 401 with
 * REALM and NONCE; the key is MD5(user:realm:password), the password coming from the account of
 * that user (passwords given at start). On a control connection: Allocate (REQUESTED-TRANSPORT
 * TCP) opens a relayed address on loopback; Refresh keeps it (LIFETIME 0 ends it); CreatePermission
 * lets a peer IP in; Connect opens a TCP connection from the relay to the peer and answers its
 * CONNECTION-ID. A connection accepted on a relayed address from a permitted IP is announced to the
 * owner with a ConnectionAttempt indication (CONNECTION-ID, XOR-PEER-ADDRESS). On a new connection,
 * ConnectionBind with that id (same user) joins it to the peer connection, and from then on bytes
 * pass both ways as they are; when either side closes, both are closed. An allocation ends with
 * its control connection, on Refresh 0, or when its lifetime runs out; a connection not bound
 * within 30 s is closed.
 */
package turn;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.AttributeFactory;
import org.ice4j.attribute.ConnectionIdAttribute;
import org.ice4j.attribute.LifetimeAttribute;
import org.ice4j.attribute.MessageIntegrityAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.RequestedTransportAttribute;
import org.ice4j.attribute.UsernameAttribute;
import org.ice4j.attribute.XorPeerAddressAttribute;
import org.ice4j.message.Message;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.message.Response;
import org.ice4j.stack.StunStack;
import org.ice4j.stack.TransactionID;

public final class TurnServer {

    public static final String REALM = "turn.vod.example";
    static final int DEFAULT_LIFETIME = 600;
    static final int MAX_LIFETIME = 3600;
    static final long BIND_TIMEOUT_MILLIS = 30000;
    private static final char TCP = 6;
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final ServerSocket listener;
    private final Function<String, String> passwords;
    private final byte[] nonce = UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.US_ASCII);
    private final StunStack stunStack = new StunStack();
    private final AtomicInteger connectionIds = new AtomicInteger(new Random().nextInt(1 << 20) + 1);
    private final Map<Integer, PendingConnection> pending = new ConcurrentHashMap<>();
    private final Set<Allocation> allocations = ConcurrentHashMap.newKeySet();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService sweeper = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "turn-sweeper"));
    private volatile boolean stopped;

    private TurnServer(ServerSocket listener, Function<String, String> passwords) {
        this.listener = listener;
        this.passwords = passwords;
    }

    /** Starts a server on loopback; passwords gives the password of a user name, or null for none. */
    public static TurnServer start(Function<String, String> passwords) throws IOException {
        TurnServer server = new TurnServer(bindBelowShortRange(), passwords);
        daemon(server::acceptClients, "turn-listener").start();
        server.sweeper.scheduleWithFixedDelay(server::sweep, 1, 1, TimeUnit.SECONDS);
        return server;
    }

    public String host() {
        return LOOPBACK.getHostAddress();
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Allocations now held. */
    public int allocationCount() {
        return allocations.size();
    }

    public void stop() {
        stopped = true;
        sweeper.shutdownNow();
        closeQuietly(listener);
        for (Allocation allocation : allocations) {
            allocation.delete();
        }
        for (PendingConnection connection : pending.values()) {
            closeQuietly(connection.peer);
        }
        pending.clear();
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
    }

    private static ServerSocket bindBelowShortRange() throws IOException {
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            ServerSocket socket = new ServerSocket();
            try {
                socket.bind(new InetSocketAddress(LOOPBACK, 10000 + random.nextInt(32768 - 10000)));
                return socket;
            } catch (BindException e) {
                socket.close();
                if (attempt > 200) {
                    throw e;
                }
            }
        }
    }

    private void acceptClients() {
        while (!stopped) {
            try {
                Socket socket = listener.accept();
                sockets.add(socket);
                daemon(new ClientConnection(socket), "turn-client " + socket.getPort()).start();
            } catch (IOException e) {
                if (!stopped) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void sweep() {
        long now = System.currentTimeMillis();
        for (Allocation allocation : allocations) {
            if (allocation.expires < now) {
                log("allocation " + allocation.relayed + " expired");
                allocation.delete();
            }
        }
        for (Map.Entry<Integer, PendingConnection> entry : pending.entrySet()) {
            if (entry.getValue().created + BIND_TIMEOUT_MILLIS < now && pending.remove(entry.getKey(), entry.getValue())) {
                closeQuietly(entry.getValue().peer);
            }
        }
    }

    /** A connection to a peer, waiting for the allocation's client to bind it. */
    private static final class PendingConnection {
        final Socket peer;
        final Allocation allocation;
        final long created = System.currentTimeMillis();

        PendingConnection(Socket peer, Allocation allocation) {
            this.peer = peer;
            this.allocation = allocation;
        }
    }

    /** A TCP allocation: its relayed address, its user, the peer IPs let in, its control connection. */
    private final class Allocation {
        final ServerSocket relay;
        final TransportAddress relayed;
        final String user;
        final ClientConnection control;
        final Set<InetAddress> permissions = ConcurrentHashMap.newKeySet();
        volatile long expires;

        Allocation(String user, ClientConnection control, int lifetime) throws IOException {
            this.user = user;
            this.control = control;
            this.relay = new ServerSocket(0, 50, LOOPBACK);
            this.relayed = new TransportAddress(LOOPBACK, relay.getLocalPort(), Transport.TCP);
            refresh(lifetime);
            daemon(this::acceptPeers, "turn-relay " + relay.getLocalPort()).start();
        }

        void refresh(int lifetime) {
            expires = System.currentTimeMillis() + lifetime * 1000L;
        }

        private void acceptPeers() {
            while (!relay.isClosed()) {
                Socket peer;
                try {
                    peer = relay.accept();
                } catch (IOException e) {
                    return;
                }
                if (!permissions.contains(peer.getInetAddress())) {
                    log("relay " + relayed + ": no permission for " + peer.getInetAddress());
                    closeQuietly(peer);
                    continue;
                }
                sockets.add(peer);
                int id = connectionIds.getAndIncrement();
                pending.put(id, new PendingConnection(peer, this));
                try {
                    TransportAddress from = new TransportAddress(peer.getInetAddress(), peer.getPort(), Transport.TCP);
                    control.send(MessageFactory.createConnectionAttemptIndication(id, from,
                            TransactionID.createNewTransactionID().getBytes()));
                } catch (IOException | StunException | RuntimeException e) {
                    log("ConnectionAttempt not sent: " + e);
                }
            }
        }

        void delete() {
            allocations.remove(this);
            closeQuietly(relay);
            pending.values().removeIf(connection -> {
                if (connection.allocation == this) {
                    closeQuietly(connection.peer);
                    return true;
                }
                return false;
            });
        }
    }

    /** One TCP connection of a client: a control connection, or a data connection once bound. */
    private final class ClientConnection implements Runnable {
        final Socket socket;
        final OutputStream out;
        Allocation allocation;
        Socket boundPeer;

        ClientConnection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[20];
                while (boundPeer == null) {
                    in.readFully(header);
                    int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                    byte[] raw = Arrays.copyOf(header, 20 + length);
                    in.readFully(raw, 20, length);
                    Message message;
                    try {
                        message = Message.decode(raw, (char) 0, (char) raw.length);
                    } catch (StunException e) {
                        log("undecodable message: " + e);
                        continue;
                    }
                    if (message instanceof Request) {
                        handle((Request) message, raw);
                    }
                }
                relay(in, boundPeer);
            } catch (IOException e) {
                // The client closed the connection.
            } finally {
                if (allocation != null) {
                    allocation.delete();
                }
                closeQuietly(socket);
                sockets.remove(socket);
                if (boundPeer != null) {
                    closeQuietly(boundPeer);
                }
            }
        }

        synchronized void send(Message message) throws IOException {
            out.write(message.encode(stunStack));
            out.flush();
        }

        private void handle(Request request, byte[] raw) throws IOException {
            char type = request.getMessageType();
            String user = authenticate(request, raw);
            if (user == null) {
                Response challenge = error(type, 401);
                challenge.putAttribute(AttributeFactory.createRealmAttribute(REALM.getBytes(StandardCharsets.UTF_8)));
                challenge.putAttribute(AttributeFactory.createNonceAttribute(nonce));
                reply(request, challenge);
                return;
            }
            if (allocation != null && !allocation.user.equals(user)) {
                reply(request, error(type, 441));
                return;
            }
            switch (type) {
                case Message.ALLOCATE_REQUEST:
                    allocate(request, user);
                    break;
                case Message.REFRESH_REQUEST:
                    refresh(request);
                    break;
                case Message.CREATEPERMISSION_REQUEST:
                    createPermission(request);
                    break;
                case Message.CONNECT_REQUEST:
                    connect(request);
                    break;
                case Message.CONNECTION_BIND_REQUEST:
                    bind(request, user);
                    break;
                default:
                    reply(request, error(type, 400));
                    break;
            }
        }

        private void allocate(Request request, String user) throws IOException {
            Attribute transport = request.getAttribute(Attribute.REQUESTED_TRANSPORT);
            if (allocation != null) {
                reply(request, error(request.getMessageType(), 437));
            } else if (transport == null) {
                reply(request, error(request.getMessageType(), 400));
            } else if (((RequestedTransportAttribute) transport).getRequestedTransport() != TCP) {
                reply(request, error(request.getMessageType(), 442));
            } else {
                int lifetime = lifetime(request, DEFAULT_LIFETIME);
                allocation = new Allocation(user, this, lifetime);
                allocations.add(allocation);
                TransportAddress mapped = new TransportAddress(socket.getInetAddress(), socket.getPort(), Transport.TCP);
                reply(request, MessageFactory.createAllocationResponse(request, mapped, allocation.relayed, lifetime));
                log("allocated " + allocation.relayed + " for " + user);
            }
        }

        private void refresh(Request request) throws IOException {
            if (allocation == null) {
                reply(request, error(request.getMessageType(), 437));
                return;
            }
            int lifetime = lifetime(request, DEFAULT_LIFETIME);
            if (lifetime == 0) {
                allocation.delete();
                allocation = null;
            } else {
                allocation.refresh(lifetime);
            }
            reply(request, MessageFactory.createRefreshResponse(lifetime));
        }

        private void createPermission(Request request) throws IOException {
            TransportAddress peer = peerAddress(request);
            if (allocation == null) {
                reply(request, error(request.getMessageType(), 437));
            } else if (peer == null) {
                reply(request, error(request.getMessageType(), 400));
            } else {
                allocation.permissions.add(peer.getAddress());
                reply(request, MessageFactory.createCreatePermissionResponse());
            }
        }

        private void connect(Request request) throws IOException {
            TransportAddress peer = peerAddress(request);
            if (allocation == null) {
                reply(request, error(request.getMessageType(), 437));
                return;
            }
            if (peer == null) {
                reply(request, error(request.getMessageType(), 400));
                return;
            }
            Socket connection = new Socket();
            try {
                connection.connect(new InetSocketAddress(peer.getAddress(), peer.getPort()), 5000);
            } catch (IOException e) {
                closeQuietly(connection);
                reply(request, error(request.getMessageType(), 447));
                return;
            }
            sockets.add(connection);
            int id = connectionIds.getAndIncrement();
            pending.put(id, new PendingConnection(connection, allocation));
            reply(request, MessageFactory.createConnectResponse(id));
        }

        private void bind(Request request, String user) throws IOException {
            ConnectionIdAttribute id = (ConnectionIdAttribute) request.getAttribute(Attribute.CONNECTION_ID);
            PendingConnection connection = id == null || allocation != null ? null : pending.get(id.getConnectionIdValue());
            if (connection == null) {
                reply(request, error(request.getMessageType(), 400));
            } else if (!connection.allocation.user.equals(user)) {
                reply(request, error(request.getMessageType(), 441));
            } else if (pending.remove(id.getConnectionIdValue(), connection)) {
                reply(request, MessageFactory.createConnectionBindResponse());
                boundPeer = connection.peer;
            } else {
                reply(request, error(request.getMessageType(), 400));
            }
        }

        /** Bytes pass as they are between this connection and the peer until either side closes. */
        private void relay(InputStream in, final Socket peer) throws IOException {
            Thread back = daemon(() -> {
                try {
                    copy(peer.getInputStream(), out);
                } catch (IOException e) {
                    // Either side closed.
                } finally {
                    closeQuietly(socket);
                    closeQuietly(peer);
                }
            }, "turn-data " + peer.getLocalPort());
            back.start();
            try {
                copy(in, peer.getOutputStream());
            } finally {
                closeQuietly(peer);
                closeQuietly(socket);
            }
        }

        private void reply(Request request, Response response) throws IOException {
            try {
                response.setTransactionID(request.getTransactionID());
            } catch (StunException e) {
                throw new IOException(e);
            }
            send(response);
        }
    }

    /**
     * The user name of a request whose MESSAGE-INTEGRITY holds for this server's realm and nonce
     * and the user's password; null otherwise.
     */
    private String authenticate(Request request, byte[] raw) {
        UsernameAttribute username = (UsernameAttribute) request.getAttribute(Attribute.USERNAME);
        NonceAttribute nonceAttribute = (NonceAttribute) request.getAttribute(Attribute.NONCE);
        if (username == null || nonceAttribute == null || !Arrays.equals(nonce, nonceAttribute.getNonce())
                || request.getAttribute(Attribute.MESSAGE_INTEGRITY) == null) {
            return null;
        }
        String user = new String(username.getUsername(), StandardCharsets.UTF_8);
        String password = passwords.apply(user);
        if (password == null) {
            return null;
        }
        int offset = 20;
        while (offset + 4 <= raw.length) {
            int attributeType = ((raw[offset] & 0xFF) << 8) | (raw[offset + 1] & 0xFF);
            int length = ((raw[offset + 2] & 0xFF) << 8) | (raw[offset + 3] & 0xFF);
            if (attributeType == Attribute.MESSAGE_INTEGRITY) {
                // The HMAC covers the message up to this attribute, its length counting up to the
                // end of this attribute.
                byte[] signed = Arrays.copyOf(raw, offset);
                int signedLength = offset - 20 + 24;
                signed[2] = (byte) (signedLength >> 8);
                signed[3] = (byte) signedLength;
                byte[] key = md5(user + ":" + REALM + ":" + password);
                byte[] expected = MessageIntegrityAttribute.calculateHmacSha1(signed, 0, signed.length, key);
                return Arrays.equals(expected, Arrays.copyOfRange(raw, offset + 4, offset + 24)) ? user : null;
            }
            offset += 4 + ((length + 3) & ~3);
        }
        return null;
    }

    private static int lifetime(Request request, int otherwise) {
        LifetimeAttribute lifetime = (LifetimeAttribute) request.getAttribute(Attribute.LIFETIME);
        return lifetime == null ? otherwise : Math.min(lifetime.getLifetime(), MAX_LIFETIME);
    }

    private static TransportAddress peerAddress(Request request) {
        XorPeerAddressAttribute peer = (XorPeerAddressAttribute) request.getAttribute(Attribute.XOR_PEER_ADDRESS);
        return peer == null ? null : peer.getAddress(request.getTransactionID());
    }

    /** The error response to a request type: the method's error class with this code. */
    private static Response error(char requestType, int code) {
        char type = (char) (requestType | 0x0110);
        switch (type) {
            case Message.ALLOCATE_ERROR_RESPONSE:
                return MessageFactory.createAllocationErrorResponse((char) code);
            case Message.REFRESH_ERROR_RESPONSE:
                return MessageFactory.createRefreshErrorResponse((char) code);
            case Message.CREATEPERMISSION_ERROR_RESPONSE:
                return MessageFactory.createCreatePermissionErrorResponse((char) code);
            case Message.CONNECT_ERROR_RESPONSE:
                return MessageFactory.createConnectErrorResponse((char) code);
            case Message.CONNECTION_BIND_ERROR_RESPONSE:
                return MessageFactory.createConnectionBindErrorResponse((char) code);
            default:
                return MessageFactory.createBindingErrorResponse((char) code);
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private static void log(String text) {
        System.out.println("TurnServer: " + text);
    }
}
