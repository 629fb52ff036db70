package com.zaldefen.ulifeplus.net;

import com.tutk.IOTC.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wake server that DeviceWakenApi asks about battery cameras. It listens on
 * 127.0.0.1 only. A request is "amba", a 2-byte big-endian total length, a 2-byte request
 * (101 status, 103 wake up), a 4-byte value and the camera UID. The reply is "amba", its length,
 * the request, the value, then the camera's status as a 4-byte big-endian int (the
 * DeviceWakenApi.Status* values). A sleeping camera (StatusUnexpted, 4) is online after a wake
 * request; a camera the server doesn't know is StatusOutline (5).
 *
 * Run: java com.zaldefen.ulifeplus.net.WakeServer [port] [uid=status ...]   (default port 7876)
 */
public class WakeServer {
    public static final int DEFAULT_PORT = 7876;
    private static final String MAGIC = "amba";

    private final Map<String, Integer> mStatus = new HashMap<>();
    private ServerSocket mServer;

    public synchronized void setStatus(String uid, int status) {
        mStatus.put(uid, status);
    }

    public synchronized Integer getStatus(String uid) {
        return mStatus.get(uid);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try (Socket s = mServer.accept()) {
                        s.setSoTimeout(5000);
                        serve(s.getInputStream(), s.getOutputStream());
                    } catch (IOException e) {
                        // closed, or a broken request
                    }
                }
            }
        }, "WakeServer");
        t.setDaemon(true);
        t.start();
        System.out.println("[WakeServer] listening on 127.0.0.1:" + mServer.getLocalPort());
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mServer.close();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] head = readFully(in, 12);
        if (!MAGIC.equals(new String(head, 0, 4, StandardCharsets.US_ASCII)))
            return;
        int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
        int req = ((head[6] & 0xFF) << 8) | (head[7] & 0xFF);
        String uid = new String(readFully(in, Math.max(0, len - 12)), StandardCharsets.US_ASCII);
        int status;
        synchronized (this) {
            Integer known = mStatus.get(uid);
            status = known == null ? DeviceWakenApi.StatusOutline : known;
            if (req == DeviceWakenApi.REQ_WAKE_UP && status == DeviceWakenApi.StatusUnexpted) {
                status = DeviceWakenApi.StatusOnline;
                mStatus.put(uid, status);
            }
        }
        System.out.println("[WakeServer] request " + req + " for " + uid + " -> " + status);
        byte[] reply = new byte[16];
        System.arraycopy(head, 0, reply, 0, 12);
        System.arraycopy(Packet.shortToByteArray_Big((short) reply.length), 0, reply, 4, 2);
        System.arraycopy(Packet.intToByteArray_Big(status), 0, reply, 12, 4);
        out.write(reply);
        out.flush();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0)
                throw new IOException("short request");
            off += r;
        }
        return b;
    }

    public static void main(String[] args) throws Exception {
        WakeServer server = new WakeServer();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            server.setStatus(kv[0], Integer.parseInt(kv[1]));
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Thread.currentThread().join();
    }
}
