/*
 * Lazily created singleton over a native library that loads "UlifeSocket" when the class
 * initializes. connectServer forwards its arguments to the native connect call with the connect
 * type fixed at 1.
 */
package com.obravia.ulifesocket.jni;

public class UlifeSocket {
	private static UlifeSocket sUlifeSocket;

	private UlifeSocket() {
	}

	public static UlifeSocket getInstance() {
		if (sUlifeSocket == null) {
			synchronized (UlifeSocket.class) {
				if (sUlifeSocket == null) {
					sUlifeSocket = new UlifeSocket();
				}
			}
		}
		return sUlifeSocket;
	}

	public String connectServer(String UID, String userName, int timeout, String address, int[] serverState) {
		int connectType = 1;
		return NativeUlifeConnect(UID, userName, timeout, address, serverState, connectType);
	}

	public native String NativeUlifeConnect(String UID, String userName, int timeout, String address, int[] serverState,
			int connectType);

	static {
		// Runs once at class initialization; if the library cannot be found, this throws
		// UnsatisfiedLinkError.
		System.loadLibrary("UlifeSocket");
	}
}
