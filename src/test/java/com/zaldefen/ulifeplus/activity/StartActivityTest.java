package com.zaldefen.ulifeplus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.um.LoginGuiderActivity;
import com.zaldefen.ulifeplus.net.cyulife.ELifeServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;
import com.zaldefen.ulifeplus.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's routes: login guide, auto-login, E-Life start. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void releaseApp() {
        TestSupport.releaseApp();
    }

    @Test
    public void withoutSavedLoginGoesToLoginGuide() throws Exception {
        assertEquals(LoginGuiderActivity.class.getName(), nextScreen(new Intent()).getComponent().getClassName());
    }

    @Test
    public void savedLoginLogsInAndOpensMainScreen() throws Exception {
        AccountServer server = TestSupport.startAccountServer();
        server.handle("{\"cmdType\":\"RegisterReq\",\"userName\":\"erin1\",\"pwd\":\"secret5\",\"email\":\"e@home.example\"}");
        SPUtils.setValue("latest_logined_user", "erin1");
        SPUtils.setValue("last_auth_pwd", "secret5");
        assertEquals(MainActivity.class.getName(), nextScreen(new Intent()).getComponent().getClassName());
        server.stop();
    }

    @Test
    public void eLifeStartListsTheAccountsCameras() throws Exception {
        ELifeServer server = new ELifeServer();
        server.putCamera("key1", "ELIFECAM000000000001", "Porch");
        server.putCamera("key1", "ELIFECAM000000000002", "Garden");
        Intent launch = new Intent().putExtra("host", "http://127.0.0.1:" + server.start(0) + "/")
                .putExtra("secretKey", "key1");
        Intent next = nextScreen(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.await(() -> shows(main, "Porch") && shows(main, "Garden"));
        assertTrue(shows(main, "Porch") && shows(main, "Garden"));
        server.stop();
    }

    @Test
    public void backDuringTheSplashOpensNoNextScreen() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), StartActivityBase.class);
        ActivityController<StartActivityBase> c = Robolectric.buildActivity(StartActivityBase.class, launch).setup();
        Activity splash = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second into the splash
        splash.onBackPressed();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the splash until it starts the next screen. */
    private static Intent nextScreen(Intent launch) throws Exception {
        launch.setClass(RuntimeEnvironment.getApplication(), StartActivityBase.class);
        Activity splash = Robolectric.buildActivity(StartActivityBase.class, launch).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }
}
