/*
 * Stand-in for the IP cameras the app links to over TUTK P2P (devices that can't be had): every
 * camera whose UID is listed answers on 127.0.0.1 at the port of the setting "tutk.camera.port"
 * (see com.tutk.IOTC.Link); any other UID stays offline. Each camera keeps its settings in memory
 * and answers the app's IO-control requests with the replies com.tutk.IOTC.AVIOCTRLDEFs parses,
 * streams H.264 video made by jcodec's encoder (frames numbered, the requested quality in the
 * header) and AAC audio frames, takes talk audio and file uploads, lists and serves its
 * recordings, and sends a motion alarm (964) when asked.
 *
 * Run: java com.tutk.IOTC.camera.CameraServer [port] UID...   (UIDs also from "tutk.camera.uids")
 */
package com.tutk.IOTC.camera;

import com.tutk.IOTC.AVIOCTRLDEFs.Msg;
import com.tutk.IOTC.Link;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraServer {

    private final Map<String, Camera> mCameras = new ConcurrentHashMap<>();
    private ServerSocket mServer;

    public CameraServer(String... uids) {
        for (String uid : uids) {
            if (uid != null && !uid.trim().isEmpty()) {
                mCameras.put(key(uid), new Camera(uid.trim()));
            }
        }
    }

    static String key(String uid) {
        return uid.trim().toUpperCase(Locale.ENGLISH);
    }

    public Camera getCamera(String uid) {
        return mCameras.get(key(uid));
    }

    /** Listens on 127.0.0.1:port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket s = mServer.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "camera-session").start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "camera-server");
        t.setDaemon(true);
        t.start();
        return mServer.getLocalPort();
    }

    public void stop() {
        try {
            if (mServer != null) mServer.close();
        } catch (IOException ignored) {
        }
        for (Camera c : mCameras.values()) c.closeAll();
    }

    private void serve(Socket socket) {
        Link link;
        try {
            link = new Link(socket);
            Link.Message hello = link.receive();
            Camera camera = hello.kind == Link.HELLO
                    ? mCameras.get(key(new String(hello.data, StandardCharsets.UTF_8))) : null;
            link.send(Link.HELLO, 0, camera != null ? 0 : -19, null, null);
            if (camera == null) {
                link.close();
                return;
            }
            new Connection(camera, link).run();
        } catch (IOException e) {
            // the app closed the session
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Link.port();
        List<String> uids = new ArrayList<>();
        for (String a : args) {
            if (a.matches("\\d{1,5}")) port = Integer.parseInt(a);
            else uids.add(a);
        }
        uids.addAll(Arrays.asList(System.getProperty("tutk.camera.uids", "").split(",")));
        CameraServer server = new CameraServer(uids.toArray(new String[0]));
        System.out.println("cameras " + server.mCameras.keySet() + " on 127.0.0.1:" + server.start(port));
    }

    /** Writes a reply message of the layouts in AVIOCTRLDEFs. */
    static byte[] reply(int size, Object... values) {
        Msg m = new Msg(size);
        for (Object v : values) {
            if (v instanceof Integer) m.buf.putInt((Integer) v);
            else if (v instanceof Byte) m.buf.put((Byte) v);
            else if (v instanceof Double) m.buf.putDouble((Double) v);
            else if (v instanceof byte[]) m.buf.put((byte[]) v);
        }
        return m.bytes();
    }

    static byte[] str(String s, int size) {
        return new Msg(size).putStr(s, size).bytes();
    }
}
