/*
 * Holds the state shared by the device setup dialogs: user, device identity, Wi-Fi network
 * details, password and which install page is active. onActivityCreated fills these fields in
 * priority order, first from saved state, then from the fragment arguments, then from defaults and
 * the phone's current Wi-Fi connection, and onSaveInstanceState writes them back under the same
 * keys. Subclasses hand the state to the next dialog through getArgsSetup or one of the getArgsAnd
 * helpers, which first change a field and then return the bundle, so each step sees what earlier
 * steps collected.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.zaldefen.dbg.dbg;
import android.goscam.utils.WifiAdmin;
import android.goscam.utils.WifiUtils;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

/**
 * 安装设备dialog基类。
 */
public abstract class SetupDialogBase<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener {
	protected static final boolean TESTING_UID = false;
	private static final boolean INPUT_TESTING_VALS = false;

	protected static final int PAGE_NORMAL_INSTALL = 1;
	protected static final int PAGE_LAN_INSTALL =2;
	protected static final int PAGE_QUICK_INSTALL = 3;
	protected static final int PAGE_AMBARLLELLA_INSTALL = 4;
	protected static final int PAGE_ZLINK_INSTALL = 5;

	protected String mUser = null;
	protected String mDevName = null;
	protected String mP2PUid = null;
	protected String mSSID = null;
	protected String mBSSID = null;
	protected String mPhoneMac = null;
	protected String mPassword = null;
	/**
	 * -1 marks the address as not yet known; onActivityCreated only reads it from the arguments
	 * while it still holds this value.
	 */
	protected int mLocalIp = -1;

	protected int mIntentFromPage = PAGE_NORMAL_INSTALL;// 从外部intent得到的page:程序从外部跳过来在哪一面开始
	protected int mPage = PAGE_NORMAL_INSTALL;// 内部进入dialog改变的page
	protected int mSmartCfgModule;
	protected boolean mHasEthernetSlot;
	protected boolean mHasSmartConfig;
	protected boolean mForSetupWifiPurpose = false;

	/**  当前界面的标题id */
	@StringRes
	protected int getTitleResource() {
		// PAGE_ZLINK_INSTALL and any unknown page fall to the default case, so for example mPage 5
		// gives the add_device title; the quick page maps to intent2 and the LAN page to intent3.
		switch (mPage) {
		case PAGE_NORMAL_INSTALL:
			return R.string.setup01_intent1;
		case PAGE_LAN_INSTALL:
			return R.string.setup01_intent3;
		case PAGE_QUICK_INSTALL:
			return R.string.setup01_intent2;
		case PAGE_AMBARLLELLA_INSTALL:
			return R.string.setup01_intent4;
		default:
			return R.string.add_device;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state is read first so that values kept across recreation win over the arguments
		// for the string fields below.
		boolean recover = savedInstanceState != null;
		if (recover) {// 优先恢复实例数据
			mIntentFromPage = savedInstanceState.getInt("extra_page", PAGE_NORMAL_INSTALL);
			mSmartCfgModule = savedInstanceState.getInt("extra_smartcfg_module", 0);
			mUser = savedInstanceState.getString("extra_user");
			mP2PUid = savedInstanceState.getString("extra_p2p_uid");
			mDevName = savedInstanceState.getString("extra_device_name");
			mSSID = savedInstanceState.getString("extra_wifi_name");
			mBSSID = savedInstanceState.getString("extra_wifi_bssid");
			// Bundle.getInt without a default yields 0 when the key is absent.
			mLocalIp = savedInstanceState.getInt("extra_wifi_localip");
			mPhoneMac = savedInstanceState.getString("extra_mac_addr");
			mPassword = savedInstanceState.getString("extra_password");
			mHasEthernetSlot = savedInstanceState.getBoolean("extra_has_ethernetslot", false);
			mHasSmartConfig = savedInstanceState.getBoolean("extra_has_smart_cfg", false);
			mForSetupWifiPurpose = savedInstanceState.getBoolean("extra_setup_wifi_only", false);
			dbg.i(getClass().getSimpleName(), "recover:", mUser, mDevName, mP2PUid, mSSID, "mHasSmartConfig=" + mHasSmartConfig, "mHasEthernetSlot=" + mHasEthernetSlot,
					"mForSetupWifiPurpose=" + mForSetupWifiPurpose);

		}
		if (getArguments() != null) {// 实例数据中没有的，则从界面intent中获取
			// Unlike the string fields, page and smart-config module are always taken from the
			// arguments when they exist, even after a restore.
			mIntentFromPage = getArguments().getInt("extra_page", PAGE_NORMAL_INSTALL);
			mSmartCfgModule = getArguments().getInt("extra_smartcfg_module", 0);

			if (TextUtils.isEmpty(mUser))
				mUser = getArguments().getString("extra_user");
			if (TextUtils.isEmpty(mP2PUid))
				mP2PUid = getArguments().getString("extra_p2p_uid");
			if (TextUtils.isEmpty(mDevName))
				mDevName = getArguments().getString("extra_device_name");
			if (TextUtils.isEmpty(mSSID))
				mSSID = getArguments().getString("extra_wifi_name");
			if (TextUtils.isEmpty(mPassword))
				mPassword = getArguments().getString("extra_password");
			if (TextUtils.isEmpty(mBSSID)) {
				mBSSID = getArguments().getString("extra_wifi_bssid");
			}

			if (mLocalIp == -1) {
				mLocalIp = getArguments().getInt("extra_wifi_localip");
			}
			if (TextUtils.isEmpty(mPhoneMac)) {
				mPhoneMac = getArguments().getString("extra_mac_addr");
			}
			// The three flags come from the arguments only on a fresh start; after a restore the
			// saved values stand.
			if (!recover) {
				mHasEthernetSlot = getArguments().getBoolean("extra_has_ethernetslot", false);
				mHasSmartConfig = getArguments().getBoolean("extra_has_smart_cfg", false);
				mForSetupWifiPurpose = getArguments().getBoolean("extra_setup_wifi_only", false);
			}
			dbg.i(getClass().getSimpleName(), "args:", mUser, mDevName, mP2PUid, mSSID, "mHasSmartConfig=" + mHasSmartConfig, "mHasEthernetSlot=" + mHasEthernetSlot, "mForSetupWifiPurpose="
					+ mForSetupWifiPurpose);
		}
		// The page saved under extra_page is read back into mIntentFromPage, so a restored or
		// passed-in page becomes the active page here.
		mPage = mIntentFromPage;
		if (mSmartCfgModule < 0)
			mSmartCfgModule = 0;
		if (TextUtils.isEmpty(mUser)) {
			mUser = "zaldefen";
		}
		if (TextUtils.isEmpty(mDevName)) {
			mDevName = getString(R.string.def_device_name);
		}
		// With no SSID from state or arguments, the phone's current Wi-Fi connection supplies it,
		// with surrounding double quotes stripped, and also replaces BSSID, local IP and MAC
		// address together so they describe the same network.
		if (TextUtils.isEmpty(mSSID)) {
			WifiAdmin wifiAdmin = new WifiAdmin(getContext());
			if (wifiAdmin.getWifiInfo() != null) {
				mSSID = wifiAdmin.getWifiInfo().getSSID();
				mSSID = WifiUtils.removeDoubleQuotes(mSSID);
				mBSSID = wifiAdmin.getBSSID();
				mLocalIp = wifiAdmin.getIPAddress();
				mPhoneMac = wifiAdmin.getMacAddress();
				wifiAdmin.getMacAddress();
			}
		}
		// An empty string instead of null lets later code use the password without null checks.
		if (mPassword == null) {
			mPassword = "";
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("extra_page", mPage);
		outState.putInt("extra_smartcfg_module", mSmartCfgModule);

		outState.putString("extra_user", mUser);
		outState.putString("extra_p2p_uid", mP2PUid);
		outState.putString("extra_device_name", mDevName);
		outState.putString("extra_wifi_name", mSSID);
		outState.putString("extra_wifi_bssid", mBSSID);
		outState.putInt("extra_wifi_localip", mLocalIp);
		outState.putString("extra_password", mPassword);
		outState.putString("extra_mac_addr", mPhoneMac);
		outState.putBoolean("extra_has_ethernetslot", mHasEthernetSlot);
		outState.putBoolean("extra_has_smart_cfg", mHasSmartConfig);
		outState.putBoolean("extra_setup_wifi_only", mForSetupWifiPurpose);

		super.onSaveInstanceState(outState);
	}

	public Bundle getArgsSetup() {
		// When arguments exist this writes into this dialog's own argument bundle, so they also
		// reflect the updated fields; otherwise a fresh bundle is returned.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("extra_page", mPage);
		args.putInt("extra_smartcfg_module", mSmartCfgModule);

		args.putString("extra_user", mUser);
		args.putString("extra_p2p_uid", mP2PUid);
		args.putString("extra_device_name", mDevName);
		args.putString("extra_wifi_name", mSSID);
		args.putString("extra_wifi_bssid", mBSSID);
		args.putInt("extra_wifi_localip", mLocalIp);
		args.putString("extra_mac_addr", mPhoneMac);
		args.putString("extra_password", mPassword);

		args.putBoolean("extra_has_smart_cfg", mHasSmartConfig);
		args.putBoolean("extra_has_ethernetslot", mHasEthernetSlot);
		return args;
	}

	/**
	 * The field stays changed, so a later onSaveInstanceState or getArgsSetup call also carries
	 * the new page.
	 */
	public Bundle getArgsAndUpdatePage(int page) {
		mPage = page;
		return getArgsSetup();
	}

	public Bundle getArgumentsAndUpdateDevInfo(String uid, String devname) {
		mP2PUid = uid;
		mDevName = devname;
		return getArgsSetup();
	}

	public Bundle getArgsAndUpdateWifiInfo(String ssid, String pwd) {
		mSSID = ssid;
		mPassword = pwd;
		return getArgsSetup();
	}
}
