/*
 * Stand-in for the callback of the maker's native LAN discovery library ("zaldefen-lanscan"):
 * called once for each reply of a camera found on the network.
 */
package android.goscam.net;

public interface LanScanCallback {
    void onLanScanCallback(String uid, String devTypeInfo, long srcAddr);
}
