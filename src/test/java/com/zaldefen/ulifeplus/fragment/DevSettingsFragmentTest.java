package com.zaldefen.ulifeplus.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.zaldefen.view.CommonItemMotionView;
import android.zaldefen.view.CommonItemView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;
import com.zaldefen.ulifeplus.dialog.DeviceInfoDialog;
import com.zaldefen.ulifeplus.dialog.MusicDialog;
import com.zaldefen.ulifeplus.dialog.ResetTimeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.connectedCamera;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevSettingsFragmentTest {
    static final String UID = "ZCAM1STANDIN00000051";
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID);

    static ActivityController<PlayerActivity> openSettings() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("extra_p2p_uid", UID);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, it).setup();
        c.get().findViewById(R.id.btn_devsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The view of the dialog the settings screen shows. */
    static View dialog(ActivityController<PlayerActivity> c, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return c.get().getSupportFragmentManager().findFragmentByTag(type.getSimpleName()).getView();
    }

    @Test
    public void settingsChangedOnScreenAreKeptByTheCameraAndShownAfterReopening() throws Exception {
        connectedCamera(UID);
        ActivityController<PlayerActivity> c = openSettings();
        final CommonItemMotionView motion = c.get().findViewById(R.id.item_motion_detection);
        final CommonItemMotionView sound = c.get().findViewById(R.id.item_sound_detection);
        final CommonItemMotionView record = c.get().findViewById(R.id.item_recording_time);
        final CommonItemView mirror = c.get().findViewById(R.id.item_mirror_mode);
        // the camera's sensitivity 60, sound detection off, recording 60 s
        await(() -> motion.getType() == 1 && sound.getType() == CommonItemMotionView.TYPE_OFF && record.getType() == 2);
        motion.findViewById(R.id.btn_choose_1).performClick(); // high
        mirror.findViewById(R.id.sb_item_toggle).performClick();
        sound.findViewById(R.id.btn_choose_1).performClick(); // high
        record.findViewById(R.id.btn_choose_4).performClick(); // 90 s
        c.get().findViewById(R.id.item_music).performClick();
        final View music = dialog(c, MusicDialog.class);
        music.findViewById(R.id.layout_music2).performClick();
        await(() -> music.findViewById(R.id.music_flag2).getVisibility() == View.VISIBLE); // the camera plays it
        music.findViewById(R.id.btn_backspace).performClick();
        c.pause().stop().destroy();

        c = openSettings();
        final CommonItemMotionView motion2 = c.get().findViewById(R.id.item_motion_detection);
        final CommonItemMotionView sound2 = c.get().findViewById(R.id.item_sound_detection);
        final CommonItemMotionView record2 = c.get().findViewById(R.id.item_recording_time);
        final CommonItemView mirror2 = c.get().findViewById(R.id.item_mirror_mode);
        final TextView song = c.get().findViewById(R.id.music_name);
        final String song2 = c.get().getString(R.string.new_music_song2);
        await(() -> motion2.getType() == CommonItemMotionView.TYPE_HIGH && mirror2.isChecked()
                && sound2.getType() == CommonItemMotionView.TYPE_HIGH && record2.getType() == 3
                && song2.contentEquals(song.getText()));
        c.pause().stop().destroy();
    }

    @Test
    public void timeSyncSetsTheCameraToThePhonesClock() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock shows today
        connectedCamera(UID);
        ActivityController<PlayerActivity> c = openSettings();
        c.get().findViewById(R.id.item_time_setting).performClick();
        dialog(c, ResetTimeDialog.class).findViewById(R.id.btn_resettime).performClick();
        final String done = c.get().getString(R.string.time_reset_success);
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        int utc = ReflectionHelpers.getField(mCameras.server().getCamera(UID), "utcSeconds");
        assertEquals(System.currentTimeMillis() / 1000, utc, 60);
        c.pause().stop().destroy();
    }

    @Test
    public void deviceInfoShowsTheCamerasReplyAndFormattingEmptiesItsCard() throws Exception {
        connectedCamera(UID);
        ActivityController<PlayerActivity> c = openSettings();
        final CommonItemMotionView motion = c.get().findViewById(R.id.item_motion_detection);
        await(() -> motion.getType() == 1); // the camera's settings are in
        c.get().findViewById(R.id.item_device_info).performClick();
        View info = dialog(c, DeviceInfoDialog.class);
        final TextView used = info.findViewById(R.id.txt_storage_used);
        await(() -> "1MB".contentEquals(used.getText())); // the camera's recordings
        assertEquals("7.6GB", ((TextView) info.findViewById(R.id.txt_storage_unused)).getText().toString()); // 7800 MB free
        assertEquals(UID, ((TextView) info.findViewById(R.id.txt_device_id)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) info.findViewById(R.id.txt_macaddr)).getText().toString());
        assertEquals("1.0.0", ((TextView) info.findViewById(R.id.txt_software)).getText().toString());
        assertEquals("2.0.0", ((TextView) info.findViewById(R.id.txt_firmware)).getText().toString());
        assertEquals("HomeWifi", ((TextView) info.findViewById(R.id.txt_device_wifi)).getText().toString());

        info.findViewById(R.id.btn_formatSDe).performClick();
        dialog(c, ConfirmDialog.class).findViewById(R.id.btn_dlg_confirm).performClick();
        await(() -> "0GB".contentEquals(used.getText()));
        assertEquals(c.get().getString(R.string.format_sdcard_success), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }
}
