package com.lorrevex.aisteps.filetransfer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.ConnectionIdAttribute;
import org.ice4j.attribute.ErrorCodeAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.RealmAttribute;
import org.ice4j.attribute.XorRelayedAddressAttribute;
import org.ice4j.message.Message;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.security.LongTermCredential;
import org.ice4j.security.LongTermCredentialSession;
import org.ice4j.stack.StunStack;
import org.ice4j.stack.TransactionID;
import org.pjsip.pjsua.SipServer;

import turn.TurnServer;

/**
 * The other account's app in file-transfer tests: it registers at the SIP server, speaks the
 * file-transfer JSON over SIP MESSAGE, and moves the bytes over its own TURN allocation at the TURN
 * stand-in (RFC 6062: Allocate, CreatePermission, Connect or ConnectionAttempt, ConnectionBind).
 * Its steps block, so tests run them off the main thread.
 */
final class FilePeer extends SipServer.RemoteAccount {

    private static final StunStack STUN = new StunStack();
    private static final ObjectMapper JSON = new ObjectMapper();

    private final String password;
    private final TurnServer turnServer;
    private final List<JsonNode> received = new ArrayList<>();
    private int consumed;

    FilePeer(String user, String password, TurnServer turnServer) {
        super(user);
        this.password = password;
        this.turnServer = turnServer;
    }

    @Override
    public int onMessage(String from, String to, String contentType, String body, Map<String, String> headers) {
        int status = super.onMessage(from, to, contentType, body, headers);
        if ("application/json".equals(contentType)) {
            try {
                JsonNode json = JSON.readTree(body);
                synchronized (received) {
                    received.add(json);
                    received.notifyAll();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return status;
    }

    /** The next file-transfer message (after those already taken) with this method; waits 10 s. */
    JsonNode await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (System.currentTimeMillis() < end) {
                for (int i = consumed; i < received.size(); i++) {
                    if (method.equals(received.get(i).path("method").getTextValue())) {
                        consumed = i + 1;
                        return received.get(i);
                    }
                }
                received.wait(100);
            }
        }
        throw new AssertionError(user + " got no \"" + method + "\" message");
    }

    void send(String to, String json) {
        if (sendMessage(to, "application/json", json) != 200) {
            throw new AssertionError("not delivered: " + json);
        }
    }

    /** Answers the app's next request with accept or reject; returns the request. */
    JsonNode answerRequest(String app, String method, boolean accept) throws InterruptedException {
        JsonNode request = await(method);
        send(app, "{\"method\":\"accept\",\"files\":[{\"id\":\"" + request.get("files").get(0).get("id").getTextValue()
                + "\",\"accepted\":" + accept + "}]}");
        return request;
    }

    /**
     * Receives over TURN the file that the app offered in request (already accepted): answers
     * request_turn with accept_turn, binds the connection the app's relay opens, tells the app
     * connection_complete_turn, reads the file and tells the app received.
     */
    byte[] receive(String app, JsonNode request) throws Exception {
        JsonNode file = request.get("files").get(0);
        String id = file.get("id").getTextValue();
        long size = file.get("filesize").getLongValue();
        JsonNode requestTurn = await("request_turn");
        String sessionId = requestTurn.get("id").getTextValue();
        try (Turn turn = new Turn()) {
            TransportAddress relay = turn.allocate();
            turn.permit(address(requestTurn.get("files").get(0).get("ipport").getTextValue()));
            send(app, "{\"method\":\"accept_turn\",\"id\":\"" + sessionId + "\",\"files\":[{\"id\":\"" + id
                    + "\",\"ipport\":\"" + ipPort(relay) + "\"}]}");
            try (Socket data = turn.bind(turn.awaitConnectionAttempt())) {
                send(app, "{\"method\":\"connection_complete_turn\",\"id\":\"" + sessionId + "\"}");
                byte[] bytes = readFully(data.getInputStream(), size);
                send(app, "{\"method\":\"received\",\"id\":\"" + sessionId + "\",\"receivedFileMeta\":{\"id\":\"" + id
                        + "\"}}");
                return bytes;
            }
        }
    }

    /**
     * Offers a file to the app and, once accepted, sends it over TURN: request_turn with its relay,
     * then on accept_turn a permission and Connect to the app's relay, ConnectionBind, and after
     * connection_complete_turn the bytes. With halfway set, it stops after half the bytes until
     * that latch opens. Returns the accept message.
     */
    JsonNode offer(String app, String fileId, String fileName, byte[] data, CountDownLatch halfway) throws Exception {
        request(app, fileId, fileName, data.length);
        JsonNode accept = await("accept");
        if (!accept.get("files").get(0).get("accepted").getBooleanValue()) {
            return accept;
        }
        String sessionId = "session-" + fileId;
        try (Turn turn = new Turn()) {
            TransportAddress relay = turn.allocate();
            send(app, "{\"method\":\"request_turn\",\"id\":\"" + sessionId + "\",\"files\":[{\"id\":\"" + fileId
                    + "\",\"ipport\":\"" + ipPort(relay) + "\"}]}");
            TransportAddress appRelay = address(await("accept_turn").get("files").get(0).get("ipport").getTextValue());
            turn.permit(appRelay);
            try (Socket connection = turn.bind(turn.connect(appRelay))) {
                await("connection_complete_turn");
                OutputStream out = connection.getOutputStream();
                int half = halfway != null ? data.length / 2 : data.length;
                out.write(data, 0, half);
                out.flush();
                if (halfway != null) {
                    halfway.await(10, TimeUnit.SECONDS);
                    out.write(data, half, data.length - half);
                    out.flush();
                }
                await("received");
            }
        }
        return accept;
    }

    /** Offers a file to the app: a request with its id, name and size. */
    void request(String app, String fileId, String fileName, long size) {
        send(app, "{\"method\":\"request\",\"files\":[{\"id\":\"" + fileId + "\",\"filename\":\"" + fileName
                + "\",\"filesize\":" + size + "}]}");
    }

    /** Takes back a file offered to the app. */
    void cancel(String app, String fileId) {
        send(app, "{\"method\":\"canceled\",\"files\":[{\"id\":\"" + fileId + "\"}]}");
    }

    private static byte[] readFully(InputStream in, long size) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (bytes.size() < size) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - bytes.size()));
            if (n < 0) {
                break;
            }
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static TransportAddress address(String ipPort) {
        String[] parts = ipPort.split(":");
        return new TransportAddress(parts[0], Integer.parseInt(parts[1]), Transport.TCP);
    }

    private static String ipPort(TransportAddress address) {
        return address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** This peer's control connection to the TURN server, with its long-term credentials once challenged. */
    private final class Turn implements Closeable {
        private final Socket control;
        private final BlockingQueue<Message> responses = new LinkedBlockingQueue<>();
        private final BlockingQueue<Message> indications = new LinkedBlockingQueue<>();
        private LongTermCredentialSession credentials;

        Turn() throws IOException {
            control = new Socket(turnServer.host(), turnServer.port());
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(control.getInputStream());
                    while (true) {
                        Message message = readMessage(in);
                        (message.getMessageType() == Message.CONNECTION_ATTEMPT_INDICATION ? indications : responses)
                                .add(message);
                    }
                } catch (IOException | StunException e) {
                    // closed
                }
            }, "peer-turn " + user);
            reader.setDaemon(true);
            reader.start();
        }

        TransportAddress allocate() throws Exception {
            Request allocate = MessageFactory.createAllocateRequest();
            allocate.putAttribute(org.ice4j.attribute.AttributeFactory.createRequestedTransportAttribute((byte) 6));
            Message response = request(allocate, control.getOutputStream(), this::nextResponse);
            return ((XorRelayedAddressAttribute) response.getAttribute(Attribute.XOR_RELAYED_ADDRESS))
                    .getAddress(response.getTransactionID());
        }

        void permit(TransportAddress peer) throws Exception {
            request(MessageFactory.createCreatePermissionRequest(peer, TransactionID.createNewTransactionID().getBytes()),
                    control.getOutputStream(), this::nextResponse);
        }

        int connect(TransportAddress peer) throws Exception {
            Message response = request(MessageFactory.createConnectRequest(peer,
                    TransactionID.createNewTransactionID().getBytes()), control.getOutputStream(), this::nextResponse);
            return ((ConnectionIdAttribute) response.getAttribute(Attribute.CONNECTION_ID)).getConnectionIdValue();
        }

        int awaitConnectionAttempt() throws InterruptedException {
            Message indication = indications.poll(10, TimeUnit.SECONDS);
            if (indication == null) {
                throw new AssertionError("no ConnectionAttempt for " + user);
            }
            return ((ConnectionIdAttribute) indication.getAttribute(Attribute.CONNECTION_ID)).getConnectionIdValue();
        }

        /** A new connection bound to the peer connection with this id, carrying its bytes from now on. */
        Socket bind(int connectionId) throws Exception {
            final Socket socket = new Socket(turnServer.host(), turnServer.port());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            request(MessageFactory.createConnectionBindRequest(connectionId), socket.getOutputStream(), () -> readMessage(in));
            return socket;
        }

        /** Sends the request, and once more with credentials when the server challenges it (401). */
        private Message nextResponse() throws InterruptedException {
            return responses.poll(10, TimeUnit.SECONDS);
        }

        private Message request(Request request, OutputStream out, Answers answers) throws Exception {
            for (int attempt = 0; attempt < 2; attempt++) {
                byte[] tranId = request.getTransactionID() != null && attempt == 0 ? request.getTransactionID()
                        : TransactionID.createNewTransactionID().getBytes();
                request.setTransactionID(tranId);
                request.removeAttribute(Attribute.MESSAGE_INTEGRITY);
                if (credentials != null) {
                    credentials.addAttributes(request);
                }
                out.write(request.encode(STUN));
                out.flush();
                Message response = answers.next();
                if (response == null || !Arrays.equals(tranId, response.getTransactionID())) {
                    throw new AssertionError("no answer to " + request.getName());
                }
                ErrorCodeAttribute error = (ErrorCodeAttribute) response.getAttribute(Attribute.ERROR_CODE);
                if (error == null) {
                    return response;
                }
                if (error.getErrorCode() != 401 || credentials != null) {
                    throw new AssertionError(request.getName() + " answered " + (int) error.getErrorCode());
                }
                credentials = new LongTermCredentialSession(new LongTermCredential(user, password),
                        ((RealmAttribute) response.getAttribute(Attribute.REALM)).getRealm());
                credentials.setNonce(((NonceAttribute) response.getAttribute(Attribute.NONCE)).getNonce());
                STUN.getCredentialsManager().registerAuthority(credentials);
            }
            throw new AssertionError(request.getName() + " refused");
        }

        @Override
        public void close() throws IOException {
            if (credentials != null) {
                STUN.getCredentialsManager().unregisterAuthority(credentials);
            }
            control.close();
        }
    }

    private interface Answers {
        Message next() throws Exception;
    }

    private static Message readMessage(DataInputStream in) throws IOException, StunException {
        byte[] header = new byte[20];
        in.readFully(header);
        int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
        byte[] raw = Arrays.copyOf(header, 20 + length);
        in.readFully(raw, 20, length);
        return Message.decode(raw, (char) 0, (char) raw.length);
    }
}
