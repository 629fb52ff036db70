/*
 * Part of the stand-in for the TUTK SDK (outside code that can't be had): the loopback wire that
 * carries one P2P session between IOTCAPIs/AVAPIs in the app and a stand-in camera
 * (com.tutk.IOTC.camera.CameraServer). One TCP connection to 127.0.0.1 is one session; every
 * message is {int kind, int channel, int value, bytes head, bytes data}.
 */
package com.tutk.IOTC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class Link {
    /** app -> camera: data = UID; camera -> app: value 0, or -19 when the UID is not a camera. */
    public static final int HELLO = 1;
    /** app -> camera: AV client start on a channel, data = "user\0password"; reply value = result. */
    public static final int AV_START = 2;
    public static final int AV_STOP = 3;
    /** IO control either way, value = IO type. */
    public static final int IOCTRL = 4;
    /** camera -> app: a video frame or a file packet, value = frame number, head = frame info. */
    public static final int FRAME = 5;
    /** audio frame either way, value = frame number, head = frame info. */
    public static final int AUDIO = 6;
    /** app -> camera: the app serves AV on a channel (talk, ring upload); SERV_STOP ends it. */
    public static final int SERV_START = 7;
    public static final int SERV_STOP = 8;

    /** The port setting shared by both ends. */
    public static int port() {
        return Integer.getInteger("tutk.camera.port", 32190);
    }

    public static class Message {
        public int kind, channel, value;
        public byte[] head, data;
    }

    private final Socket mSocket;
    private final DataInputStream mIn;
    private final DataOutputStream mOut;

    public Link(Socket socket) throws IOException {
        mSocket = socket;
        mSocket.setTcpNoDelay(true);
        mIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        mOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public synchronized void send(int kind, int channel, int value, byte[] head, byte[] data) throws IOException {
        mOut.writeInt(kind);
        mOut.writeInt(channel);
        mOut.writeInt(value);
        writeBytes(head);
        writeBytes(data);
        mOut.flush();
    }

    private void writeBytes(byte[] b) throws IOException {
        mOut.writeInt(b == null ? 0 : b.length);
        if (b != null) mOut.write(b);
    }

    private byte[] readBytes() throws IOException {
        byte[] b = new byte[mIn.readInt()];
        mIn.readFully(b);
        return b;
    }

    /** Blocks for the next message; throws when the session is closed. */
    public Message receive() throws IOException {
        Message m = new Message();
        m.kind = mIn.readInt();
        m.channel = mIn.readInt();
        m.value = mIn.readInt();
        m.head = readBytes();
        m.data = readBytes();
        return m;
    }

    public void close() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
