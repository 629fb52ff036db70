/*
 * Stand-in for the maker's native smart-config library ("iotsmart"). While started, it sends the
 * built SmartConfig twice a second over UDP to 127.0.0.1 at the port of the setting
 * "zaldefen.smartconfig.port" (default 32109), where a stand-in camera waiting for its Wi-Fi
 * listens; then it watches the network through LanScan until the camera with the UID to match
 * answers, or the timeout passes. Loopback only. Callbacks come on the main thread.
 */
package android.goscam.smartconn;

import android.content.Context;
import android.goscam.net.LanScan;
import android.goscam.net.LanScanCallback;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class SmartConnection implements LanScanCallback {
    private static final int DEFAULT_PORT = 32109;

    public interface SmartConnectionCallback {
        void onSmartConnnectionMatched(String uid, boolean matched, long costMillis);

        void onSmartConnnectionTimeout(String uid);
    }

    private static final Map<Integer, SmartConnection> sModules = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = this::onTimeout;
    private SmartConfig mConfig;
    private SmartConnectionCallback mCallback;
    private String mMatchUid;
    private long mStartTime;
    private Thread mSender;

    public static synchronized SmartConnection select(int module) {
        SmartConnection conn = sModules.get(module);
        if (conn == null) {
            conn = new SmartConnection();
            sModules.put(module, conn);
        }
        return conn;
    }

    private static int port() {
        return Integer.getInteger("zaldefen.smartconfig.port", DEFAULT_PORT);
    }

    public SmartConfig getConfig() {
        return mConfig;
    }

    public void config(SmartConfig cfg) {
        mConfig = cfg;
    }

    public synchronized void start(Context context, String matchUid, int timeoutSec, SmartConnectionCallback cb) {
        stop();
        mMatchUid = matchUid;
        mCallback = cb;
        mStartTime = SystemClock.elapsedRealtime();
        final byte[] data = mConfig == null ? null : mConfig.data;
        if (data != null) {
            mSender = new Thread(() -> send(data), "SmartConnection");
            mSender.setDaemon(true);
            mSender.start();
        }
        LanScan.addCallback(this);
        LanScan.getInstance().start();
        mHandler.postDelayed(mTimeout, timeoutSec * 1000L);
    }

    private void send(byte[] data) {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            while (!Thread.currentThread().isInterrupted()) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port()));
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            // Stopped, or the socket could not be opened.
        }
    }

    @Override
    public void onLanScanCallback(String uid, String devTypeInfo, long srcAddr) {
        SmartConnectionCallback cb = mCallback;
        if (cb != null && uid != null && uid.equals(mMatchUid)) {
            cb.onSmartConnnectionMatched(uid, true, SystemClock.elapsedRealtime() - mStartTime);
        }
    }

    private void onTimeout() {
        SmartConnectionCallback cb = mCallback;
        stop();
        if (cb != null) {
            cb.onSmartConnnectionTimeout(mMatchUid);
        }
    }

    public synchronized void stop() {
        mHandler.removeCallbacks(mTimeout);
        if (mSender != null) {
            mSender.interrupt();
            mSender = null;
        }
        if (mCallback != null) {
            LanScan.removeCallback(this);
            LanScan.getInstance().stop();
            mCallback = null;
        }
    }

    public void release() {
        stop();
        mConfig = null;
    }
}
