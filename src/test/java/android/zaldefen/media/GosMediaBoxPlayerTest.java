package android.zaldefen.media;

import android.content.Intent;
import android.goscam.app.AppImpl;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.zaldefen.media.ipc.TutkCamera;

import com.zaldefen.ulifeplus.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.connectedCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GosMediaBoxPlayerTest {
    static final String UID = "ZCAM1STANDIN00000054";
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID);

    @Test
    public void gmbFileRecordedByTheCameraPlaysBackItsFrames() throws Exception {
        final TutkCamera camera = connectedCamera(UID);
        camera.startVideo();
        camera.startAudio();
        await(() -> camera.getVideoFrameRate() > 0);
        String dir = AppImpl.getWorkingDir("record");
        assertTrue(camera.startGMBRecording(dir, "porch.gmb"));
        Thread.sleep(3000);
        camera.stopGMBRecording();
        camera.stopVideo();
        camera.stopAudio();
        final AtomicInteger pcm = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "porch.gmb")));
        assertEquals(GosMediaBoxPlayer.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        GosMediaBoxPlayer player = Robolectric.buildActivity(GosMediaBoxPlayer.class, view).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("porch", ((TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0)).getText().toString());
        final SeekBar progress = (SeekBar) ((ViewGroup) screen.getChildAt(2)).getChildAt(1);
        assertTrue(progress.getMax() >= 2);
        await(() -> progress.getProgress() >= 2 && pcm.get() > 0); // pictures and sound
    }
}
