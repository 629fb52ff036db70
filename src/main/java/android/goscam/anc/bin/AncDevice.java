package android.goscam.anc.bin;

import android.text.TextUtils;

/**
 * A device of the user's iRouter device list (reply 9999003, "iRouterList").
 */
public class AncDevice {
    private final String devId;
    private final String devName;
    private final String devUsr;
    private final String devPasswd;
    private final int rights;

    public AncDevice(String p2pIp, String devId, String devName, String devUsr, String devPasswd, int service, int enable, int rights) {
        this.devId = devId;
        this.devName = devName;
        this.devUsr = devUsr;
        this.devPasswd = devPasswd;
        this.rights = rights;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevName() {
        return devName;
    }

    public String getDevUsr() {
        return devUsr;
    }

    public String getDevPasswd() {
        return devPasswd;
    }

    /** Rights 0 is the owner, as userRight 0 is on the device server. */
    public boolean isDevOwner() {
        return rights == 0;
    }

    /** One entry per device id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AncDevice && TextUtils.equals(devId, ((AncDevice) o).devId);
    }

    @Override
    public int hashCode() {
        return devId == null ? 0 : devId.hashCode();
    }
}
