/*
 * Stand-in for the NIST time servers that the app's time sync asks (ServerTimeService through
 * unnamed.NtpClient: SNTP over UDP port 123 to time.nist.gov and ten others), which can't be
 * reached here. An SNTP responder (RFC 4330 server mode) on the machine that the run's one host
 * setting names (the system property aisteps.backend, see com.android.volley.toolbox.HurlStack),
 * port 123, telling this machine's clock. The same setting points the NIST host names at that
 * machine: start writes the JVM's hosts file (the file that jdk.net.hosts.file names, which the pom
 * gives the test JVMs), which stands in for the DNS. Several runs on one machine may each bind the
 * port (SO_REUSEPORT); any of them answers alike.
 */
package ntp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public final class SntpServer {
	/** The time servers it stands for: those NtpClient is given, in ServerTimeService's order. */
	private static final String[] HOSTS = {"time.nist.gov", "nist.time.nosc.us", "nist.expertsmi.com",
			"nist1-lnk.binary.net", "nist1-lv.ustiming.org", "time-nw.nist.gov", "nist-time-server.eoni.com",
			"nist1.symmetricom.com", "time-b.nist.gov", "time-a.nist.gov", "time-c.nist.gov"};
	/** Seconds from 1900 (NTP era 0) to 1970. */
	private static final long EPOCH_OFFSET = 2208988800L;

	private final DatagramSocket socket;
	/** Requests this responder answered. */
	public final AtomicInteger answered = new AtomicInteger();

	private SntpServer(DatagramSocket socket) {
		this.socket = socket;
	}

	/**
	 * Points the NIST host names at the machine the host setting names and starts the responder there.
	 * Without the setting it does nothing; when port 123 can't be bound (e.g. without the right
	 * to, or a time server of the machine's own has it) it returns null, and the sync gets what
	 * answers on the machine, if anything.
	 */
	public static SntpServer start() {
		String backend = System.getProperty("aisteps.backend");
		if (backend == null || backend.trim().isEmpty()) {
			return null;
		}
		try {
			InetAddress machine = InetAddress.getByName(URI.create(backend.trim()).getHost());
			resolveHostsTo(machine);
			DatagramSocket socket = new DatagramSocket(null);
			socket.setOption(StandardSocketOptions.SO_REUSEPORT, true);
			socket.bind(new InetSocketAddress(machine, 123));
			SntpServer server = new SntpServer(socket);
			Thread thread = new Thread(server::serve, "sntp-server");
			thread.setDaemon(true);
			thread.start();
			return server;
		} catch (Exception e) {
			System.err.println("SntpServer: not started: " + e);
			return null;
		}
	}

	/**
	 * Writes the hosts file: localhost, and the NIST names at the machine. It is replaced in one
	 * move, so a JVM reading it meanwhile sees the old file or the new one, whole.
	 */
	private static void resolveHostsTo(InetAddress machine) throws java.io.IOException {
		String file = System.getProperty("jdk.net.hosts.file");
		if (file == null) {
			return;
		}
		Path hosts = Paths.get(file).toAbsolutePath();
		Path written = Files.createTempFile(hosts.getParent(), "hosts", ".tmp");
		String lines = "127.0.0.1 localhost\n" + machine.getHostAddress() + " " + String.join(" ", HOSTS) + "\n";
		Files.write(written, lines.getBytes(StandardCharsets.US_ASCII));
		Files.move(written, hosts, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Stops answering. */
	public void stop() {
		socket.close();
	}

	private void serve() {
		byte[] buffer = new byte[48];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				long received = System.currentTimeMillis();
				if (request.getLength() < 48 || (buffer[0] & 0x7) != 3) {
					continue;
				}
				byte[] reply = new byte[48];
				int version = (buffer[0] >> 3) & 0x7;
				reply[0] = (byte) ((version << 3) | 4); // no leap warning, the client's version, server mode
				reply[1] = 1; // stratum 1, a primary server
				reply[2] = buffer[2];
				reply[3] = (byte) -20; // precision about a microsecond
				System.arraycopy("LOCL".getBytes("US-ASCII"), 0, reply, 12, 4);
				putTimestamp(reply, 16, received);
				System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit time
				putTimestamp(reply, 32, received);
				putTimestamp(reply, 40, System.currentTimeMillis());
				socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				answered.incrementAndGet();
			} catch (Exception e) {
				if (!socket.isClosed()) {
					System.err.println("SntpServer: " + e);
				}
			}
		}
	}

	/** An NTP timestamp: seconds since 1900, then the fraction of a second in 32 bits. */
	private static void putTimestamp(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000L + EPOCH_OFFSET;
		long fraction = (millis % 1000L) * 0x100000000L / 1000L;
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
