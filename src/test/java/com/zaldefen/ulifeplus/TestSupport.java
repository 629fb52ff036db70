package com.zaldefen.ulifeplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.goscam.app.AppImpl;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.zaldefen.media.ipc.TutkCamera;

import com.tutk.IOTC.camera.CameraServer;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.utils.SPUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Setup the tests share: stand-in cameras and account server on loopback, a signed-in user, the
 * app's static state released after each test, and waits that run the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts stand-in cameras with these UIDs and points the app at them. */
    public static CameraServer startCameras(String... uids) throws Exception {
        CameraServer cameras = new CameraServer(uids);
        System.setProperty("tutk.camera.port", String.valueOf(cameras.start(0)));
        return cameras;
    }

    /** Starts the stand-in account server and points the app at it. */
    public static AccountServer startAccountServer() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("ulifeplus.server.port", String.valueOf(server.start(0)));
        return server;
    }

    /** The app's network receiver and cameras are static: the next test's app makes its own. */
    public static void releaseApp() {
        AppImpl.setOnIPCReconnectCallback(RuntimeEnvironment.getApplication(), null);
        AppLocal.removeAllDevices();
    }

    /** A test's stand-in cameras with these UIDs; after the test the app is released and they stop. */
    public static final class Cameras extends ExternalResource {
        private final String[] mUids;
        private CameraServer mServer;

        public Cameras(String... uids) {
            mUids = uids;
        }

        public CameraServer server() {
            return mServer;
        }

        @Override
        protected void before() throws Exception {
            mServer = startCameras(mUids);
        }

        @Override
        protected void after() {
            releaseApp();
            mServer.stop();
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits until the latest dialog shows the message, as the loading dialog shows it. */
    public static void awaitMessage(Context context, int msgId) throws Exception {
        String msg = context.getString(msgId);
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_loading_content);
            return v != null && msg.contentEquals(((TextView) v).getText());
        });
    }

    /** The owner's camera, connected, as the device list leaves it. */
    public static TutkCamera connectedCamera(String uid) throws Exception {
        AppLocal app = (AppLocal) RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.addDevice(app.mLoginedUser, uid, "Porch", app.mLoginedUser, true);
        app.reloadDevices(db.getUidsList(app.mLoginedUser));
        AppLocal.reloadDeviceInfos(db.getDevices(app.mLoginedUser));
        db.close();
        final TutkCamera camera = AppLocal.getIpCamera(uid);
        await(() -> camera.isConnnected() && camera.getCameraAbilities() != null);
        return camera;
    }

    /** Takes the account server's answers to the app's requests. */
    public static class Reply implements RequestCallBack {
        private Object mReply;

        public void onSuccess(Object o) { mReply = o; }

        public void onFailed(String m) { mReply = m; }

        /** Waits for the next answer and returns it. */
        public Object await() throws Exception {
            Object[] r = new Object[1];
            TestSupport.await(() -> {
                r[0] = mReply;
                mReply = null;
                return r[0] != null;
            });
            return r[0];
        }
    }

    /** Registers the user (password secret1) on the account server, logs in and leaves the app as a sign-in does. */
    public static Reply signIn(String user, String email) throws Exception {
        Reply reply = new Reply();
        UlifeplusApi.getInstance().register(user, "secret1", email, "voxxrca", 1800000, reply);
        reply.await();
        UlifeplusApi.getInstance().login(user, "secret1", reply);
        reply.await();
        SPUtils.setValue("latest_logined_user", user);
        AppLocal.isLogined = true;
        ((AppLocal) RuntimeEnvironment.getApplication()).mLoginedUser = user;
        return reply;
    }
}
