package com.zaldefen.ulifeplus.activity;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.support.v4.app.Fragment;
import android.uudom.view.VideoViewImpl;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.zaldefen.view.StateButton;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;
import com.zaldefen.ulifeplus.dialog.DeviceInfoDialog;
import com.zaldefen.ulifeplus.dialog.RenameDialog;
import com.zaldefen.ulifeplus.fragment.player.MultiPlayerFragment;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.GetDevListResp;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    private static final String LATE_UID = "PLAYCAM0000000003ABC";

    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID, UID2);
    private AccountServer mServer;
    private AppLocal mApp;
    private ActivityController<PlayerActivity> mController;
    private PlayerActivity mActivity;
    private final Set<File> mOldFiles = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        // Frame callbacks would run back to back in the host; the video views need none here.
        ShadowChoreographer.setPaused(true);
        mServer = TestSupport.startAccountServer();
        TestSupport.Reply reply = TestSupport.signIn(USER, "a@b.cd");
        UlifeplusApi.getInstance().addDev(UID, true, "Hall", reply);
        reply.await();
        mApp = (AppLocal) RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(mApp);
        db.addDevice(USER, UID, "Hall", USER);
        db.addDevice(USER, UID2, "Yard", USER);
        db.setPlayerUid1(UID, UID2);
        mApp.reloadDevices(new ArrayList<>(Arrays.asList(UID, UID2)));
        AppLocal.reloadDeviceInfos(db.getDevices(USER));
        db.close();
        await(() -> AppLocal.getIpCamera(UID).isConnnected() && AppLocal.getIpCamera(UID2).isConnnected());
        for (String dir : new String[]{"snapshot", "record"}) {
            File[] files = new File(AppLocal.getWorkingDir(dir)).listFiles();
            if (files != null) mOldFiles.addAll(Arrays.asList(files));
        }
        Intent intent = new Intent(mApp, PlayerActivity.class)
                .putExtra("extra_user", USER).putExtra("extra_p2p_uid", UID);
        mController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() throws Exception {
        mActivity.finish();
        mServer.stop();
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

    /** Presses snapshot until a picture is saved, and returns it. */
    private Bitmap snapshot() throws Exception {
        await(() -> {
            click(mActivity.findViewById(R.id.stbtn_capture));
            return newest("snapshot", ".jpg") != null;
        });
        Thread.sleep(300);
        File shot = newest("snapshot", ".jpg");
        mOldFiles.add(shot);
        return picture(shot);
    }

    @Test
    public void liveFramesAreDecodedSnapshotSavesThePictureAndHdEnlargesIt() throws Exception {
        Bitmap snapshot = snapshot();
        assertEquals(320, snapshot.getWidth());
        assertEquals(240, snapshot.getHeight());
        View quality = mActivity.findViewById(R.id.sbtn_video_quality);
        await(quality::isEnabled);
        quality.performClick(); // HD: the camera sends its 512x288 stream
        await(() -> snapshot().getWidth() == 512);
        assertEquals(288, snapshot().getHeight());
    }

    /** Moves the clock a frame on: a pending layout holds the main queue until the paused Choreographer draws. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private <T extends Fragment> T shown(Class<T> type) {
        idle();
        return type.cast(mActivity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private List<String> serverNames() throws Exception {
        TestSupport.Reply reply = new TestSupport.Reply();
        UlifeplusApi.getInstance().getDevlist(reply);
        List<String> names = new ArrayList<>();
        for (UlifeplusDevice d : ((GetDevListResp) reply.await()).getDevs()) names.add(d.getDevName());
        return names;
    }

    private String localName() {
        DbHelper db = new DbHelper(mApp);
        String name = null;
        for (Device d : db.getDevices(USER)) if (UID.equals(d.uid)) name = d.name;
        db.close();
        return name;
    }

    @Test
    public void renameFromDeviceInfoReachesTheServerTheListAndTheTitle() throws Exception {
        mActivity.findViewById(R.id.btn_devsettings).performClick();
        idle();
        mActivity.findViewById(R.id.item_device_info).performClick();
        shown(DeviceInfoDialog.class).getView().findViewById(R.id.txt_device_name).performClick();
        View rename = shown(RenameDialog.class).getView();
        EditText name = (EditText) rename.findViewById(R.id.et_rename);
        View ok = rename.findViewById(R.id.btn_dlg_confirm);
        name.setText("G");
        assertTrue(ok.isEnabled());
        name.setText("");
        assertFalse(ok.isEnabled());
        name.setText("Garden");
        ok.performClick();

        await(() -> "Garden".equals(localName()));
        assertEquals(Arrays.asList("Garden"), serverNames());
        shown(DeviceInfoDialog.class).getView().findViewById(R.id.btn_backspace).performClick();
        mActivity.findViewById(R.id.btn_backspace).performClick();
        assertEquals("Garden", ((TextView) mActivity.findViewById(R.id.txt_playertitle)).getText().toString());
    }

    @Test
    public void removingTheCameraUnbindsItAndDropsItFromTheList() throws Exception {
        mActivity.findViewById(R.id.btn_devsettings).performClick();
        idle();
        mActivity.findViewById(R.id.btn_remove_device).performClick();
        shown(ConfirmDialog.class).getView().findViewById(R.id.btn_dlg_confirm).performClick();

        await(mActivity::isFinishing);
        assertEquals(0, serverNames().size());
        assertNull(localName());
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ((StateButton) speaker).onTouch(speaker, MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> mCameras.server().getCamera(UID).talkBytes > 0);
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
        Field lastPtz = mCameras.server().getCamera(UID).getClass().getDeclaredField("lastPtz");
        lastPtz.setAccessible(true);
        await(() -> lastPtz.getInt(mCameras.server().getCamera(UID)) == 6);
    }

    @Test
    public void turnedSidewaysAPictureTallerThanTheScreenIsCutEvenlyAboveAndBelow() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        idle();
        View surface = mActivity.findViewById(R.id.videosurface);
        int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        assertTrue(surface.getHeight() > screenHeight); // the default fill-the-width mode
        assertEquals(screenHeight / 2, surface.getTop() + surface.getHeight() / 2, 1);
    }

    private void openFourPane() throws Exception {
        mActivity.findViewById(R.id.btn_player_contrl_more).performClick();
        await(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MultiPlayerFragment);
    }

    /** The pane's picture, once it has one. */
    private static Bitmap paneShot(VideoViewImpl pane) throws Exception {
        File shot = new File(AppLocal.getWorkingDir("snapshot"), "pane_" + System.nanoTime() + ".jpg");
        await(() -> {
            if (!shot.exists()) pane.takePhoto(shot.getPath());
            return shot.exists();
        });
        Thread.sleep(300);
        return picture(shot);
    }

    /** A finger's tap; the pane takes it as a single tap once no second one follows. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void fourPaneViewShowsBothCameras() throws Exception {
        openFourPane();
        assertEquals(320, paneShot(withSurface(mActivity.findViewById(R.id.videosurface0))).getWidth());
        assertEquals(320, paneShot(withSurface(mActivity.findViewById(R.id.videosurface1))).getWidth());
    }

    @Test
    public void aPanesSetupButtonPicksTheCameraItShows() throws Exception {
        openFourPane();
        VideoViewImpl pane = withSurface(mActivity.findViewById(R.id.videosurface1));
        tap(pane); // the pane's button comes up: drop Yard
        Button button = (Button) mActivity.findViewById(R.id.btn_viewport_opt1);
        tap(button);
        assertEquals(mActivity.getString(R.string.setup_camera), button.getText().toString());
        tap(button);

        Intent pick = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DevicePickerActivity.class.getName(), pick.getComponent().getClassName());
        mController.pause();
        DevicePickerActivity picker = Robolectric.buildActivity(DevicePickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_devices);
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        shadowOf(mActivity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        mController.resume();
        assertEquals(320, paneShot(pane).getWidth());
    }

    @Test
    public void cameraThatDoesNotAnswerShowsRetryWhichConnectsItOnceServed() throws Exception {
        mActivity.finish();
        DbHelper db = new DbHelper(mApp);
        db.addDevice(USER, LATE_UID, "Shed", USER);
        db.close();
        mApp.reloadDevices(new ArrayList<>(Arrays.asList(UID, UID2, LATE_UID)));
        Intent intent = new Intent(mApp, PlayerActivity.class)
                .putExtra("extra_user", USER).putExtra("extra_p2p_uid", LATE_UID);
        mActivity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        View retry = mActivity.findViewById(R.id.btn_retry_connect);
        await(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        await(() -> retry.getVisibility() == View.VISIBLE);

        mCameras.server().add(LATE_UID);
        retry.performClick();
        assertEquals(320, snapshot().getWidth());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
