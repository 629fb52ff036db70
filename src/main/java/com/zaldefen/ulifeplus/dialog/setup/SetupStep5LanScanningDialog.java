/*
 * Waits for one camera, identified by mP2PUid, to answer a local-network scan, then registers it
 * and adds it to the user's device list. onActivityCreated takes the multicast lock and registers
 * with LanScan. Each onResume opens a 120 s scan window. Scan replies go through onLanScanCallback
 * to onSmartConnnectionMatched, which unregisters and either binds on the server through
 * callAncBind or writes straight to the database through addCameraImpl. When a window ends without
 * a match, onSmartConnnectionTimeout reopens it for the first two consecutive misses and updates
 * the button and tips popup. onPause stops the scanner and onDestroy releases the lock and the
 * scanner.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.net.LanScan;
import android.goscam.net.LanScanCallback;
import android.goscam.smartconn.SmartConfig;
import android.goscam.smartconn.SmartConnection;
import android.goscam.utils.StringUtils;
import android.goscam.utils.WifiAdmin;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.ZaldefenAlertDialog;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BindDevResp;
import com.zaldefen.ulifeplus.utils.Tools;

import java.util.List;

/**
 * 搜索局域网内摄像机，匹配到UID后绑定并添加设备
 */
public class SetupStep5LanScanningDialog<T extends ActivityBase> extends SetupDialogBase<T>
        implements View.OnClickListener, SmartConnection.SmartConnectionCallback, LanScanCallback, AncApi.IAncApiCallback {

    /**
     * Assigned in onViewCreated; setButtonState switches it between a disabled "connecting" look
     * and an enabled "failed" look.
     */
    private Button nextBtn;

    /**
     * Created in onActivityCreated and used only by the next-step click to compare the phone's
     * current SSID with mSSID and to reconnect a saved network.
     */
    private WifiAdmin mWifiAdmin;

    /**
     * Holds the latest tips popup; each new popup overwrites it, and onPause and every click
     * dismiss it.
     */
    private ZaldefenAlertDialog mTipsDlg;

    /**
     * 是否已经找到局域网摄像机
     */
    private boolean mHasMatched = false;

    /**
     * 是否发现了摄像机
     */
    private boolean mDeviceFound = false;

    /**
     * Creates the dialog, attaches the setup arguments and shows it with the class's simple name
     * as the fragment tag.
     */
    public static <T extends ActivityBase> SetupStep5LanScanningDialog<T> show(T activity, Bundle aArgs) {
        SetupStep5LanScanningDialog<T> dlg = new SetupStep5LanScanningDialog<T>();
        dlg.setArguments(aArgs);
        dlg.show(activity.getSupportFragmentManager(), SetupStep5LanScanningDialog.class.getSimpleName());
        return dlg;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup05_lanscanning;
    }

    /**
     * Routes every button to onClick and chooses the tip texts by mPage and by resource booleans.
     */
    @Override
    public void onViewCreated(View aView, Bundle aSavedInstanceState) {
        super.onViewCreated(aView, aSavedInstanceState);
        aView.findViewById(R.id.iv_setup05_lanscanning_state);

        aView.findViewById(R.id.btn_setup5_chk_lanscanning).setOnClickListener(this);

        aView.findViewById(R.id.btn_backspace).setOnClickListener(this);
        nextBtn = (Button) aView.findViewById(R.id.btn_next_step);
        nextBtn.setOnClickListener(this);
        aView.findViewById(R.id.btn_return_add_camera).setOnClickListener(this);
        aView.findViewById(R.id.btn_return_wifi_setup).setOnClickListener(this);

        TextView deviceInfoTxt = (TextView) aView.findViewById(R.id.txt_device_info);
        deviceInfoTxt.setText(R.string.setup05_intent);
        TextView tvAmbarellaTip1 = (TextView) aView.findViewById(R.id.tv_ambarella_tip1);
        TextView tvAmbarellaTip2 = (TextView) aView.findViewById(R.id.tv_ambarella_tip2);
        // For example, on the Ambarella page with is_RCA or is_netciti true, tip 1 becomes
        // setup04_fail_item1to5 and tip 2 is hidden; any mPage other than these two cases keeps
        // the layout's own texts.
        switch (mPage) {
            case PAGE_AMBARLLELLA_INSTALL: {
                if (getResources().getBoolean(R.bool.is_RCA) || getResources().getBoolean(R.bool.is_netciti)) {
                    tvAmbarellaTip1.setText(R.string.setup04_fail_item1to5);
                    tvAmbarellaTip2.setVisibility(View.GONE);
                } else {
                    tvAmbarellaTip1.setText(R.string.ambarella_setup05_fail_txt1_scan);
                    tvAmbarellaTip2.setText(R.string.ambarella_setup05_fail_txt2_scan);
                }
            }
            break;
            case PAGE_NORMAL_INSTALL: {
                tvAmbarellaTip1.setText(R.string.ambarella_setup05_fail_txt1);
                tvAmbarellaTip2.setText(R.string.ambarella_setup05_fail_txt2);
                if (getResources().getBoolean(R.bool.is_uplus_eye) || getResources().getBoolean(R.bool.is_netciti)) {
                    tvAmbarellaTip2.setVisibility(View.GONE);
                }
            }
            break;
        }

    }

    /**
     * The multicast lock is held for the dialog's lifetime so the phone can receive the scan
     * replies, and onDestroy releases it. The callback registered here is removed after a match or
     * in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tools.acquireMulticastLock(getActivity());
        mWifiAdmin = new WifiAdmin(getBaseActivity());
        LanScan.addCallback(this);
    }

    /**
     * 收到局域网ID匹配回调
     *
     * @param aSearchLanUid  摄像机返回的UID
     */
    @Override
    public void onLanScanCallback(String aSearchLanUid, String aDevTypeInfo, long aSourceAddress) {
        // A reply without a UID, or a dialog without a target UID, is ignored.
        if (aSearchLanUid == null || mP2PUid == null) {
            return;
        }
        // Containment is tested both ways, so target "ABC123" matches a reply of "XABC123Y", and a
        // reply of "C12" also matches. The flag is only ever set here; onResume clears it.
        if (aSearchLanUid.contains(mP2PUid) || mP2PUid.contains(aSearchLanUid)) { //双向包含判断
            mHasMatched = true;
        }
        // The current flag is always forwarded, and onSmartConnnectionMatched drops calls where it
        // is false.
        onSmartConnnectionMatched(aSearchLanUid, mHasMatched, aSourceAddress);
    }

    /**
     * Counts consecutive scan windows that ended without a match. A match resets it to 0, and at 3
     * onSmartConnnectionTimeout stops reopening the window.
     */
    private volatile int connectCount;

    /**
     * 匹配成功后绑定或添加到数据库
     */
    @Override
    public void onSmartConnnectionMatched(String aID, boolean aMatched, long aSecond) {
        if (!aMatched) {
            return;
        }
        mDeviceFound = true;
        connectCount = 0;
        // Unregistering first stops later replies from the same camera from starting a second bind
        // or insert.
        LanScan.removeCallback(this);
    /* 走到此处说明已找到局域网内摄像机 */
        if (getResources().getBoolean(R.bool.hasUserManager) && !AppLocal.isCyuLifeSingle()) {
            // The server bind is used when the build has a user manager and is not in cyu single
            // mode; otherwise the camera is only added to the local database.
            callAncBind();
        } else {
            addCameraImpl();
        }
    }

    /**
     * Asks the server to add mP2PUid under mDevName. Only result code 0 goes on to the local
     * insert. Codes 11 and 12 show the in-use message and close the dialog, while codes 13 and 14
     * and all others show a message and leave it open. An exception thrown while issuing the
     * request is printed and not rethrown.
     */
    private void callAncBind() {
        try {
            UlifeplusApi.getInstance().addDev(mP2PUid, true, mDevName, new RequestCallBack() {
                @Override
                public void onSuccess(Object o) {
                    if (o == null) {
                        return;
                    }
                    BindDevResp bindDevResp = (BindDevResp) o;
                    if (bindDevResp == null) {
                        return;
                    }
                    int resultCode = bindDevResp.getResultCode();
                    switch (resultCode) {
                        case 0:
                            getBaseActivity().stopLoading();
                            addCameraImpl();
                            break;
                        case 13:
                        case 14:
                            getBaseActivity().showMessage(R.string.um_device_not_found);
                            break;
                        case 11:
                        case 12:
                            getBaseActivity().showMessage(R.string.um_device_inused);
                            dismiss();
                            break;
                        default:
                            getBaseActivity().showMessage(R.string.um_device_bind_failed);
                            break;
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // A failed request shows a generic error and leaves the dialog open.
                    getBaseActivity().showMessage(R.string.msg_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The codes are copied into finals before posting to the UI thread. A null API maps to the
     * Unknown code, which handleAncBindResult ignores. A null parser maps to -101, which matches
     * no case there and so is also ignored.
     */
    @Override
    public void onAncApiCallback(AncApi.EAncApi aAncApi, CommonRespParser aParser) {
        final int mApi = aAncApi == null ? AncApi.EAncApi.Unknown.CODE : aAncApi.CODE;
        final int mRet = aParser == null ? -101 : aParser.getDataType();
        dbg.d(aAncApi, aParser);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAncBindResult(mApi, mRet);
            }
        });
    }

    /**
     * Only responses to the Bind API are handled. Codes 0 and -260 both lead to the local insert,
     * and -260 also stops the loading view after a null check on the activity. Code -102 shows a
     * timeout message and keeps the dialog open. Codes -104 and any unlisted code do nothing.
     * Codes -263, -261 and -265 show their message and close the dialog.
     */
    private void handleAncBindResult(int aApi, int aRet) {
        if (aApi != AncApi.EAncApi.Bind.CODE) {
            return;
        }
        switch (aRet) {
            case 0: {
                addCameraImpl();
            }
            break;
            case -260: {
                if (getBaseActivity() == null) return;
                getBaseActivity().stopLoading();
                addCameraImpl();
            }
            break;
            case -102: {
                getBaseActivity().showMessage(R.string.um_connect_timeout);
            }
            break;
            case -104:
                break;
            case -263: {
                getBaseActivity().showMessage(R.string.um_device_bind_failed);
                dismiss();
            }
            break;
            case -261: {
                getBaseActivity().showMessage(R.string.um_device_inused);
                dismiss();
            }
            break;
            case -265: {
                getBaseActivity().showMessage(R.string.um_device_not_found);
                dismiss();
            }
            break;
        }
    }

    /**
     * Needs a non-empty user, UID and device name. If the database already has the UID for this
     * user, it still broadcasts the list-changed action so device lists refresh, shows the exists
     * toast and closes. Otherwise it inserts the device with mUser as both the first and last
     * argument, broadcasts and closes.
     */
    private void addCameraImpl() {
        DbHelper db = getBaseActivity().getDbHelper();
        if (StringUtils.hasEmptyArgs(mUser, mP2PUid, mDevName)) {
            //用户、UID或设备名为空时不能添加设备
            toast(R.string.add_device_null);
            return;
        }
        if (db.hasUid(mUser, mP2PUid)) {
            getContext().sendBroadcast(new Intent("action_devlist_changed"));
            toast(formatString(R.string.add_device_exist, mP2PUid));
            dismiss();
            return;
        }
        db.addDevice(mUser, mP2PUid, mDevName, mUser);
        getContext().sendBroadcast(new Intent("action_devlist_changed"));
        // The toast is posted through send, and when it runs it first checks that the dialog is
        // still showing and the activity is not finishing.
        send(new Runnable() {
            @Override
            public void run() {
                if (getDialog() != null && getDialog().isShowing() && !isFinishing()) {
                    toast(formatString(R.string.add_device_exist, mP2PUid));
                }
            }
        });
        dismiss();
    }

    /**
     * Each window that ends without a match lands here. Traced: the first miss makes the count 1
     * and the second makes it 2, and both reopen the scan. The third makes it 3, so isReSet is
     * true, no new window starts and the toast uses setup04_toast_setwifi_fail instead of the
     * timeout text. The count survives onResume and only a match resets it.
     */
    @Override
    public void onSmartConnnectionTimeout(String aID) {
        mDeviceFound = false;
        connectCount++;
        final boolean isReSet = connectCount >= 3;
        if (!isReSet) {
            //重新开始局域网搜索
            startScanWindow();
        }
        // The button, toast and popup updates run through send. Only the mHasEthernetSlot branch
        // re-enables the button and shows a toast, and both branches show the voox popup when
        // is_voox is set.
        send(new Runnable() {
            @Override
            public void run() {
                if (mHasEthernetSlot) {
                    setButtonState(true);
                    toast(formatString((isReSet ? R.string.setup04_toast_setwifi_fail : R.string.setup04_toast_setwifi_timeout)));
                    if (getResources().getBoolean(R.bool.is_voox)) {
                        mTipsDlg = new ZaldefenAlertDialog(getContext(), R.layout.dialog_setup05_ambarella_fail, new ZaldefenAlertDialog.ZaldefenAlertDialogCallback() {
                            @Override
                            public void onZaldefenAlertDialogViewCreate(ZaldefenAlertDialog aDialog, View aView) {
                                aView.findViewById(R.id.btn_ambarella_tosetup_wifi).setOnClickListener(SetupStep5LanScanningDialog.this);
                                aView.findViewById(R.id.btn_ambarella_return_addcamrea).setOnClickListener(SetupStep5LanScanningDialog.this);
                                if (getResources().getBoolean(R.bool.is_uplus_eye)) {
                                    aView.findViewById(R.id.btn_ambarella_return_addcamrea).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onZaldefenAlertDialogStart(ZaldefenAlertDialog aDialog, View aView) {

                            }
                        });
                        mTipsDlg.show();
                    }
                } else {
                    boolean isStaticIP = mHasEthernetSlot;
                    if (getResources().getBoolean(R.bool.is_voox)) {
                        mTipsDlg = new ZaldefenAlertDialog(getContext(), R.layout.dialog_setup05_ambarella_fail, new ZaldefenAlertDialog.ZaldefenAlertDialogCallback() {
                            @Override
                            public void onZaldefenAlertDialogViewCreate(ZaldefenAlertDialog aDialog, View aView) {
                                aView.findViewById(R.id.btn_ambarella_tosetup_wifi).setOnClickListener(SetupStep5LanScanningDialog.this);
                                aView.findViewById(R.id.btn_ambarella_return_addcamrea).setOnClickListener(SetupStep5LanScanningDialog.this);
                                if (getResources().getBoolean(R.bool.is_uplus_eye)) {
                                    aView.findViewById(R.id.btn_ambarella_return_addcamrea).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onZaldefenAlertDialogStart(ZaldefenAlertDialog aDialog, View aView) {

                            }
                        });
                        mTipsDlg.show();
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clearing the flag means each return to the dialog needs a fresh match before the window's
     * end is treated as success.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHasMatched = false;
        startScanWindow();
    }

    private void startScanWindow() {
        LanScan.getInstance().start();
        // Each resume or timeout starts a fresh scan window of 2 * 60 = 120 s, i.e. 120000 ms.
        // After it the scan stops and a timeout is reported only if nothing matched.
        sendDelayed(new Runnable() {
            @Override
            public void run() {
                // The scanner is stopped at the end of every window. A match has already
                // unregistered this callback, so only a window without a match reports a timeout.
                LanScan.getInstance().stop();
                if (!mHasMatched) {
                    //没找到摄像机
                    onSmartConnnectionTimeout(mP2PUid);
                }
            }
        }, SMART_CONNECTION_TIME_OUT * 1000);
    }

    /**
     * 局域网停留等待回复超时时间（秒）
     */
    private final int SMART_CONNECTION_TIME_OUT = 2 * 60;

    /**
     * Stops scanning while the dialog is not in the foreground; onResume opens a new window.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTipsDlg != null) {
            mTipsDlg.dismiss();
        }
        LanScan.getInstance().stop();
    }

    /**
     * Undoes onActivityCreated. The callback is removed here as well because no match may have
     * happened, and the scanner is then released.
     */
    @Override
    public void onDestroy() {
        Tools.releaseMulticastLock();
        super.onDestroy();
        /* 对象回收操作 */
        LanScan.removeCallback(this);
        LanScan.getInstance().release();
    }

    /**
     * The keyboard is hidden and any tips popup dismissed first, because the popup's own buttons
     * also route here. Each navigation case shows the next setup step with the current setup
     * arguments, except step 1, which receives only mUser, and then dismisses this dialog with a
     * delay.
     */
    @Override
    public void onClick(View v) {
        getBaseActivity().hideSoftInput();
        if (mTipsDlg != null) {
            mTipsDlg.dismiss();
        }
        switch (v.getId()) {
            case R.id.btn_next_step: {
                String currentSSID = mWifiAdmin.getCurrentSSID();
                // Skipped on page 2. Otherwise, if the phone's SSID differs from mSSID, the saved
                // configuration whose SSID equals mSSID is reconnected.
                if (mPage != PAGE_LAN_INSTALL) {
                    // A null mSSID also enters the loop, but no saved SSID equals null, so nothing
                    // is reconnected.
                    if (mSSID == null || !mSSID.equals(currentSSID)) {
                        List<WifiConfiguration> wifiConfigurations = mWifiAdmin.getConfiguration();
                        for (int j = 0; j < wifiConfigurations.size(); j++) {
                            WifiConfiguration wifi = wifiConfigurations.get(j);
                            if (wifi.SSID.equals(mSSID)) {
                                mWifiAdmin.connectConfiguration(wifi.networkId);
                                break;
                            }
                        }
                    }
                }
                // The button is set to connecting whether or not a reconnect was requested, and
                // only a timeout in the mHasEthernetSlot branch enables it again.
                setButtonState(false);

            }
            break;
            case R.id.btn_return_add_camera: {
                SetupStep2Dialog.show(getBaseActivity(), getArgsSetup());
                dismissDelayed();
            }
            break;
            case R.id.btn_backspace:
            case R.id.btn_return_wifi_setup: {
                SetupStep4ScanQRCodeDialog.show(getBaseActivity(), getArgsSetup());
                dismissDelayed();
            }
            break;
            case R.id.btn_ambarella_tosetup_wifi: {
                SetupStep3Dialog.show(getBaseActivity(), getArgsSetup());
                dismissDelayed();
            }
            break;
            case R.id.btn_ambarella_return_addcamrea: {
                SetupStep1Dialog.show(getBaseActivity(), mUser);
                dismissDelayed();
            }
            break;
            case R.id.btn_setup5_chk_lanscanning: {
                // Opens the same tips popup the timeout path uses, whose two buttons lead back to
                // Wi-Fi setup (step 3) or to the start of adding a camera (step 1).
                mTipsDlg = new ZaldefenAlertDialog(getContext(), R.layout.dialog_setup05_ambarella_fail, new ZaldefenAlertDialog.ZaldefenAlertDialogCallback() {
                    @Override
                    public void onZaldefenAlertDialogViewCreate(ZaldefenAlertDialog aDialog, View aView) {
                        aView.findViewById(R.id.btn_ambarella_tosetup_wifi).setOnClickListener(SetupStep5LanScanningDialog.this);
                        aView.findViewById(R.id.btn_ambarella_return_addcamrea).setOnClickListener(SetupStep5LanScanningDialog.this);
                        if (getResources().getBoolean(R.bool.is_uplus_eye)) {
                            aView.findViewById(R.id.btn_ambarella_return_addcamrea).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onZaldefenAlertDialogStart(ZaldefenAlertDialog aDialog, View aView) {

                    }
                });
                mTipsDlg.show();
            }
            break;
        }
    }

    private void addSuccessToDo() {
        SmartConfig cfg = null;
        cfg = SmartConnection.select(mSmartCfgModule).getConfig();
        DbHelper db = getBaseActivity().getDbHelper();
        if (StringUtils.hasEmptyArgs(cfg.usr, cfg.matchUid, mDevName)) {
            //用户、UID或设备名为空时不能添加设备
            toast(R.string.add_device_null);
            return;
        }
        if (db.hasUid(cfg.usr, cfg.matchUid)) {
            getContext().sendBroadcast(new Intent("action_devlist_changed"));
            //当前设备已经添加
            toast(formatString(R.string.add_device_exist, cfg.matchUid));
            dismiss();
            return;
        }
        //添加到数据库
        db.addDevice(cfg.usr, cfg.matchUid, mDevName, cfg.usr);
        getContext().sendBroadcast(new Intent("action_devlist_changed"));
        final SmartConfig finalCfg = cfg;
        send(new Runnable() {
            @Override
            public void run() {
                if (getDialog() != null && getDialog().isShowing() && !isFinishing()) {
                    toast(formatString(R.string.add_device_exist, finalCfg.matchUid));
                }
            }
        });
        dismiss();
    }

    /**
     * True gives an enabled button with the normal background and the failure text for retrying.
     * False gives a disabled gray button showing the connecting text. Nothing happens before
     * onViewCreated has assigned the button.
     */
    private void setButtonState(boolean aState) {
        if (nextBtn == null)
            return;
        nextBtn.setEnabled(aState);
        nextBtn.setBackgroundResource(aState ? R.drawable.slt_common_btn : R.drawable.slt_common_gray_btn);
        nextBtn.setText(aState ? formatString(R.string.setup04_button_fail) : formatString(R.string.setup04_button_connecting));
    }
}
