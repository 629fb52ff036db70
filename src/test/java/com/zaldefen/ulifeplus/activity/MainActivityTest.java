package com.zaldefen.ulifeplus.activity;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.goscam.app.AppImpl;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.um.LoginActivity;
import com.zaldefen.ulifeplus.activity.um.ResetPasswordActivity;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.AboutDialog;
import com.zaldefen.ulifeplus.dialog.ContactDialog;
import com.zaldefen.ulifeplus.dialog.PictureDialog;
import com.zaldefen.ulifeplus.dialog.PushEnableDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep1Dialog;
import com.zaldefen.ulifeplus.fragment.FAQFragment;
import com.zaldefen.ulifeplus.net.DeviceWakenApi;
import com.zaldefen.ulifeplus.net.WakeServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The main screen with a signed-in user whose account lives on the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String USER = "alice1";
    private static final String LOCAL_UID = "LOCALCAM0000000001AB";
    private static final String SERVER_UID = "SERVERCAM000000001AB";

    private AccountServer mServer;
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(LOCAL_UID, SERVER_UID);
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startAccountServer();
        TestSupport.Reply reply = TestSupport.signIn(USER, "a@b.cd");
        UlifeplusApi.getInstance().addDev(SERVER_UID, true, "Garage", reply);
        reply.await();

        // The devices stored on this phone.
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.addDevice(USER, LOCAL_UID, "Hall", USER);
        db.close();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    private ListView startOnDeviceList() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (ListView) mActivity.findViewById(R.id.list_devices);
    }

    private static String firstName(ListView list) {
        return list.getAdapter().getCount() == 0 ? null : ((Device) list.getAdapter().getItem(0)).name;
    }

    private void waitForServerList(final ListView list) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return "Garage".equals(firstName(list)); }
        });
    }

    @Test
    public void deviceListShowsStoredDevicesThenTheServers() throws Exception {
        ListView list;
        // The server answers one request at a time; holding it keeps the device list request waiting.
        synchronized (mServer) {
            list = startOnDeviceList();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Hall", firstName(list));
        }
        waitForServerList(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SERVER_UID, ((Device) list.getAdapter().getItem(0)).uid);

        mActivity.findViewById(R.id.btn_float_adddev).performClick();
        assertTrue(shown(SetupStep1Dialog.class));
    }

    @Test
    public void rowTapStartsThePlayerForThatCamera() throws Exception {
        ListView list = startOnDeviceList();
        waitForServerList(list);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(USER, intent.getStringExtra("extra_user"));
        assertEquals(SERVER_UID, intent.getStringExtra("extra_p2p_uid"));
        assertEquals("Garage", intent.getStringExtra("extra_device_name"));
    }

    @Test
    public void rowTapOfASleepingCameraWakesIt() throws Exception {
        String sleeping = "SLEEPCAM000000001ABC";
        WakeServer wake = new WakeServer();
        wake.setStatus(sleeping, DeviceWakenApi.StatusUnexpted);
        System.setProperty("ulifeplus.wake.port", String.valueOf(wake.start(0)));
        TestSupport.Reply reply = new TestSupport.Reply();
        UlifeplusApi.getInstance().addDev(sleeping, true, "Shed", reply);
        reply.await();
        ListView list = startOnDeviceList();
        // the list asks the wake server about each camera once it has loaded
        await(() -> list.getAdapter().getCount() == 2 && ((Device) list.getAdapter().getItem(1)).canWakeUp);
        assertEquals(sleeping, ((Device) list.getAdapter().getItem(1)).uid);
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        await(() -> wake.getStatus(sleeping) == DeviceWakenApi.StatusOnline);
        wake.stop();
    }

    @Test
    public void cameraAlarmAppearsInTheMessageListAndItsDotClears() throws Exception {
        waitForServerList(startOnDeviceList());
        mActivity.findViewById(R.id.btn_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(new Callable<Boolean>() {
            public Boolean call() { return AppLocal.getIpCamera(SERVER_UID).isConnnected(); }
        });
        mCameras.server().getCamera(SERVER_UID).sendAlarm(1);

        final ListView list = (ListView) mActivity.findViewById(R.id.list_pushlist);
        await(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == 1; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.img_main_flag).getVisibility());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_push_flag).getVisibility());

        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_push_flag).getVisibility());
        assertTrue(shown(PictureDialog.class));
        // the camera's own alarm picture shows, and the save button keeps it on the phone
        final ImageView image = mActivity.getSupportFragmentManager()
                .findFragmentByTag(PictureDialog.class.getSimpleName()).getView().findViewById(R.id.iv_picture);
        await(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(320, ((GlideBitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.getRootView().findViewById(R.id.iv_prcture_save).performClick();
        final File saved = new File(AppImpl.workingPath, "alarm/picture");
        await(() -> saved.listFiles() != null && saved.listFiles().length == 1 && saved.listFiles()[0].length() > 0);
        mActivity.findViewById(R.id.btn_devlist).performClick();
        assertEquals(View.GONE, mActivity.findViewById(R.id.img_main_flag).getVisibility());

        // Switched off in the push dialog, the camera's next alarm adds no message.
        mActivity.findViewById(R.id.btn_message).performClick();
        mActivity.findViewById(R.id.item_apns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView push = (ListView) mActivity.getSupportFragmentManager()
                .findFragmentByTag(PushEnableDialog.class.getSimpleName()).getView().findViewById(R.id.lv_push_enable);
        shadowOf(push).populateItems();
        push.getChildAt(0).findViewById(R.id.sb_item_toggle).performClick();
        mCameras.server().getCamera(SERVER_UID).sendAlarm(1);
        final long end = System.currentTimeMillis() + 2000;
        await(new Callable<Boolean>() {
            public Boolean call() { return System.currentTimeMillis() > end; }
        });
        assertEquals(1, ((ListView) mActivity.findViewById(R.id.list_pushlist)).getAdapter().getCount());
    }

    @Test
    public void slidingAMessageAsideDeletesIt() throws Exception {
        AppLocal app = (AppLocal) RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.savePushMessage(USER, SERVER_UID, "Garage", "http://127.0.0.1/a.jpg", 1);
        db.close();
        waitForServerList(startOnDeviceList());
        mActivity.findViewById(R.id.btn_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) mActivity.findViewById(R.id.list_pushlist);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.holder).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anAlarmNotificationOpensItsPictureAndMarksItRead() throws Exception {
        TestSupport.connectedCamera(SERVER_UID);
        mCameras.server().getCamera(SERVER_UID).sendAlarm(1);
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notices).size() == 1);

        Intent open = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        mActivity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ImageView image = (ImageView) mActivity.getSupportFragmentManager()
                .findFragmentByTag(PictureDialog.class.getSimpleName()).getView().findViewById(R.id.iv_picture);
        await(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(320, ((GlideBitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the camera's alarm picture
        ListView list = (ListView) mActivity.findViewById(R.id.list_pushlist);
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_push_flag).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheMainScreen() throws Exception {
        startOnDeviceList();
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertEquals("Press again to exit the program", ShadowToast.getTextOfLatestToast());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    private boolean shown(Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        startOnDeviceList();
        mActivity.findViewById(R.id.btn_usrsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        mActivity.findViewById(R.id.item_about).performClick();
        assertTrue(shown(AboutDialog.class));
        mActivity.findViewById(R.id.item_contact_us).performClick();
        assertTrue(shown(ContactDialog.class));
        mActivity.findViewById(R.id.item_find_pwd).performClick();
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        mActivity.findViewById(R.id.item_common_problems).performClick();
        assertTrue(shown(FAQFragment.class));

        mActivity.findViewById(R.id.btn_backspace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.btn_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.item_apns).performClick();
        assertTrue(shown(PushEnableDialog.class));

        mActivity.findViewById(R.id.btn_usrsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
