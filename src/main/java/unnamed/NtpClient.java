/*
 * Queries an SNTP server once over UDP port 123. On success it stores the server-corrected current
 * time in ntpTime and the network round-trip delay in delay. These fields change only after a full
 * reply is read; any failure returns false and leaves them as they were.
 */
package unnamed;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Trivial SNTP client
 */
public final class NtpClient {
    private long lastElapsedRealtime;
    public long ntpTime;
    public long delay;

    private static long readUnsignedInt(byte[] buffer, int offset) {
        int b0 = buffer[offset];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];
        // Java bytes are signed, so a value with the top bit set is brought back into 0–255; byte
        // -1 becomes 255. The four bytes are then joined big-endian.
        b0 = (b0 & 0x80) == 128 ? (b0 & 0x7F) + 128 : b0;
        b1 = (b1 & 0x80) == 128 ? (b1 & 0x7F) + 128 : b1;
        b2 = (b2 & 0x80) == 128 ? (b2 & 0x7F) + 128 : b2;
        b3 = (b3 & 0x80) == 128 ? (b3 & 0x7F) + 128 : b3;
        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + b3;
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsignedInt(buffer, offset);
        long fractions = readUnsignedInt(buffer, offset + 4);
        // NTP seconds count from 1900. Subtracting 70 years plus 17 leap days (2,208,988,800
        // seconds) gives Unix time. The 32-bit fraction scales to milliseconds, so 0x80000000 adds
        // 500.
        return (seconds - ((70L * 365L) + 17L) * 24L * 60L * 60L) * 1000L + (fractions * 1000L) / 0x100000000L;
    }

    public final boolean queryServer(String host) {
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // receive gives up after 6 seconds, and the timeout exception makes the method return
            // false.
            datagramSocket.setSoTimeout(6000);
            InetAddress ntpServerAddress = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, ntpServerAddress, 123);
            buffer[0] = 27 /* LI = 0, version = 3, mode = 3 (client) */;
            long requestTime = System.currentTimeMillis();
            // The monotonic elapsed-realtime clock times the round trip, so a wall-clock change
            // during the query does not skew it.
            long requestTicks = SystemClock.elapsedRealtime();
            long seconds = requestTime / 1000L;
            // The local send time goes into the transmit timestamp field; the reply's originate
            // field at offset 24 is read back below.
            long seconde = seconds + ((70L * 365L) + 17L) * 24L * 60L * 60L;
            buffer[40] = (byte) (seconde >> 24);
            buffer[41] = (byte) (seconde >> 16);
            buffer[42] = (byte) (seconde >> 8);
            buffer[43] = (byte) (seconde >> 0);
            long fraction = ((requestTime - seconds * 1000L) * 0x100000000L) / 1000L;
            buffer[44] = (byte) (fraction >> 24);
            buffer[45] = (byte) (fraction >> 16);
            buffer[46] = (byte) (fraction >> 8);
            buffer[47] = (byte) (Math.random() * 255.0D);
            datagramSocket.send(packet);
            datagramSocket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Adds the clock offset ((receive − originate) + (transmit − response)) / 2 to the
            // response time. For example, originate 1000, receive 1600, transmit 1610 and response
            // 1020 give an offset of 595 and an ntpTime of 1615. delay is then 20 − 10 = 10 ms.
            ntpTime = responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2L;
            lastElapsedRealtime = responseTicks;
            this.delay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }
}
