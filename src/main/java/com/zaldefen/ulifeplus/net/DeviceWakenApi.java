/*
 * Sends a binary request to a wake service over a fresh TCP socket and reads the reply. Each
 * packet is the magic "amba", a big-endian 2-byte total length, a 2-byte request code, a 4-byte
 * int 100 and the uid bytes. reqDevStatus reads a status int from the reply, or returns -1 if the
 * exchange fails. wakeDev sends the same layout with another code and ignores the reply. mSocket
 * is replaced on every call.
 */
package com.zaldefen.ulifeplus.net;

import com.tutk.IOTC.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DeviceWakenApi {

	public static final int REQ_STATUS = 101;
	public static final int REQ_WAKE_UP = 103;

	public static final int DEVICE_CAN_WAKE = 1;
	public static final int DEVICE_CAN_NOT_WAKE = 2;

	private static final int PORT = 7876;
	private static final String MAGIC = "amba";
	private static final String IP_ADDRESS = "203.0.113.10";

	public static final int StatusNon = 0;
	public static final int StatusOnline = 1;
	public static final int StatusWakeing = 2;
	public static final int StatusUnexpting = 3;
	public static final int StatusUnexpted = 4;
	public static final int StatusOutline = 5;
	public static final int StatusTimeout = 6;
	public static final int StatusMsgErr = 7;
	public static final int StatusSysErr = 8;

	private static final int TIME_OUT_TIME = 5000;

	private Socket mSocket;

	public int reqDevStatus(String uid) {
		// A 20-character uid gives 4 + 2 + 2 + 4 + 20 = 32 bytes. The size counts chars but the
		// copy below uses encoded bytes, so each uid character must encode to one byte.
		int len = MAGIC.length() + 2 + 2 + 4 + uid.length();
		byte[] pkg = new byte[len];
		int pos = 0;

		System.arraycopy(MAGIC.getBytes(), 0, pkg, pos, MAGIC.length());
		pos += MAGIC.length();
		System.arraycopy(Packet.shortToByteArray_Big((short) pkg.length), 0, pkg, pos, 2);
		pos += 2;
		System.arraycopy(Packet.shortToByteArray_Big((short) REQ_STATUS), 0, pkg, pos, 2);
		pos += 2;
		System.arraycopy(Packet.intToByteArray_Big(100), 0, pkg, pos, 4);
		pos += 4;
		System.arraycopy(uid.getBytes(), 0, pkg, pos, uid.getBytes().length);

		byte[] ret = connectService(pkg);

		if (ret == null)
			return -1;

		// The status is the big-endian int at bytes 12 to 15, right after the 12-byte header, and
		// the read loop waits until those bytes have arrived.
		return Packet.byteArrayToInt_Big(ret, MAGIC.length() + 2 + 2 + 4);
	}

	public void wakeDev(String uid) {
		int len = MAGIC.length() + 2 + 2 + 4 + uid.length();
		byte[] pkg = new byte[len];
		int pos = 0;

		System.arraycopy(MAGIC.getBytes(), 0, pkg, pos, MAGIC.length());
		pos += MAGIC.length();
		System.arraycopy(Packet.shortToByteArray_Big((short) pkg.length), 0, pkg, pos, 2);
		pos += 2;
		System.arraycopy(Packet.shortToByteArray_Big((short) REQ_WAKE_UP), 0, pkg, pos, 2);
		pos += 2;
		System.arraycopy(Packet.intToByteArray_Big(100), 0, pkg, pos, 4);
		pos += 4;
		System.arraycopy(uid.getBytes(), 0, pkg, pos, uid.getBytes().length);

		connectService(pkg);
	}


	private byte[] connectService(byte[] pkg) {
		mSocket = new Socket();
		byte[] buffer = null;

		try {
			// The socket was just created, so it is never connected yet and this branch always
			// runs.
			if(!mSocket.isConnected()) {
				// The settings ulifeplus.wake.ip and ulifeplus.wake.port, if given, point it elsewhere.
				InetSocketAddress addr = new InetSocketAddress(System.getProperty("ulifeplus.wake.ip", IP_ADDRESS),
						Integer.getInteger("ulifeplus.wake.port", PORT));
				mSocket.connect(addr, TIME_OUT_TIME);
			}
			OutputStream out = mSocket.getOutputStream();
			InputStream input = mSocket.getInputStream();
			out.write(pkg);
			out.flush();
			
			// Room for the 12-byte header plus a 4-byte status; an empty uid gives exactly 16
			// bytes, the minimum the loop below needs.
			buffer = new byte[4 + pkg.length];
			// Reads on until the reply code is in, as it may come in several segments.
			int total = 0;
			// 4 + 2 + 2 + 4 + 4 = 16 bytes: the header plus the reply code. An early end of stream
			// raises an IOException, which turns into a null result.
			while (total < MAGIC.length() + 2 + 2 + 4 + 4) {
				int n = input.read(buffer, total, buffer.length - total);
				if (n < 0)
					throw new IOException("Incomplete reply");
				total += n;
			}
			
			// Closing a socket's stream also closes the socket itself.
			out.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Each failure closes the socket and returns null, which reqDevStatus turns into -1.
			try {
				mSocket.close();
			} catch (IOException ignored) {
			}
			return null;
		}
		
		return buffer;
	}

}
