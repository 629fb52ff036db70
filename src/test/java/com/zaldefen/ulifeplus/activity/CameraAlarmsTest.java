package com.zaldefen.ulifeplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.zaldefen.view.CommonItemView;
import android.zaldefen.view.SwitchButton;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.connectedCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraAlarmsTest {
    static final String UID = "ZCAM1STANDIN00000052";
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID + "=battery+temperature");
    private PlayerActivity mPlayer;

    /** Taps the row of the camera's settings page (shown for a camera that has it) and opens its screen. */
    <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        View item = mPlayer.findViewById(row);
        assertTrue(item.isShown());
        item.performClick();
        Intent it = shadowOf(mPlayer).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(screen, it).setup();
    }

    /** Opens the settings page of the connected camera from its player. */
    void openSettings() throws Exception {
        connectedCamera(UID);
        Intent player = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("extra_p2p_uid", UID);
        mPlayer = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        mPlayer.findViewById(R.id.btn_devsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryAndTemperatureAlarmsRoundTrip() throws Exception {
        openSettings();
        ActivityController<BatteryAlarmSettingActivity> c = open(R.id.item_battery, BatteryAlarmSettingActivity.class);
        final CommonItemView low = c.get().findViewById(R.id.battery_low);
        final CommonItemView critical = c.get().findViewById(R.id.battery_critically_low);
        await(() -> low.isChecked() && critical.isChecked());
        low.findViewById(R.id.sb_item_toggle).performClick();
        c.pause().stop().destroy();

        c = open(R.id.item_battery, BatteryAlarmSettingActivity.class);
        final CommonItemView low2 = c.get().findViewById(R.id.battery_low);
        final CommonItemView critical2 = c.get().findViewById(R.id.battery_critically_low);
        await(() -> critical2.isChecked() && !low2.isChecked());
        c.pause().stop().destroy();

        ActivityController<TempMonitorActivity> t = open(R.id.item_device_temperature, TempMonitorActivity.class);
        final TextView high = t.get().findViewById(R.id.tv_high_temp);
        await(() -> "40\u2103".equals(high.getText().toString()));
        t.get().findViewById(R.id.tv_fahrenheit).performClick();
        t.get().findViewById(R.id.swb_high_temp).performClick();
        t.pause().stop().destroy();

        t = open(R.id.item_device_temperature, TempMonitorActivity.class);
        final TextView high2 = t.get().findViewById(R.id.tv_high_temp);
        final SwitchButton highAlarm = t.get().findViewById(R.id.swb_high_temp);
        await(() -> "104\u2109".equals(high2.getText().toString()) && highAlarm.isChecked());
        t.pause().stop().destroy();
    }

    @Test
    public void aNegativeLowBoundIsShownAsTheNearestWholeDegree() throws Exception {
        ReflectionHelpers.setField(mCameras.server().getCamera(UID), "tempLow", -2.3);
        openSettings();
        ActivityController<TempMonitorActivity> t = open(R.id.item_device_temperature, TempMonitorActivity.class);
        final TextView high = t.get().findViewById(R.id.tv_high_temp);
        await(() -> "40\u2103".equals(high.getText().toString())); // the camera's bounds are in
        assertEquals("-2\u2103", ((TextView) t.get().findViewById(R.id.tv_low_temp)).getText().toString());
        t.pause().stop().destroy();
    }

    @Test
    public void cancelAfterTurningTheWheelShowsTheBoundFromBeforeEditing() throws Exception {
        openSettings();
        ActivityController<TempMonitorActivity> t = open(R.id.item_device_temperature, TempMonitorActivity.class);
        final TextView high = t.get().findViewById(R.id.tv_high_temp);
        await(() -> "40\u2103".equals(high.getText().toString()));
        t.get().findViewById(R.id.tv_edit).performClick();
        View wheel = t.get().findViewById(R.id.options);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 100, 0));
        assertNotEquals("40\u2103", high.getText().toString()); // the wheel's pick
        t.get().findViewById(R.id.tv_cancel).performClick();
        assertEquals("40\u2103", high.getText().toString());
        t.pause().stop().destroy();
    }
}
