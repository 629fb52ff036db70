package com.zaldefen.ulifeplus.fragment;

import android.content.Intent;
import android.goscam.app.AppImpl;
import android.os.Looper;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.CommonItemMotionView;
import android.zaldefen.view.CommonItemView;

import com.tutk.IOTC.camera.CameraServer;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.db.DbHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevSettingsFragmentTest {
    static final String UID = "ZCAM1STANDIN00000051";
    static CameraServer sServer;

    @BeforeClass
    public static void startCameras() throws Exception {
        sServer = new CameraServer(UID);
        System.setProperty("tutk.camera.port", String.valueOf(sServer.start(0)));
    }

    @AfterClass
    public static void stopCameras() {
        sServer.stop();
    }

    /** The app's network receiver and cameras are static: the next test's app makes its own. */
    @After
    public void releaseNetworkReceiver() {
        AppImpl.setOnIPCReconnectCallback(RuntimeEnvironment.getApplication(), null);
        AppLocal.removeAllDevices();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The owner's camera, connected, as the device list leaves it. */
    public static TutkCamera connectedCamera(String uid) throws Exception {
        AppLocal app = (AppLocal) RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.addDevice(app.mLoginedUser, uid, "Porch", app.mLoginedUser, true);
        app.reloadDevices(db.getUidsList(app.mLoginedUser));
        AppLocal.reloadDeviceInfos(db.getDevices(app.mLoginedUser));
        db.close();
        final TutkCamera camera = AppLocal.getIpCamera(uid);
        await(() -> camera.isConnnected() && camera.getCameraAbilities() != null);
        return camera;
    }

    static ActivityController<PlayerActivity> openSettings() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("extra_p2p_uid", UID);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, it).setup();
        c.get().findViewById(R.id.btn_devsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void settingsChangedOnScreenAreKeptByTheCameraAndShownAfterReopening() throws Exception {
        connectedCamera(UID);
        ActivityController<PlayerActivity> c = openSettings();
        final CommonItemMotionView motion = c.get().findViewById(R.id.item_motion_detection);
        final CommonItemView mirror = c.get().findViewById(R.id.item_mirror_mode);
        await(() -> motion.getType() == 1); // the camera's sensitivity 60
        motion.findViewById(R.id.btn_choose_1).performClick(); // high
        mirror.findViewById(R.id.sb_item_toggle).performClick();
        c.pause().stop().destroy();

        c = openSettings();
        final CommonItemMotionView motion2 = c.get().findViewById(R.id.item_motion_detection);
        final CommonItemView mirror2 = c.get().findViewById(R.id.item_mirror_mode);
        await(() -> motion2.getType() == CommonItemMotionView.TYPE_HIGH && mirror2.isChecked());
        c.pause().stop().destroy();
    }
}
