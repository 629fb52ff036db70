package android.zaldefen.version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's device-version server, which the native library "libcheckversion"
 * asks in CheckVersion.checkDevVersion. It listens on 127.0.0.1 only. A request is one line of
 * tab-separated fields: uid, user name, password, soft version, hard version, hash code. The
 * reply is one line with the code: 0 the device runs the latest software for its hardware,
 * 1 a newer software exists, 2 the hardware version is unknown, 3 the request is malformed.
 *
 * Run: java android.zaldefen.version.CheckVersionServer [port] [hardVersion=latestSoftVersion ...]
 */
public class CheckVersionServer {

	public static final int DEFAULT_PORT = 8860;

	public static final int CODE_LATEST = 0;
	public static final int CODE_NEWER_AVAILABLE = 1;
	public static final int CODE_UNKNOWN_HARDWARE = 2;
	public static final int CODE_BAD_REQUEST = 3;

	private final Map<String, String> mLatest = new HashMap<String, String>();
	private ServerSocket mServer;

	/** Sets the latest soft version known for a hard version. */
	public void putLatest(String hardVersion, String softVersion) {
		synchronized (mLatest) {
			mLatest.put(hardVersion, softVersion);
		}
	}

	/** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
	public int start(int port) throws IOException {
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket s = mServer.accept();
						// an accept that was waiting when stop() ran may still hand over a connection
						if (mServer.isClosed()) {
							s.close();
							break;
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						}, "CheckVersionServer-conn").start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "CheckVersionServer");
		t.setDaemon(true);
		t.start();
		return mServer.getLocalPort();
	}

	public void stop() {
		try {
			if (mServer != null)
				mServer.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			OutputStream out = s.getOutputStream();
			out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	int answer(String line) {
		if (line == null)
			return CODE_BAD_REQUEST;
		String[] f = line.split("\t", -1);
		if (f.length != 6 || f[0].isEmpty() || f[3].isEmpty())
			return CODE_BAD_REQUEST;
		String latest;
		synchronized (mLatest) {
			latest = mLatest.get(f[4]);
		}
		if (latest == null)
			return CODE_UNKNOWN_HARDWARE;
		return compareVersions(f[3], latest) < 0 ? CODE_NEWER_AVAILABLE : CODE_LATEST;
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	public static void main(String[] args) throws Exception {
		CheckVersionServer server = new CheckVersionServer();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			server.putLatest(kv[0], kv[1]);
		}
		System.out.println("CheckVersionServer on 127.0.0.1:" + server.start(port));
		Thread.currentThread().join();
	}
}
