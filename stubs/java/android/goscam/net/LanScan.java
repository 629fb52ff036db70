/*
 * Stand-in for the maker's native LAN discovery library ("zaldefen-lanscan").
 * While started, it sends a probe "LANSCAN" once a second over UDP to 127.0.0.1 at the port of the
 * setting "zaldefen.lanscan.port" (default 32108), where the stand-in cameras answer with
 * "<uid>\n<device type info>", one datagram per camera on the network. Loopback only: no
 * broadcast leaves this machine. Each reply goes to every registered callback on the main thread.
 * checkValidApp accepts the call and grants nothing.
 */
package android.goscam.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanScan {
    private static final String PROBE = "LANSCAN";
    private static final int DEFAULT_PORT = 32108;

    private static final List<LanScanCallback> sCallbacks = new CopyOnWriteArrayList<>();
    private static LanScan sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Thread mThread;
    private DatagramSocket mSocket;

    public static void checkValidApp(Context context) {
    }

    private static int port() {
        return Integer.getInteger("zaldefen.lanscan.port", DEFAULT_PORT);
    }

    public static synchronized LanScan getInstance() {
        if (sInstance == null) {
            sInstance = new LanScan();
        }
        return sInstance;
    }

    public static void addCallback(LanScanCallback cb) {
        if (cb != null && !sCallbacks.contains(cb)) {
            sCallbacks.add(cb);
        }
    }

    public static void removeCallback(LanScanCallback cb) {
        sCallbacks.remove(cb);
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        try {
            mSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            mSocket.setSoTimeout(1000);
        } catch (IOException e) {
            return;
        }
        final DatagramSocket socket = mSocket;
        mThread = new Thread(() -> scan(socket), "LanScan");
        mThread.setDaemon(true);
        mThread.start();
    }

    private void scan(DatagramSocket socket) {
        byte[] probe = PROBE.getBytes(StandardCharsets.UTF_8);
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                socket.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), port()));
                long until = System.currentTimeMillis() + 1000;
                while (System.currentTimeMillis() < until) {
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String[] text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).split("\n", 2);
                    byte[] a = reply.getAddress().getAddress();
                    long addr = ((a[0] & 0xffL) << 24) | ((a[1] & 0xffL) << 16) | ((a[2] & 0xffL) << 8) | (a[3] & 0xffL);
                    final String uid = text[0];
                    final String type = text.length > 1 ? text[1] : "";
                    mHandler.post(() -> {
                        for (LanScanCallback cb : sCallbacks) {
                            cb.onLanScanCallback(uid, type, addr);
                        }
                    });
                }
            } catch (IOException e) {
                // Closed by stop(), or the port is unreachable: try again in the next round.
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    public synchronized void stop() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        mThread = null;
    }

    public void release() {
        stop();
    }
}
