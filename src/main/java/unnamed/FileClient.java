package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;

/**
 * One file inside a TurnFileSession. turnClient is the control connection that holds the TURN
 * allocation; connectionClient is the data connection bound to the peer (RFC 6062). A receiver
 * writes the file to outputStream.
 */
public abstract class FileClient {
    public TurnClient turnClient;
    public TurnClient connectionClient;
    public OutputStream outputStream;
    public int connectionId;
    public Timer removalTimer;

    public abstract FileProgressListener getProgressListener();

    public abstract String getFileTransferId();

    public abstract String getRemoteSipId();

    /**
     * Closes the file and both connections. Failures are only logged.
     */
    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                AppLog.e(TurnClient.logTag, "FileClient close", e);
            }
        }
        if (connectionClient != null) {
            connectionClient.close();
        }
        if (turnClient != null) {
            turnClient.close();
        }
    }
}
