package com.zaldefen.ulifeplus.dialog.setup;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tutk.IOTC.camera.CameraServer;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.CaptureActivity;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.base.ZaldefenAlertDialog;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.SharedToFriendDialog;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.Api;
import com.zaldefen.ulifeplus.ulifeplusmanage.DevAndUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * Adding a camera from the main screen through the setup steps, with a signed-in user on the
 * stand-in account server and a stand-in camera that was just reset (on no network).
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    private static final String USER = "carol1";
    private static final String UID = "NEWCAM00000000001ABC";

    private AccountServer mServer;
    private CameraServer mCameras;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startAccountServer();
        // Ports of this run only, so that no other run's cameras answer.
        System.setProperty("zaldefen.lanscan.port", String.valueOf(freeUdpPort()));
        System.setProperty("zaldefen.smartconfig.port", String.valueOf(freeUdpPort()));
        mCameras = TestSupport.startCameras(UID);
        mCameras.getCamera(UID).factoryReset();
        TestSupport.signIn(USER, "c@b.cd");

        // The phone is on the home Wi-Fi, with location on.
        Context ctx = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWifi");
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mActivity.findViewById(R.id.btn_float_adddev).performClick();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releaseApp();
        mServer.stop();
        mCameras.stop();
    }

    @Test
    public void scanTheCameraLabelThenSmartConfigBindsIt() throws Exception {
        click(SetupStep1Dialog.class, R.id.btn_setup01_install);
        scan("F#" + UID + "#2");
        assertEquals(UID, text(SetupStep2Dialog.class, R.id.ed_devuid));
        click(SetupStep2Dialog.class, R.id.btn_adddevice);
        enterWifiPassword();
        // Step 4 sends the Wi-Fi to the camera, which joins and then answers the LAN scan.
        assertBoundAndListed();
    }

    @Test
    public void qrCodeForTheCameraThenLanScanBindsIt() throws Exception {
        click(SetupStep1Dialog.class, R.id.btn_setup01_scan_code);
        scan("F#" + UID + "#4");
        click(SetupStep2Dialog.class, R.id.btn_adddevice);
        enterWifiPassword();

        // Too soon: the camera has not read the code, so the user goes back from the LAN scan.
        click(SetupStep4ScanQRCodeDialog.class, R.id.btn_scanqrc_ok);
        click(SetupStep5LanScanningDialog.class, R.id.btn_return_wifi_setup);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The camera reads the QR code on the phone's screen, beeps, and the user says so.
        String shown = picture(view(SetupStep4ScanQRCodeDialog.class, R.id.iv_ambarella_qrcode));
        assertTrue(mCameras.getCamera(UID).joinWifi(shown));
        click(SetupStep4ScanQRCodeDialog.class, R.id.btn_scanqrc_ok);
        assertBoundAndListed();
    }

    @Test
    public void sharedCameraIsRefusedWithoutOwnerThenAdded() throws Exception {
        // The code a friend's phone shows for the camera.
        Bundle b = new Bundle();
        b.putString("extra_p2p_uid", UID);
        b.putString("extra_user", "admin");
        b.putString("extra_password", "zaldefen123");
        SharedToFriendDialog.show(mActivity, b);
        String shared = picture(view(SharedToFriendDialog.class, R.id.img_shared));
        click(SharedToFriendDialog.class, R.id.btn_backspace);

        click(SetupStep1Dialog.class, R.id.btn_setup01_quickinstall);
        scan(shared);
        click(SetupStep2Dialog.class, R.id.btn_adddevice);
        TestSupport.awaitMessage(mActivity, R.string.um_device_not_found);
        DbHelper db = new DbHelper(mActivity);
        assertFalse(db.hasUid(USER, UID));
        db.close();

        // Once a friend owns the camera, the same code adds it as shared.
        mServer.handle("{\"cmdType\":\"" + Api.CMD_ENUM.REGISTER_REQ.getValue() + "\",\"userName\":\"dave1\",\"pwd\":\"x\"}");
        mServer.handle("{\"cmdType\":\"" + Api.CMD_ENUM.BIND_DEV_REQ.getValue() + "\",\"userId\":\"2\",\"devId\":\"" + devId() + "\",\"userRight\":0}");
        click(SetupStep2Dialog.class, R.id.btn_adddevice);
        assertBoundAndListed();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(UID)); // the added-camera message
    }

    @Test
    public void scannedCodeMustSuitTheChosenWay() throws Exception {
        click(SetupStep1Dialog.class, R.id.btn_setup01_scan_code);
        scan("F#" + UID + "#c");
        assertEquals(mActivity.getString(R.string.elife_start_error), ShadowToast.getTextOfLatestToast());
        scan(UID);
        assertEquals(mActivity.getString(R.string.setup_qrcscan_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(SetupStep2Dialog.class, R.id.ed_devuid));
        scan("F#" + UID + "#4");
        assertEquals(UID, text(SetupStep2Dialog.class, R.id.ed_devuid));

        click(SetupStep2Dialog.class, R.id.btn_backspace);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(SetupStep1Dialog.class, R.id.btn_setup01_quickinstall);
        scan("F#" + UID + "#4");
        assertEquals("", text(SetupStep2Dialog.class, R.id.ed_devuid));
    }

    @Test
    public void scannerStillReadsTheLabelAfterTheUserComesBack() throws Exception {
        click(SetupStep1Dialog.class, R.id.btn_setup01_install);
        scan("F#" + UID + "#2", true);
        assertEquals(UID, text(SetupStep2Dialog.class, R.id.ed_devuid));
    }

    @Test
    public void scanningTipsShowOnTheFirstQrCodeStepUntilDeclined() throws Exception {
        click(SetupStep1Dialog.class, R.id.btn_setup01_scan_code);
        scan("F#" + UID + "#4");
        click(SetupStep2Dialog.class, R.id.btn_adddevice);
        enterWifiPassword();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(tipsShown());

        // "Don't remind me", then OK; the next time the step opens without the tips.
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.cbx_remessge).performClick();
        tips.findViewById(R.id.btn_confirm_qrcscan_tip).performClick();
        click(SetupStep4ScanQRCodeDialog.class, R.id.btn_backspace);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        enterWifiPassword();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(tipsShown());
    }

    // --- the steps ---

    private void scan(String text) throws Exception {
        scan(text, false);
    }

    /**
     * Opens the scanner from step 2, holds the QR code of text before the phone's camera and hands its result back;
     * with leaveAndReturn the user first switches away from the scanner and back.
     */
    private void scan(String text, boolean leaveAndReturn) throws Exception {
        click(SetupStep2Dialog.class, R.id.btn_get_qrcode);
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's back camera
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, started).setup();
        if (leaveAndReturn) c.pause().stop().restart().resume();
        final CaptureActivity capture = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the scanner asks for a frame

        Camera camera = ReflectionHelpers.getField(capture.findViewById(R.id.zxingview), "mCamera");
        assertNotNull("the scanner's camera is off", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, s = Math.min(w, size.height);
        Bitmap qr = QRCodeEncoder.syncEncodeQRCode(text, s);
        byte[] nv21 = new byte[w * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < s; y++) {
            for (int x = 0; x < s; x++) {
                nv21[y * w + x] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        await(new Callable<Boolean>() {
            public Boolean call() { return capture.isFinishing(); }
        });
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        idle();
    }

    private void enterWifiPassword() {
        assertEquals("HomeWifi", text(SetupStep3Dialog.class, R.id.ed_ssid));
        ((EditText) view(SetupStep3Dialog.class, R.id.ed_password)).setText("wifi-pass-1");
        click(SetupStep3Dialog.class, R.id.btn_next_step);
    }

    private void assertBoundAndListed() throws Exception {
        final ListView list = (ListView) mActivity.findViewById(R.id.list_devices);
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (UID.equals(((Device) list.getAdapter().getItem(i)).uid)) return true;
                }
                return false;
            }
        });
        JSONObject devs = JSONObject.parseObject(mServer.handle("{\"cmdType\":\""
                + Api.CMD_ENUM.GET_DEV_LIST_REQ.getValue() + "\",\"userId\":\"1\"}"));
        assertEquals(devId(), devs.getJSONArray("devs").getJSONObject(0).getString("devId"));
        DbHelper db = new DbHelper(mActivity);
        assertTrue(db.hasUid(USER, UID));
        db.close();
    }

    // --- helpers ---

    /** Whether the QR code step's scanning tips are on screen. */
    private static boolean tipsShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ZaldefenAlertDialog && d.isShowing() && d.findViewById(R.id.btn_confirm_qrcscan_tip) != null;
    }

    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** The server keys a camera by the app's device prefix and its UID. */
    private static String devId() {
        return DevAndUserManager.getInstance().getDevSuf() + UID;
    }

    /** The text of the QR code an image view shows, once drawn. */
    private static String picture(View v) throws Exception {
        final ImageView img = (ImageView) v;
        await(new Callable<Boolean>() {
            public Boolean call() { return img.getDrawable() != null; }
        });
        return QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) img.getDrawable()).getBitmap());
    }

    private <F extends Fragment> F dialog(Class<F> type) {
        idle();
        F found = null;
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) found = type.cast(f);
        }
        if (found == null) throw new AssertionError(type.getSimpleName() + " not shown");
        return found;
    }

    private View view(Class<? extends Fragment> type, int id) {
        return dialog(type).getView().findViewById(id);
    }

    private String text(Class<? extends Fragment> type, int id) {
        return ((TextView) view(type, id)).getText().toString();
    }

    private void click(Class<? extends Fragment> type, int id) {
        view(type, id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
