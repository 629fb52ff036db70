package android.zaldefen.media.ipc;

import android.app.Application;
import android.goscam.utils.StringUtils;
import android.zaldefen.media.OnMediaEventCallback;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.zaldefen.ulifeplus.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TutkCameraTest {
    static final String UID = "ZCAM1STANDIN00000001";
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID);

    /** Records what a camera hands to its callbacks. */
    static class Events implements OnMediaEventCallback {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        final BlockingQueue<AVFrame> frames = new LinkedBlockingQueue<>();

        public void onNewVideoFrame(String uid, AVFrame frame) {
            frames.add(frame);
        }

        public void onNewAudioFrame(String uid, AVFrame frame) {
        }

        public void onP2PMediaEvent(String uid, int type, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
            events.add(new Object[]{type, resp});
        }

        AVIOCTRLDEFs.SMsgAVIoctrlBaseResp await(int type) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            Object[] e;
            while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if ((Integer) e[0] == type) return (AVIOCTRLDEFs.SMsgAVIoctrlBaseResp) e[1];
            }
            throw new AssertionError("no event " + type);
        }
    }

    @Test
    public void connectsGetsDeviceInfoAndLiveVideo() throws Exception {
        Events cb = new Events();
        TutkCamera camera = new TutkCamera(UID, "zaldefen123", true, cb);
        assertTrue(camera.isOffline());
        camera.connect();
        cb.await(32769);
        assertTrue(camera.isConnnected());
        assertFalse(camera.isOffline());

        camera.getDeviceInfo();
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info = (AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) cb.await(817);
        assertEquals(UID, StringUtils.parseCString(info.device_id));

        camera.startVideo();
        AVFrame first = cb.frames.poll(15, TimeUnit.SECONDS);
        assertNotNull(first);
        assertTrue(first.isKeyFrame());
        assertEquals(AVFrame.MEDIA_CODEC_VIDEO_H264, first.codec_id);
        assertEquals(1, first.reserve2);
        assertEquals(7, first.frmData[4] & 0x1F); // the key frame starts with its SPS
        AVFrame next = cb.frames.poll(5, TimeUnit.SECONDS);
        assertEquals(first.frmNo + 1, next.frmNo);
        camera.disconnect();
        camera.release();
    }

    @Test
    public void unknownUidStaysOffline() throws Exception {
        Events cb = new Events();
        TutkCamera camera = new TutkCamera("ZCAM9UNKNOWN00000009", "zaldefen123", true, cb);
        camera.connect();
        cb.await(-32769);
        assertFalse(camera.isConnnected());
        assertTrue(camera.isOffline());
    }
}
