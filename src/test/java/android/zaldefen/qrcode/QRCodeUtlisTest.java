package android.zaldefen.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeUtlisTest {

	@Test
	public void sharingTextRoundTrip() {
		String text = QRCodeUtlis.SmartQRC.getEncryptyContent(new QRCodeUtlis.SmartQRC(
				QRCodeUtlis.QRCAction.IPC_SHARED, "UID0001ABCDEFGHIJKLM", "HomeWifi", "secret12"));
		assertTrue(text.startsWith("G#"));

		QRCodeUtlis.SmartQRC qrc = QRCodeUtlis.recognize(text);
		assertEquals(QRCodeUtlis.QRCAction.IPC_SHARED, qrc.action);
		assertEquals("UID0001ABCDEFGHIJKLM", qrc.ipcUid);
		assertEquals("HomeWifi", qrc.wifiSSID);
		assertEquals("secret12", qrc.wifiPasswd);
	}

	@Test
	public void otherTextsGiveNoSharing() {
		assertNull(QRCodeUtlis.recognize("http://example.com"));
		QRCodeUtlis.SmartQRC qrc = QRCodeUtlis.recognize("G#not-encrypted");
		assertEquals(QRCodeUtlis.QRCAction.NONE, qrc.action);
		assertNull(qrc.ipcUid);
	}
}
