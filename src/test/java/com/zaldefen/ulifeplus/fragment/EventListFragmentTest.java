package com.zaldefen.ulifeplus.fragment;

import android.content.Intent;
import android.goscam.app.AppImpl;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.db.DbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.connectedCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {
    static final String UID = "ZCAM1STANDIN00000053";
    @Rule
    public final TestSupport.Cameras mCameras = new TestSupport.Cameras(UID);

    /** Taps a view of the list's row, laying the list out first. */
    static void tapRow(ListView list, int row, int viewId) {
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventListShowsTheCameraFilesAndDownloadsOneThenOpensIt() throws Exception {
        connectedCamera(UID);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("extra_p2p_uid", UID);
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        player.findViewById(R.id.btn_player_contrl_event_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView days = player.findViewById(R.id.list_eventlist);
        await(() -> days.getAdapter().getCount() > 0);
        String day = (String) days.getAdapter().getItem(0);
        tapRow(days, 0, R.id.txt_eventfile_name);        // the day: video / picture
        shadowOf(days).populateItems();
        assertEquals(player.getString(R.string.event_type_video), ((TextView) days.getChildAt(0).findViewById(R.id.txt_eventfile_name)).getText().toString());
        assertEquals(player.getString(R.string.event_type_pic), ((TextView) days.getChildAt(1).findViewById(R.id.txt_eventfile_name)).getText().toString());
        tapRow(days, 0, R.id.txt_eventfile_name);        // video
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("EventListOfFileDialog");
        final ListView files = dialog.getView().findViewById(R.id.list_eventlist);
        await(() -> files.getAdapter().getCount() > 0);
        String[] entry = ((String) files.getAdapter().getItem(0)).split("@");
        assertEquals(day.replace("/", ""), entry[0].substring(0, 8));

        tapRow(files, 0, R.id.img_eventfile_operation); // download
        tapRow(files, 0, R.id.img_eventfile_operation); // a second tap while it runs
        final File file = new File(AppImpl.getWorkingDir("event_list/" + UID + "/" + entry[0].substring(0, 8)), entry[0]);
        await(() -> file.length() == Long.parseLong(entry[1]));
        tapRow(files, 0, R.id.img_eventfile_operation); // open
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // the viewer reads the downloaded file through the app's FileProvider
        try (InputStream in = player.getContentResolver().openInputStream(view.getData())) {
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void eventListOfACameraThatDoesNotAnswerTimesOut() throws Exception {
        String uid = "ZCAM9UNKNOWN00000053";
        AppLocal app = (AppLocal) RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.addDevice(app.mLoginedUser, uid, "Attic", app.mLoginedUser, true);
        app.reloadDevices(db.getUidsList(app.mLoginedUser));
        db.close();
        Intent it = new Intent(app, PlayerActivity.class).putExtra("extra_p2p_uid", uid);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        player.findViewById(R.id.btn_player_contrl_event_list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, player.findViewById(R.id.coverview).getVisibility());
        assertEquals(app.getString(R.string.request_timeout), ((TextView) player.findViewById(R.id.txt_event_empty)).getText().toString());
    }

    @Test
    public void eventListOfACameraWithoutACardShowsItsHintAgainAfterTheUserComesBack() throws Exception {
        ReflectionHelpers.setField(mCameras.server().getCamera(UID), "sdCard", false);
        connectedCamera(UID);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("extra_p2p_uid", UID);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, it).setup();
        c.get().findViewById(R.id.btn_player_contrl_event_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View cover = c.get().findViewById(R.id.coverview);
        await(() -> c.get().findViewById(R.id.btn_not_tf_confirm) != null);
        c.pause().stop().restart().start().resume(); // to another app and back: the list is asked again
        await(() -> cover.getVisibility() == View.GONE); // and the camera answers 'no card' again
        assertTrue(c.get().findViewById(R.id.btn_not_tf_confirm).isShown());
        c.pause().stop().destroy();
    }
}
