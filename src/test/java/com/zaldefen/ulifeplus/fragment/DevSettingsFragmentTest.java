package com.zaldefen.ulifeplus.fragment;

import android.content.Intent;
import android.os.Looper;
import android.zaldefen.view.CommonItemMotionView;
import android.zaldefen.view.CommonItemView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.connectedCamera;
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
