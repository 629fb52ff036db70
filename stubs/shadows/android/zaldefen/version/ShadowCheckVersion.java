package android.zaldefen.version;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the native library "libcheckversion" behind CheckVersion.checkDevVersion: it asks
 * CheckVersionServer over loopback and returns the code it replies, or -1 when the server cannot
 * be reached or does not answer within the timeout (seconds). The server address the code passes
 * is replaced by 127.0.0.1 and the port in the system property "checkversion.port"
 * (default CheckVersionServer.DEFAULT_PORT), so every run stays on this machine.
 */
@Implements(CheckVersion.class)
public class ShadowCheckVersion {

	@Implementation
	protected static int checkDevVersion(String serverAddr, String uid, String userName, String password,
			String softVersion, String hardVersion, String hashCode, int timeout) {
		int port = Integer.getInteger("checkversion.port", CheckVersionServer.DEFAULT_PORT);
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), timeout * 1000);
			s.setSoTimeout(timeout * 1000);
			String line = uid + "\t" + userName + "\t" + password + "\t" + softVersion + "\t" + hardVersion + "\t" + hashCode + "\n";
			OutputStream out = s.getOutputStream();
			out.write(line.getBytes(StandardCharsets.UTF_8));
			out.flush();
			String reply = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			return Integer.parseInt(reply.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
