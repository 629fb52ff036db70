package com.zaldefen.ulifeplus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.IOTC.camera.CameraServer;
import com.zaldefen.ulifeplus.activity.StartActivityBase;
import com.zaldefen.ulifeplus.net.WakeServer;
import com.zaldefen.ulifeplus.net.cyulife.ELifeServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host program: starts the stand-in servers (AccountServer, ELifeServer, WakeServer)
 * and cameras (CameraServer) on 127.0.0.1, then runs the real AppLocal and the launcher
 * activity StartActivityBase in Robolectric. It follows each activity the app starts, prints the
 * activity on screen with its visible texts, and saves a PNG of it under target/ (or the
 * directory of the setting apphost.out).
 *
 * Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dapphost.elife=true the launch carries the E-Life extras host and secretKey of the
 * ELifeServer started here, whose account "demo" holds the two stand-in cameras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static final String[] CAMERAS = {"HOSTCAM0000000000001", "HOSTCAM0000000000002"};

    @Test
    public void run() throws Exception {
        AccountServer account = TestSupport.startAccountServer();
        WakeServer wake = new WakeServer();
        System.setProperty("ulifeplus.wake.port", String.valueOf(wake.start(0)));
        ELifeServer elife = new ELifeServer();
        for (String uid : CAMERAS)
            elife.putCamera("demo", uid, "Camera " + uid.substring(uid.length() - 1));
        String elifeHost = "http://127.0.0.1:" + elife.start(0) + "/";
        CameraServer cameras = TestSupport.startCameras(CAMERAS);

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[AppHost] application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        Intent intent = new Intent(app, StartActivityBase.class);
        if (Boolean.getBoolean("apphost.elife")) {
            intent.putExtra("host", elifeHost);
            intent.putExtra("secretKey", "demo");
        }
        Activity activity = Robolectric.buildActivity(StartActivityBase.class, intent).setup().get();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            // Let the screen's first replies arrive before it is shown.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            print(activity, screen);
            Intent next = null;
            // The splash waits 2 s for its fade and 1.5 s more; replies come from server threads.
            for (int i = 0; i < 60 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null)
                break;
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        cameras.stop();
        elife.stop();
        wake.stop();
        account.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity activity, int screen) throws Exception {
        System.out.println("[AppHost] screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            printTexts(dialog.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("[AppHost]   toast: " + ShadowToast.getTextOfLatestToast());

        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("apphost.out", "target"));
        dir.mkdirs();
        File png = new File(dir, "apphost-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[AppHost]   screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null)
                text = "[" + tv.getHint() + "]";
            if (!text.isEmpty())
                System.out.println("[AppHost]   " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
