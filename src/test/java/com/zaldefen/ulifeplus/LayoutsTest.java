package com.zaldefen.ulifeplus;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.connectedCamera;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.goscam.view.VideoView;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.zaldefen.view.CommonItemMotionView;
import android.zaldefen.view.CommonItemView;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.DeviceItemView;
import android.zaldefen.view.SegmentView;
import android.zaldefen.view.SimpleMultiVideoItem;

import com.zaldefen.ulifeplus.activity.BatteryAlarmSettingActivity;
import com.zaldefen.ulifeplus.activity.CaptureActivity;
import com.zaldefen.ulifeplus.activity.DevicePickerActivity;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.activity.PushMessageListActivityBase;
import com.zaldefen.ulifeplus.activity.SetupConfirmActivity;
import com.zaldefen.ulifeplus.activity.StartActivityBase;
import com.zaldefen.ulifeplus.activity.TempMonitorActivity;
import com.zaldefen.ulifeplus.activity.um.FindPasswdActivity;
import com.zaldefen.ulifeplus.activity.um.LoginActivity;
import com.zaldefen.ulifeplus.activity.um.LoginGuiderActivity;
import com.zaldefen.ulifeplus.activity.um.NetcitiLoginActivity;
import com.zaldefen.ulifeplus.activity.um.ResetPasswordActivity;
import com.zaldefen.ulifeplus.activity.um.SignUpActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.ZaldefenAlertDialog;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.dialog.AboutDialog;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;
import com.zaldefen.ulifeplus.dialog.ContactDialog;
import com.zaldefen.ulifeplus.dialog.DeviceInfoDialog;
import com.zaldefen.ulifeplus.dialog.LightSettingDialog;
import com.zaldefen.ulifeplus.dialog.LoadingDialog;
import com.zaldefen.ulifeplus.dialog.MusicDialog;
import com.zaldefen.ulifeplus.dialog.NvrSharedToFriendDialog;
import com.zaldefen.ulifeplus.dialog.PictureDialog;
import com.zaldefen.ulifeplus.dialog.PushEnableDialog;
import com.zaldefen.ulifeplus.dialog.RenameDialog;
import com.zaldefen.ulifeplus.dialog.ResetDeviceDialog;
import com.zaldefen.ulifeplus.dialog.ResetTimeDialog;
import com.zaldefen.ulifeplus.dialog.SetupConfirmDialog;
import com.zaldefen.ulifeplus.dialog.SharedToFriendDialog;
import com.zaldefen.ulifeplus.dialog.EventListOfFileDialog;
import com.zaldefen.ulifeplus.dialog.setup.ResetDeviceFinalDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep1Dialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep2Dialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep3Dialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep4ScanQRCodeDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep4SmartCfgDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep5LanScanningDialog;
import com.zaldefen.ulifeplus.test.TestActivity;
import com.zaldefen.ulifeplus.utils.SPUtils;

import com.tutk.IOTC.camera.CameraServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every layout of the app, inflated by the screen, dialog or view that owns it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private static final String USER = "layouts";
    private static final String UID = "LAYOUTCAM0000000001A";
    private static final String NEW_UID = "LAYOUTNEW0000000002B";

    private final List<String> mFailures = new ArrayList<>();
    private CameraServer mCameras;
    private AccountServer mAccounts;

    private interface Screen {
        void open() throws Exception;
    }

    @Before
    public void startStandIns() throws Exception {
        mCameras = TestSupport.startCameras(UID);
        mAccounts = TestSupport.startAccountServer();
    }

    @After
    public void stopStandIns() throws Exception {
        TestSupport.releaseApp();
        mCameras.stop();
        mAccounts.stop();
    }

    /** Opens a screen; whatever it throws is noted against the layouts it shows. */
    private void open(String layouts, Screen screen) {
        try {
            screen.open();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            mFailures.add(layouts + ": " + t + " at " + t.getStackTrace()[0]);
        }
    }

    /** A dialog fragment shown by its own show(): its view must be there. It is closed again. */
    private void dialog(String layout, final ActivityBase host, final Class<?> type, final Screen show) {
        open(layout, new Screen() {
            public void open() throws Exception {
                show.open();
                shadowOf(Looper.getMainLooper()).idle();
                View view = null;
                for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f))
                        view = f.getView();
                }
                if (view == null)
                    throw new AssertionError(type.getSimpleName() + " shows no view");
            }
        });
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                try {
                    host.getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
                } catch (Throwable t) {
                    mFailures.add(layout + ", closing: " + t);
                }
            }
        }
    }

    private static Intent toCamera(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra_p2p_uid", UID)
                .putExtra("extra_user", USER).putExtra("extra_device_name", "Hall");
    }

    private static Bundle args() {
        return args(UID);
    }

    /** The add-camera steps get a camera that is not on this machine, so no scan finds it. */
    private static Bundle args(String uid) {
        Bundle b = new Bundle();
        b.putString("extra_user", USER);
        b.putString("extra_p2p_uid", uid);
        b.putString("extra_device_name", "Hall");
        b.putString("extra_password", "admin123");
        b.putString("extra_wifi_name", "HomeWifi");
        b.putString("extra_path", "/");
        b.putString("extra_event_type", ".mp4");
        return b;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyLayoutInflatesThroughItsScreen() throws Exception {
        final AppLocal app = (AppLocal) RuntimeEnvironment.getApplication();
        app.mLoginedUser = USER;

        open("fragment_start", () -> Robolectric.buildActivity(StartActivityBase.class).create());
        open("activity_um_login_guider", () -> Robolectric.buildActivity(LoginGuiderActivity.class).create());
        open("activity_um_login", () -> Robolectric.buildActivity(LoginActivity.class).create());
        open("activity_um_login_netciti", () -> Robolectric.buildActivity(NetcitiLoginActivity.class).create());
        open("activity_um_signup", () -> Robolectric.buildActivity(SignUpActivity.class).create());
        open("activity_um_findpasswd", () -> Robolectric.buildActivity(FindPasswdActivity.class).create());
        open("activity_um_reset_password", () -> Robolectric.buildActivity(ResetPasswordActivity.class).create());
        open("activity_test", () -> Robolectric.buildActivity(TestActivity.class).create());
        open("activity_push_message_list, fragment_push_message_list",
                () -> Robolectric.buildActivity(PushMessageListActivityBase.class).setup());
        open("capture", () -> Robolectric.buildActivity(CaptureActivity.class, toCamera(CaptureActivity.class)).create());
        open("activity_setup_confirm", () -> Robolectric.buildActivity(SetupConfirmActivity.class, toCamera(SetupConfirmActivity.class)).create());
        open("activity_battery_setting", () -> Robolectric.buildActivity(BatteryAlarmSettingActivity.class, toCamera(BatteryAlarmSettingActivity.class)).setup());
        open("activity_temp_monitor", () -> Robolectric.buildActivity(TempMonitorActivity.class, toCamera(TempMonitorActivity.class)).setup());
        open("fragment_devicelist, device_item", () -> {
            Activity picker = Robolectric.buildActivity(DevicePickerActivity.class, toCamera(DevicePickerActivity.class)).setup().get();
            shadowOf((ListView) picker.findViewById(R.id.list_devices)).populateItems();
        });
        connectedCamera(UID);
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, toCamera(PlayerActivity.class)).setup().get();
        open("activity_player, fragment_player, widget_videolayout, fragment_devsettings, fragment_player_multi, "
                + "dialog_eventlist_file, item_eventlist_dir, view_not_tf, item_eventlist_file", () -> {
            click(player.getWindow().getDecorView(), R.id.btn_player_contrl_event_list);
            ListView days = player.findViewById(R.id.list_eventlist);
            await(() -> days.getAdapter().getCount() > 0);
            ((ViewStub) player.findViewById(R.id.stub_not_tf)).inflate();
            shadowOf(days).populateItems();
            click(days.getChildAt(0), R.id.txt_eventfile_name);        // the day: video / picture
            shadowOf(days).populateItems();
            click(days.getChildAt(0), R.id.txt_eventfile_name);        // its videos
            DialogFragment files = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("EventListOfFileDialog");
            ListView list = files.getView().findViewById(R.id.list_eventlist);
            await(() -> list.getAdapter().getCount() > 0);
            shadowOf(list).populateItems();
            files.dismissAllowingStateLoss();
        });
        dialog("dialog_device_info", player, DeviceInfoDialog.class,
                () -> DeviceInfoDialog.show(player, "Hall", UID, "00:11:22:33:44:55", "1.0", "2.0", "HomeWifi"));
        dialog("dialog_device_init", player, ResetDeviceDialog.class, () -> ResetDeviceDialog.show(player, args()));
        dialog("dialog_eventlist_file", player, EventListOfFileDialog.class, () -> EventListOfFileDialog.show(player, args()));
        dialog("dialog_light_setting", player, LightSettingDialog.class, () -> LightSettingDialog.show(player, args()));
        dialog("dialog_music", player, MusicDialog.class, () -> MusicDialog.show(player, args()));
        dialog("dialog_push_enable", player, PushEnableDialog.class, () -> PushEnableDialog.show(player, args()));
        dialog("dialog_rename", player, RenameDialog.class, () -> RenameDialog.show(player, "Hall"));
        dialog("dialog_time_reset", player, ResetTimeDialog.class, () -> ResetTimeDialog.show(player, args()));
        dialog("dialog_share_to_friend", player, SharedToFriendDialog.class, () -> SharedToFriendDialog.show(player, args()));
        dialog("dialog_share_to_friend", player, NvrSharedToFriendDialog.class, () -> NvrSharedToFriendDialog.show(player, args()));

        DbHelper db = new DbHelper(app);
        db.savePushMessage(USER, UID, "Hall", "http://127.0.0.1/alarm.jpg", 1);
        db.close();
        SPUtils.setValue("latest_logined_user", USER);
        AppLocal.isLogined = true;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open("activity_main, fragment_devicelist, widget_device_item, fragment_usrsettings, fragment_push_message_list, "
                + "item_push_message, fragment_web", () -> {
            shadowOf((ListView) main.findViewById(R.id.list_devices)).populateItems();
            click(main.getWindow().getDecorView(), R.id.btn_usrsettings);
            click(main.getWindow().getDecorView(), R.id.btn_message);
            ListView messages = main.findViewById(R.id.list_pushlist);
            await(() -> messages.getAdapter().getCount() > 0);
            shadowOf(messages).populateItems();
        });

        dialog("dialog_about", main, AboutDialog.class, () -> AboutDialog.show(main, args()));
        dialog("dialog_confirm", main, ConfirmDialog.class, () -> ConfirmDialog.show(main, args()));
        dialog("dialog_contact", main, ContactDialog.class, () -> ContactDialog.show(main, args()));
        dialog("dialog_picture", main, PictureDialog.class, () -> PictureDialog.show(main, args()));
        dialog("activity_setup_confirm", main, SetupConfirmDialog.class, () -> SetupConfirmDialog.show(main, args(NEW_UID)));
        dialog("dialog_setup01", main, SetupStep1Dialog.class, () -> SetupStep1Dialog.show(main, USER));
        dialog("dialog_setup02", main, SetupStep2Dialog.class, () -> SetupStep2Dialog.show(main, args(NEW_UID)));
        dialog("dialog_setup03", main, SetupStep3Dialog.class, () -> SetupStep3Dialog.show(main, args(NEW_UID)));
        dialog("dialog_setup04", main, SetupStep4SmartCfgDialog.class, () -> SetupStep4SmartCfgDialog.show(main, args(NEW_UID)));
        dialog("dialog_setup04_scanqrc", main, SetupStep4ScanQRCodeDialog.class, () -> SetupStep4ScanQRCodeDialog.show(main, args(NEW_UID)));
        dialog("dialog_setup05_lanscanning", main, SetupStep5LanScanningDialog.class, () -> SetupStep5LanScanningDialog.show(main, args(NEW_UID)));
        open("dialog_setup04_tip_scanqrc, dialog_setup04_ambarella_not_sound, dialog_setup05_ambarella_fail", () -> {
            new ZaldefenAlertDialog(main, R.layout.dialog_setup04_tip_scanqrc, null).show();
            new ZaldefenAlertDialog(main, R.layout.dialog_setup04_ambarella_not_sound, null).show();
            new ZaldefenAlertDialog(main, R.layout.dialog_setup05_ambarella_fail, null).show();
        });
        open("dialog_loading", () -> new LoadingDialog(main, false).show());
        open("dialog_reset_bg", () -> new ResetDeviceFinalDialog(main, R.style.MyDialog).show());

        open("widget_common_item", () -> new CommonItemView(main));
        open("widget_common_item_motion", () -> new CommonItemMotionView(main));
        open("widget_converview", () -> new CoverView(main));
        open("widget_device_item", () -> new DeviceItemView(main));
        open("widget_segment_view", () -> new SegmentView(main));
        open("simple_multi_video_item", () -> new SimpleMultiVideoItem(main));
        open("widget_videolayout", () -> new VideoView(main));

        assertEquals(new ArrayList<String>(), mFailures);
    }
}
