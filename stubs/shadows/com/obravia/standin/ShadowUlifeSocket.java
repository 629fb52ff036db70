package com.obravia.standin;

import com.obravia.ulifesocket.jni.UlifeSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric shadow standing in for the native library "UlifeSocket". NativeUlifeConnect sends
 * the JSON body (the "address" argument) over TCP to host "UID" and port "userName", as
 * UlifeplusApi passes them, closes its sending side, and returns the whole reply as the reply
 * body. The timeout is in seconds. A failed exchange returns null ("Connect Failed" for the app).
 * The account server it talks to is AccountServer (stubs/java).
 */
@Implements(UlifeSocket.class)
public class ShadowUlifeSocket {

    @Implementation
    protected String NativeUlifeConnect(String UID, String userName, int timeout, String address, int[] serverState,
            int connectType) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(UID, Integer.parseInt(userName)), timeout * 1000);
            socket.setSoTimeout(timeout * 1000);
            OutputStream out = socket.getOutputStream();
            out.write(address.getBytes(StandardCharsets.UTF_8));
            out.flush();
            socket.shutdownOutput();
            byte[] reply = socket.getInputStream().readAllBytes();
            if (serverState != null && serverState.length > 0)
                serverState[0] = reply.length;
            return new String(reply, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
