package com.zaldefen.ulifeplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Printer;
import android.zaldefen.media.ipc.TutkCamera;

import com.github.moduth.blockcanary.log.BlockCanaryInternals;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLocalTest {
    static final String UID = "ZCAM1STANDIN00000011";
    static final String OFFLINE_UID = "ZCAM9UNKNOWN00000019";
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID);

    @Test
    public void storedCamerasConnectAndTheirAlarmsCountOnOneNotification() throws Exception {
        final AppLocal app = (AppLocal) RuntimeEnvironment.getApplication();
        final String user = app.mLoginedUser;
        DbHelper db = new DbHelper(app);
        db.addDevice(user, UID, "Front door", user, true);
        db.addDevice(user, OFFLINE_UID, "Garage", user, true);
        app.reloadDevices(db.getUidsList(user));

        final TutkCamera camera = AppLocal.getIpCamera(UID);
        final TutkCamera offline = AppLocal.getIpCamera(OFFLINE_UID);
        await(() -> camera.isConnnected() && offline.isOffline() && camera.getCameraAbilities() != null);
        assertFalse(camera.isOffline());
        CopyOnWriteArrayList<Device> devices = db.getDevices(user);
        AppLocal.refreshDevices(devices, db, false);
        assertEquals(UID, devices.get(0).uid);
        assertTrue(devices.get(0).isConnnected);
        assertFalse(devices.get(1).isConnnected);

        AppLocal.isLogined = true;
        mCameras.server().getCamera(UID).sendAlarm(NotificationHelper.AlarmType.VIDEO_MOTION.CODE);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(db.parsePushMessage(1, UID, "Front door"), shadowOf(n).getContentText().toString());

        // a second alarm counts on the camera's notice, and opening the messages clears it
        mCameras.server().getCamera(UID).sendAlarm(NotificationHelper.AlarmType.PIR_MOTION.CODE);
        await(() -> shadowOf(nm).getAllNotifications().get(0).number == 2);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        AppLocal.clearAllNotification();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        db.close();
    }

    @Test
    public void aMainThreadStallIsLoggedUnderTheBlockLogPath() throws Exception {
        File[] before = BlockCanaryInternals.getLogFiles();
        int old = before == null ? 0 : before.length;
        // the host's main looper dispatches without its printer: drive it as Looper.loop does
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {0} null: 0");
        for (int i = 0; i < 12; i++) {         // 600 ms, the host clock in step: its sampler runs on it
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        printer.println("<<<<< Finished to Handler (android.os.Handler) {0} null");
        await(() -> BlockCanaryInternals.getLogFiles() != null && BlockCanaryInternals.getLogFiles().length > old);
    }
}
