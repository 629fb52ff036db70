/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.IOTCAPIs (outside code that can't be had): IOTC
 * sessions. A session is a loopback TCP connection to the stand-in cameras
 * (com.tutk.IOTC.camera.CameraServer) at 127.0.0.1 and the port of the setting "tutk.camera.port";
 * the camera that answers for the UID takes it. A UID no camera answers for, or no camera server
 * at all, gives -19 (device not found).
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
    public static String version = "IOTC stand-in 1.0";

    static final int IOTC_ER_INVALID_SID = -14;
    static final int IOTC_ER_DEVICE_NOT_FOUND = -19;

    private static final AtomicInteger sNextSid = new AtomicInteger(0);
    static final Map<Integer, Session> sSessions = new ConcurrentHashMap<>();

    public static boolean init() {
        return true;
    }

    public static int IOTC_Get_SessionID() {
        return sNextSid.getAndIncrement();
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Link.port()), 3000);
            Session session = new Session(new Link(socket));
            session.link.send(Link.HELLO, 0, 0, null, uid.getBytes(StandardCharsets.UTF_8));
            Link.Message reply = session.link.receive();
            if (reply.kind != Link.HELLO || reply.value != 0) {
                session.link.close();
                return IOTC_ER_DEVICE_NOT_FOUND;
            }
            sSessions.put(sid, session);
            session.start();
            return sid;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return IOTC_ER_DEVICE_NOT_FOUND;
        }
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        Session session = sSessions.get(sid);
        if (session == null || session.closed) {
            return IOTC_ER_INVALID_SID;
        }
        byte[] ip = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
        info.RemotePort = (short) Link.port();
        info.Mode = 2;
        info.NatType = 0;
        info.IOTCVersion = 0x01000000;
        return 0;
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        return sSessions.containsKey(sid) ? 0 : IOTC_ER_INVALID_SID;
    }

    public static int IOTC_Session_Close(int sid) {
        Session session = sSessions.remove(sid);
        if (session != null) {
            session.close();
        }
        return 0;
    }

    public static int IOTC_Session_Get_Free_Channel(int sid) {
        Session session = sSessions.get(sid);
        return session == null || session.closed ? IOTC_ER_INVALID_SID : session.freeChannel();
    }

    public static int IOTC_Session_Channel_OFF(int sid, int channel) {
        return sSessions.containsKey(sid) ? 0 : IOTC_ER_INVALID_SID;
    }
}
