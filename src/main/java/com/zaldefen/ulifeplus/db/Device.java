/*
 * Holds one camera device bound to an account: its UID, owner account, nickname, stream login,
 * ownership flag, connection flags and push setting. It is built either from raw values, where the
 * shorter constructors fill in a default stream login and mark the device as owned, or from an
 * AncDevice or UlifeplusDevice record. compareTo lets device lists be sorted with recognised UIDs
 * first, then connected devices, then by normalised UID and nickname.
 */
package com.zaldefen.ulifeplus.db;

import android.goscam.anc.bin.AncDevice;
import android.goscam.utils.StringUtils;

import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;

/**
 * 账号下设备信息
 */
public class Device implements Comparable<Device> {
	public int connState;//当前连接状态
	public boolean isConnnected;//当前是否已连接
	public String uid;//设备UID
	public String user;//所属用户账号
	public String name;//设备昵称

    private String streamUsr;//播放设备的用户名（默认为admin）
    private String streamPwd; //播放设备的密码（默认为goscam123）

	/** 是否为拥有者 */
	private boolean isOwner;

	public boolean canWakeUp;//是否能唤醒
    public String info;
	public boolean pushEnable;//该设备是否允许接收推送消息

	/**
	 * Delegates with a null user, so the chained constructor then supplies the default stream
	 * login and sets owner to true.
	 */
	public Device(String uid, String devername) {
		this(uid, devername, null);
	}

    public Device(String uid, String devername, String user) {
        this(uid, devername, user, "admin", "zaldefen123", true);
    }

    /**
     * Every device starts disconnected, with connState set to the constant 32771. The
     * seven-argument constructor repeats this setup and also sets pushEnable, which otherwise
     * stays false.
     */
    public Device(String uid, String devername, String user, String streamName, String streamPwd, boolean isOwner) {
        this.user = user;
        this.uid = uid;
        this.name = devername;
        streamUsr = streamName;
        this.streamPwd = streamPwd;
        this.isConnnected = false;
        this.connState = 32771;
        this.isOwner = isOwner;
    }

    public Device(String uid, String devername, String user, String streamName, String streamPwd, boolean isOwner, boolean pushEnable) {
        this.user = user;
        this.uid = uid;
        this.name = devername;
        streamUsr = streamName;
        this.streamPwd = streamPwd;
        this.isConnnected = false;
        this.connState = 32771;
        this.isOwner = isOwner;
        this.pushEnable = pushEnable;
    }

	public Device(String user, AncDevice dev) {
		// The UID is the last 20 characters of the AncDevice id, so a 28-character id keeps
		// characters 8 to 27. An id shorter than 20 characters makes substring throw
		// StringIndexOutOfBoundsException.
		this(dev.getDevId().substring(dev.getDevId().length() - 20, dev.getDevId().length()), dev.getDevName(), user, dev
				.getDevUsr(), dev.getDevPasswd(), dev.isDevOwner());
	}

	public Device(String user, UlifeplusDevice dev) {
        // A user right of 0 is taken as ownership, and any other value marks the device as not
        // owned.
        this(dev.getDevId(), dev.getDevName(), user, dev.getStreamName(), dev.getStreamPwd(), dev.getUserRight() == 0);
	}

	@Override
	public String toString() {
		String buf = getClass().getSimpleName();
		buf += ": uid=" + uid;
		buf += ", user=" + user;
		buf += ", name=" + name;
        buf += ", streamUsr=" + streamUsr;
        buf += ", streamPwd=" + streamPwd;
		buf += ", isOwner=" + "" + isOwner;
		return buf;
	}

	/** 
	 * 按连接状态、UID、昵称排序
	 */
	@Override
	public int compareTo(Device another) {
		// A null argument sorts after this device.
		if (another == null)
			return 1;
		
		// Both UIDs are normalised through StringUtils.genTutkUid. A device whose UID maps to null
		// sorts after any device whose UID maps to a value.
		String tutkUid = StringUtils.genTutkUid(this.uid);
		String anotherTutkUid = StringUtils.genTutkUid(another.uid);

		if (tutkUid == null && anotherTutkUid != null) {
			return 1;
		} else if (tutkUid != null && anotherTutkUid == null) {
			return -1;
		}

		//比较连接状态，再比较UID
		if (this.isConnnected && !another.isConnnected) {
			return -1;
		} else if (another.isConnnected && !this.isConnnected) {
			return 1;
		} else {
			// By this point both normalised UIDs are null or both are non-null, so equals only
			// runs on a non-null value. Equal UIDs fall back to nicknames, with a null name
			// ordered before a non-null one.
			if ((tutkUid == null && anotherTutkUid == null) || tutkUid.equals(anotherTutkUid)) {
				if(this.name == null && another.name == null)
					return 0;
				else if (this.name != null && another.name == null)
					return 1;
				else if(this.name == null && another.name != null)
					return -1;
				else
					return this.name.compareTo(another.name);
			} else {
				return tutkUid.compareTo(anotherTutkUid);
			}
		}
	}

	/**
	 * 是否为超级用户
	 */
	public boolean isOwner() {
		return this.isOwner;
	}

	/**
	 * Setters return this so calls can be chained, e.g. new Device(uid, name).setOwner(false).
	 */
	public Device setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return name;
	}

    public String getStreamUsr() {
        return streamUsr;
    }

    public Device setStreamUsr(String streamUsr) {
        this.streamUsr = streamUsr;
        return this;
    }

    public String getStreamPwd() {
        return streamPwd;
    }

    public Device setStreamPwd(String streamPwd) {
        this.streamPwd = streamPwd;
        return this;
    }

    public Device setOwner(boolean owner) {
		isOwner = owner;
		return this;
	}
}
