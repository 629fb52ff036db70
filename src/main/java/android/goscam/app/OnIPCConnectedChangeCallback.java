package android.goscam.app;

/**
 * Told by AppImpl's connectivity receiver when the phone's network comes back (with the network
 * type) or goes away.
 */
public interface OnIPCConnectedChangeCallback {

    void doIPCReconnect(int netType);

    void doIPCDisconnect();
}
