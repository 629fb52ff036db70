package com.zaldefen.ulifeplus.activity;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.goscam.view.VideoView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.uudom.view.VideoViewImpl;
import android.view.MotionEvent;
import android.view.View;
import android.zaldefen.view.StateButton;

import com.tutk.IOTC.camera.CameraServer;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.fragment.player.MultiPlayerFragment;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The player screen against two stand-in cameras streaming 320x240 H.264 (SD) and AAC. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String USER = "alice1";
    private static final String UID = "PLAYCAM0000000001ABC";
    private static final String UID2 = "PLAYCAM0000000002ABC";

    private CameraServer mCameras;
    private AppLocal mApp;
    private PlayerActivity mActivity;
    private final Set<File> mOldFiles = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        // Frame callbacks would run back to back in the host; the video views need none here.
        ShadowChoreographer.setPaused(true);
        mCameras = TestSupport.startCameras(UID, UID2);
        mApp = (AppLocal) RuntimeEnvironment.getApplication();
        mApp.mLoginedUser = USER;
        DbHelper db = new DbHelper(mApp);
        db.addDevice(USER, UID, "Hall", USER);
        db.addDevice(USER, UID2, "Yard", USER);
        db.setPlayerUid1(UID, UID2);
        db.close();
        mApp.reloadDevices(new ArrayList<>(Arrays.asList(UID, UID2)));
        await(() -> AppLocal.getIpCamera(UID).isConnnected() && AppLocal.getIpCamera(UID2).isConnnected());
        for (String dir : new String[]{"snapshot", "record"}) {
            File[] files = new File(AppLocal.getWorkingDir(dir)).listFiles();
            if (files != null) mOldFiles.addAll(Arrays.asList(files));
        }
        Intent intent = new Intent(mApp, PlayerActivity.class)
                .putExtra("extra_user", USER).putExtra("extra_p2p_uid", UID);
        mActivity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        mActivity.finish();
        TestSupport.releaseApp();
        mCameras.stop();
    }

    private static void click(View button) {
        ((StateButton) button).onClick(button);
    }

    /** The host never makes surfaces: hand the video view the one it would get. */
    private static VideoViewImpl withSurface(View view) {
        VideoViewImpl surface = (VideoViewImpl) view;
        surface.surfaceCreated(surface.getHolder());
        return surface;
    }

    /** A file this test made in that working directory. */
    private File newest(String dir, final String ext) {
        File[] files = new File(AppLocal.getWorkingDir(dir)).listFiles((d, n) -> n.endsWith(ext));
        for (File f : files == null ? new File[0] : files) {
            if (!mOldFiles.contains(f)) return f;
        }
        return null;
    }

    private static DemuxerTrackMeta videoTrack(File mp4) {
        try {
            return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta();
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap picture(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void liveFramesAreDecodedAndSnapshotSavesThePicture() throws Exception {
        await(() -> {
            click(mActivity.findViewById(R.id.stbtn_capture));
            return newest("snapshot", ".jpg") != null;
        });
        Thread.sleep(300);
        Bitmap snapshot = picture(newest("snapshot", ".jpg"));
        assertEquals(320, snapshot.getWidth());
        assertEquals(240, snapshot.getHeight());
    }

    @Test
    public void recordingWritesAnMp4OfTheStream() throws Exception {
        withSurface(mActivity.findViewById(R.id.videosurface));
        View recorder = mActivity.findViewById(R.id.stbtn_recorder);
        await(() -> recorder.isEnabled());
        click(recorder);
        await(() -> newest("record", ".mp4") != null && newest("record", ".mp4").length() > 12000);
        click(recorder);
        // the header is written when the recording stops
        await(() -> videoTrack(newest("record", ".mp4")) != null);
        DemuxerTrackMeta meta = videoTrack(newest("record", ".mp4"));
        assertTrue(meta.getTotalFrames() > 1);
        assertEquals(320, meta.getVideoCodecMeta().getSize().getWidth());
    }

    @Test
    public void listenDecodesTheCameraAudioToPcm() throws Exception {
        AtomicInteger pcmBytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes.addAndGet(data.length));
        click(mActivity.findViewById(R.id.stbtn_audio));
        await(() -> pcmBytes.get() >= 4 * 2048);
    }

    @Test
    public void pushToTalkSendsTheRecordedAudioToTheCamera() throws Exception {
        View speaker = mActivity.findViewById(R.id.stbtn_speaker);
        long t = SystemClock.uptimeMillis();
        File talk = new File(AppLocal.getWorkingDir("temp"), "speaker_temp.aac");
        talk.delete();
        // a press under a second shows the too-short hint, which then closes
        ((StateButton) speaker).onTouch(speaker, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> talk.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((StateButton) speaker).onTouch(speaker, MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(mActivity.findViewById(R.id.voice_rcd_hint_tooshort).isShown());
        await(() -> !mActivity.findViewById(R.id.rcChat_popup).isShown());
        talk.delete();
        ((StateButton) speaker).onTouch(speaker, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> talk.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ((StateButton) speaker).onTouch(speaker, MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> mCameras.getCamera(UID).talkBytes > 0);
    }

    @Test
    public void aCameraEventAfterThePlayerClosedIsDropped() throws Exception {
        // a camera thread took the screen's handler just before the player closed
        Field field = ActivityBase.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(mActivity);
        mActivity.finish();
        // it then posts; delivered as the looper would (the paused frames leave a barrier on the queue here)
        handler.dispatchMessage(Message.obtain(handler, 1));
    }

    @Test
    public void swipeOnThePictureTurnsTheCamera() throws Exception {
        VideoView video = (VideoView) mActivity.findViewById(R.id.videoview);
        long t = SystemClock.uptimeMillis();
        video.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 110, 0));
        Field lastPtz = mCameras.getCamera(UID).getClass().getDeclaredField("lastPtz");
        lastPtz.setAccessible(true);
        await(() -> lastPtz.getInt(mCameras.getCamera(UID)) == 6);
    }

    @Test
    public void fourPaneViewShowsBothCameras() throws Exception {
        mActivity.findViewById(R.id.btn_player_contrl_more).performClick();
        await(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MultiPlayerFragment);
        List<File> shots = new ArrayList<>();
        VideoViewImpl[] panes = {withSurface(mActivity.findViewById(R.id.videosurface0)),
                withSurface(mActivity.findViewById(R.id.videosurface1))};
        for (int i = 0; i < panes.length; i++) shots.add(new File(AppLocal.getWorkingDir("snapshot"), "pane" + i + "_" + System.nanoTime() + ".jpg"));
        await(() -> {
            for (int i = 0; i < panes.length; i++) {
                if (!shots.get(i).exists()) panes[i].takePhoto(shots.get(i).getPath());
            }
            return shots.get(0).exists() && shots.get(1).exists();
        });
        Thread.sleep(300);
        assertEquals(320, picture(shots.get(0)).getWidth());
        assertEquals(320, picture(shots.get(1)).getWidth());
    }
}
