package android.zaldefen.version;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckVersionTest {

	@Test
	public void checkDevVersionReturnsTheServersCode() throws Exception {
		CheckVersionServer server = new CheckVersionServer();
		server.putLatest("H1.0", "3.2.10");
		System.setProperty("checkversion.port", String.valueOf(server.start(0)));
		try {
			assertEquals(CheckVersionServer.CODE_NEWER_AVAILABLE,
					CheckVersion.checkDevVersion("UID0001", "user", "pwd", "3.2.9", "H1.0", "h"));
			assertEquals(CheckVersionServer.CODE_LATEST,
					CheckVersion.checkDevVersion("UID0001", "user", "pwd", "3.2.10", "H1.0", "h"));
		} finally {
			server.stop();
		}
		assertEquals(-1, CheckVersion.checkDevVersion("UID0001", "user", "pwd", "3.2.10", "H1.0", "h"));
	}
}
