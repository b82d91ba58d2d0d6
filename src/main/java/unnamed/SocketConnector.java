/*
 * Opens the TCP connection a TurnClient uses to reach its server, either plain or over TLS. In TLS
 * mode the constructor connects with a 10 second timeout, registers a handshake listener, runs the
 * handshake and checks the host name. On any IOException in these steps it closes the socket and
 * rethrows. The listener stores the negotiated socket and sends the client's next TURN request, so
 * getOutputStream and getSocket return null in TLS mode until the listener has run.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class SocketConnector {
    private static final String logTag = SocketConnector.class.getName();
    private final boolean secure;
    SSLSocket sslSocket;
    TurnClient turnClient;
    private Socket plainSocket;

    public SocketConnector(final TurnClient turnClient, String remoteHost, int remotePort,
                           boolean isSecure,
                           final TurnFileSession sessionListener) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.secure = isSecure;
        this.turnClient = turnClient;
        if (secure) {
            final int SOCKET_CONNECT_TIMEOUT_MILLIS = 10000;

            // default trust managers verify the server certificate
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            Socket socket;

            socket = sc.getSocketFactory().createSocket();
            final SSLSocket s = (SSLSocket) socket;
            // Client mode makes this side start the handshake.
            s.setUseClientMode(true);
            try {
                s.connect(new InetSocketAddress(remoteHost, remotePort), SOCKET_CONNECT_TIMEOUT_MILLIS);
                // The listener is registered before startHandshake so the completion event is not
                // missed.
                s.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                    @Override
                    public final void handshakeCompleted(HandshakeCompletedEvent event) {
                        // Nothing is stored or sent when no TurnClient was given.
                        if (SocketConnector.this.turnClient != null) {
                            sslSocket = event.getSocket();
                            try {
                                TurnClient client = SocketConnector.this.turnClient;
                                client.handshakeComplete = true;
                                AppLog.d(TurnClient.logTag, "handShakeComplete -- TURN CLIENT HANDSHAKE COMPLETE");
                                // A client that has no allocation and still has a bind pending
                                // sends an allocate request. Any other state sends a connection
                                // bind and starts keep-alive, e.g. a client that is already
                                // allocated.
                                if (!client.allocated && client.bindPending) {
                                    AppLog.d(TurnClient.logTag, "handShakeComplete() SEND ALLOCATE REQUEST");
                                    client.sendAllocateRequest();
                                } else {
                                    AppLog.d(TurnClient.logTag, "handShakeComplete() ---> SEND CONNECTIONBIND REQUEST");
                                    client.sendConnectionBind();
                                    client.keepAlive();
                                }
                            } catch (IOException e) {
                                // Failures while sending the request are handed to the session
                                // instead of leaving the listener.
                                sessionListener.onTurnException(SocketConnector.this.turnClient, e);
                            }
                        }

                    }
                });
                s.startHandshake();
                // The certificate must name the host that was asked for.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(remoteHost, s.getSession())) {
                    throw new SSLPeerUnverifiedException(remoteHost);
                }
            } catch (IOException e) {
                // The socket is closed before rethrowing, so a failed connect, handshake or name
                // check leaves no open socket.
                s.close();
                throw e;
            }
        } else {
            try {
                // In plain mode, connect errors are only logged. plainSocket then stays null and
                // the constructor does not throw.
                plainSocket = new Socket(remoteHost, remotePort);
            } catch (UnknownHostException e1) {
                AppLog.e(logTag, "AggregatingSocket", e1);
            } catch (IOException e1) {
                AppLog.e(logTag, "AggregatingSocket", e1);
            }
        }
    }

    public final OutputStream getOutputStream() throws IOException {
        return secure ? sslSocket == null ? null : sslSocket.getOutputStream() : plainSocket.getOutputStream();
    }

    public final Socket getSocket() {
        return secure ? sslSocket : plainSocket;
    }

}
