/*
 * Stand-in for the IP cameras the app links to over TUTK P2P (devices that can't be had): every
 * camera whose UID is listed (or added later) answers on 127.0.0.1 at the port of the setting "tutk.camera.port"
 * (see com.tutk.IOTC.Link); any other UID stays offline. Each camera keeps its settings in memory
 * and answers the app's IO-control requests with the replies com.tutk.IOTC.AVIOCTRLDEFs parses,
 * streams H.264 video made by jcodec's encoder (frames numbered, the requested quality in the
 * header) and AAC audio frames, takes talk audio and file uploads, lists and serves its
 * recordings, and sends a motion alarm (964) when asked, with the address of its alarm picture (the
 * JPEG of what it streams at that moment), which it serves over HTTP on 127.0.0.1 at the port of
 * "tutk.camera.picture.port" (default 32191; 0 picks a free one). A camera reports the abilities
 * named after its UID ("UID=pir+manual+battery+temperature"); with none it has no PIR, manual
 * video, battery or temperature sensor. On 127.0.0.1 it also answers the LanScan
 * probe ("zaldefen.lanscan.port") with "<uid>\nIPC" for each camera on the network, and takes the smart-config
 * text ("zaldefen.smartconfig.port", "W#uid#ssid#password") as the Wi-Fi its camera joins.
 *
 * Run: java com.tutk.IOTC.camera.CameraServer [port] UID[=abilities]...   (also from "tutk.camera.uids")
 */
package com.tutk.IOTC.camera;

import com.tutk.IOTC.AVIOCTRLDEFs.Msg;
import com.tutk.IOTC.Link;

import android.goscam.qrcode.QRCodec;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
    private DatagramSocket mLanScan, mSmartConfig;
    private HttpServer mPictures;

    public CameraServer(String... uids) {
        for (String uid : uids) {
            if (uid != null && !uid.trim().isEmpty()) add(uid);
        }
    }

    static String key(String uid) {
        return uid.trim().toUpperCase(Locale.ENGLISH);
    }

    public Camera getCamera(String uid) {
        return mCameras.get(key(uid));
    }

    /** A camera with this UID ("UID=abilities") comes online: from now on it answers. */
    public Camera add(String uid) {
        String[] u = uid.trim().split("=", 2);
        Camera c = mCameras.computeIfAbsent(key(u[0]), k -> new Camera(u[0], u.length > 1 ? u[1] : ""));
        if (mPictures != null) servePictures(c);
        return c;
    }

    private void servePictures(Camera c) {
        c.pictureUrl = "http://127.0.0.1:" + mPictures.getAddress().getPort() + "/" + c.uid + "/";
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
        mLanScan = listen(Integer.getInteger("zaldefen.lanscan.port", 32108));
        mSmartConfig = listen(Integer.getInteger("zaldefen.smartconfig.port", 32109));
        mPictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("tutk.camera.picture.port", 32191)), 0);
        mPictures.createContext("/", x -> {
            String[] path = x.getRequestURI().getPath().split("/"); // "", uid, name
            Camera c = path.length == 3 ? getCamera(path[1]) : null;
            byte[] jpeg = c != null ? c.alarmPictures.get(path[2]) : null;
            x.getResponseHeaders().set("Content-Type", "image/jpeg");
            x.sendResponseHeaders(jpeg != null ? 200 : 404, jpeg != null ? jpeg.length : -1);
            if (jpeg != null) x.getResponseBody().write(jpeg);
            x.close();
        });
        mPictures.start();
        for (Camera c : mCameras.values()) servePictures(c);
        return mServer.getLocalPort();
    }

    /** Answers datagrams on 127.0.0.1:port; a port in use leaves that service out. */
    private DatagramSocket listen(int port) {
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return null;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        datagram(socket, p, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "camera-udp");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    private void datagram(DatagramSocket socket, DatagramPacket from, String text) throws IOException {
        if (socket == mLanScan && "LANSCAN".equals(text)) {
            for (Camera c : mCameras.values()) {
                if (!c.onNetwork) continue;
                byte[] reply = (c.uid + "\nIPC").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, from.getSocketAddress()));
            }
        } else if (socket == mSmartConfig) {
            QRCodec code = QRCodec.newRecognizedQRC(text);
            Camera c = code != null && code.szDevID != null ? getCamera(code.szDevID) : null;
            if (c != null) {
                c.joinWifi(text);
            }
        }
    }

    public void stop() {
        try {
            if (mServer != null) mServer.close();
        } catch (IOException ignored) {
        }
        if (mLanScan != null) mLanScan.close();
        if (mSmartConfig != null) mSmartConfig.close();
        if (mPictures != null) mPictures.stop(0);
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

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Link.port();
        List<String> uids = new ArrayList<>();
        for (String a : args) {
            if (a.matches("\\d{1,5}")) port = Integer.parseInt(a);
            else uids.add(a);
        }
        uids.addAll(Arrays.asList(System.getProperty("tutk.camera.uids", "").split(",")));
        CameraServer server = new CameraServer(uids.toArray(new String[0]));
        System.out.println("cameras " + server.mCameras.keySet() + " on 127.0.0.1:" + server.start(port));
        Thread.currentThread().join();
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
