/*
 * Runs the setup step that sends Wi-Fi and account details to a device through SmartConnection,
 * waits for that device to answer on the local network, and then registers it. onActivityCreated
 * fills a SmartConfig from the dialog's fields and passes it to the connection. onResume starts
 * matching and onPause stops it, so the search runs only while the dialog is in the foreground. A
 * match goes through addSuccessToDo to a remote add, a bind request or a direct database insert,
 * and each successful result ends in addCameraImpl. A timeout shows a failure panel, or for wired
 * installs re-enables the button, and the buttons retry or reopen earlier setup dialogs.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.smartconn.SmartConfig;
import android.goscam.smartconn.SmartConnection;
import android.goscam.utils.StringUtils;
import android.goscam.utils.WifiAdmin;
import android.zaldefen.view.ViewsUtils;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.net.cyulife.CyuLifeApi;
import com.zaldefen.ulifeplus.net.cyulife.GosgamCallBack;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeBaseResponse;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BindDevResp;
import com.zaldefen.ulifeplus.utils.Tools;

import java.util.List;

/**
 * Receives device-match and timeout callbacks from SmartConnection and bind results through
 * onAncApiCallback, and handles its own button clicks.
 */
public class SetupStep4SmartCfgDialog<T extends ActivityBase> extends SetupDialogBase<T>
        implements View.OnClickListener, SmartConnection.SmartConnectionCallback, AncApi.IAncApiCallback {
    private TextView mTxtTitle;
    private RelativeLayout mRlayMessage;
    private SmartConfig mSmartConfig;
    /**
     * Counts timeouts since the last match and is reset to 0 only in onSmartConnnectionMatched. It
     * is volatile because connection callbacks write it, and its value chooses the timeout toast
     * text.
     */
    private volatile int connectCount;
    /**
     * Set true on a match and false on a timeout.
     */
    private boolean mDeviceFound = false;
    /**
     * Passed unchanged as the timeout argument to every SmartConnection.start call.
     */
    private final int SMART_CONNECTION_TIME_OUT = 120;

    private TextView mTvTip;
    private ImageView mImgPic;

    private WifiAdmin mWifiAdmin;
    private SmartConnection mSmartConnection;
    private Button nextBtn;


    /**
     * Creates the dialog, attaches args as its arguments and shows it under the class's simple
     * name as the fragment tag. The instance is returned so the caller can keep a handle to it.
     */
    public static <T extends ActivityBase> SetupStep4SmartCfgDialog<T> show(T baseActivity, Bundle args) {
        SetupStep4SmartCfgDialog<T> dlg = new SetupStep4SmartCfgDialog<>();
        dlg.setArguments(args);
        dlg.show(baseActivity.getSupportFragmentManager(), SetupStep4SmartCfgDialog.class.getSimpleName());
        return dlg;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup04;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImgPic = (ImageView) view.findViewById(R.id.img_setup03);
        mTvTip = (TextView) view.findViewById(R.id.tv_tip);
        // The failure panel stays hidden until onSmartConnnectionTimeout makes it visible, and all
        // of its buttons route to onClick.
        mRlayMessage = view.findViewById(R.id.rlay_fial_message);
        mRlayMessage.findViewById(R.id.btn_return_wifi_setup).setOnClickListener(this);
        mRlayMessage.findViewById(R.id.btn_return_add_camera).setOnClickListener(this);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_device_info);

        // This button lives in the failure panel and is made visible only under one resource flag
        // when a timeout occurs.
        btn_return_scan_qr_code = mRlayMessage.findViewById(R.id.btn_return_scan_qr_code);
        btn_return_scan_qr_code.setOnClickListener(this);

        mTxtTitle.setText(getString(R.string.setup02_title));
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        nextBtn = (Button) view.findViewById(R.id.btn_next_step);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The module field selects the connection implementation, and its stored config is reused
        // when it exists.
        mSmartConnection = SmartConnection.select(mSmartCfgModule);
        mSmartConfig = mSmartConnection.getConfig();
        if (null == mSmartConfig)
            mSmartConfig = new SmartConfig();
        // These two blocks only log values; the fields themselves were already filled before this
        // point.
        if (savedInstanceState != null) {
            dbg.i("recover:", mUser, mP2PUid,  mDevName,
                    mSSID, mPassword, "mIsEthInstalling=" + (PAGE_LAN_INSTALL == mPage));
        }
        if (getArguments() != null) {
            dbg.i("args:", mUser, mP2PUid,  mDevName,
                    mSSID, mPassword, "mIsEthInstalling=" + (PAGE_LAN_INSTALL == mPage));
        }
        // Every field must be assigned before build(), and build() must run before config() hands
        // the object to the connection.
        mSmartConfig.usr = mUser;
        mSmartConfig.matchUid = mP2PUid;
        mSmartConfig.ssid = mSSID;
        mSmartConfig.pwd = mPassword;
        mSmartConfig.bssid = mBSSID;
        mSmartConfig.phoneMac = mPhoneMac;
        mSmartConfig.localIp = mLocalIp;
        mSmartConfig.build();
        mSmartConnection.config(mSmartConfig);

        mWifiAdmin = new WifiAdmin(getBaseActivity());
        // The multicast lock is held for the dialog's whole life and released in onDestroy.
        Tools.acquireMulticastLock(getBaseActivity());
    }

    @Override
    public void onSmartConnnectionMatched(String uid, boolean bMatched, long costTimeMillis) {
        dbg.w("check device in lan", uid, "matched=" + bMatched, "cost=" + costTimeMillis);
        if (!bMatched) {
            return;
        }
        if (mSmartConnection != null) {
            mSmartConnection.stop();
        }
        mDeviceFound = true;
        connectCount = 0;
        // 入库到数据库
        addSuccessToDo();
    }

    @Override
    public void onSmartConnnectionTimeout(String uid) {
        mDeviceFound = false;
        connectCount++;
        if (mSmartConnection != null) {
            mSmartConnection.stop();
        }
        // Worked example: the first timeout makes the count 1, so isReSet is false and the timeout
        // toast is shown. The third timeout without a match makes the count 3, so the fail toast
        // is shown instead.
        final boolean isReSet = connectCount >= 3;
        send(new Runnable() {
            @Override
            public void run() {
                // For a wired install only the button is re-enabled with its retry text, and the
                // failure panel is not shown.
                if (mPage == PAGE_LAN_INSTALL) { // 网线配置超时，单独处理
                    setButtonState(true);
                    toast(formatString(isReSet ? R.string.setup04_toast_setwifi_fail : R.string.setup04_toast_setwifi_timeout));
                } else {
                    // Boolean resources decide which panel rows and buttons stay visible for each
                    // build flavour.
                    if (!mHasEthernetSlot && getResources().getBoolean(R.bool.is_uplus_eye)) {
                        mRlayMessage.findViewById(R.id.txt_item6).setVisibility(View.GONE);
                        mRlayMessage.findViewById(R.id.btn_return_add_camera).setVisibility(View.GONE);
                    }
                    if (getResources().getBoolean(R.bool.is_netciti)) {
                        mRlayMessage.findViewById(R.id.txt_item6).setVisibility(View.GONE);
                    }
                    // The panel replaces the Next button, so from here on retries go through the
                    // panel buttons.
                    mRlayMessage.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.GONE);

                    if (getResources().getBoolean(R.bool.is_RCA)) {
                        mImgPic.setImageResource(R.drawable.install_setup4_smartconn_fail);
                    } else if (getResources().getBoolean(R.bool.is_voox)) {
                        mImgPic.setImageResource(R.drawable.install_setup4_smartconn_fail);
                    } else if(getResources().getBoolean(R.bool.is_netciti)) {
                        mImgPic.setImageResource(R.drawable.install_setup4_smartconn_fail);
                    } else {
                        mImgPic.setBackgroundResource(R.drawable.install_setup4_smartconn_fail);
                    }
                    if (getResources().getBoolean(R.bool.is_voox)) {
                        btn_return_scan_qr_code.setVisibility(View.VISIBLE);

                        mTxtTitle.setText(R.string.setup02_title_fail);
                    }

                    mTvTip.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current config values are saved under the extra_* keys, and mDevName is taken from
        // the field. If no config exists yet, only super's state is saved.
        if (null != mSmartConfig) {
            outState.putString("extra_user", mSmartConfig.usr);
            outState.putString("extra_p2p_uid", mSmartConfig.matchUid);
            outState.putString("extra_device_name", mDevName);
            outState.putString("extra_wifi_name", mSmartConfig.ssid);
            outState.putString("extra_mac_addr", mSmartConfig.phoneMac);
            outState.putString("extra_wifi_bssid", mSmartConfig.bssid);
            outState.putString("extra_password", mSmartConfig.pwd);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        RelativeLayout.LayoutParams paramsLink = (RelativeLayout.LayoutParams) mImgPic.getLayoutParams();
        ViewsUtils.getRealSize(getContext());
        int id;
        // A wired install gets its own image and tip text, while Wi-Fi installs pick the tip text
        // by resource flag.
        if (mPage == PAGE_LAN_INSTALL) {
            id = R.drawable.install_setup4_lan_smartconn;
            mTvTip.setText(getResources().getString(R.string.step04_tv_tip_));
        } else {
            id = R.drawable.install_setup4_smartconn;
            if (getResources().getBoolean(R.bool.is_voox)) {
                mTvTip.setText(getResources().getString(R.string.step04_tv_tip_));
            } else {
                mTvTip.setText(getResources().getString(R.string.step04_tv_tip));
            }
        }

        mImgPic.setImageResource(id);
        // Unless one of these three flags is set, the tip chosen above is cleared.
        if (!getResources().getBoolean(R.bool.is_ideanext) && !getResources().getBoolean(R.bool.is_zaldefen_app)
                && !getResources().getBoolean(R.bool.is_voox)) {
            mTvTip.setText("");
        }
        // The config normally already exists from onActivityCreated; this only keeps start from
        // reading a null object.
        if (null == mSmartConfig) {
            mSmartConfig = new SmartConfig();
        }
        dbg.w("smart config: tomatch uid =" + mSmartConfig.matchUid, mSmartConfig.usr, mSmartConfig.ssid,
                mSmartConfig.pwd, mDevName);
        // The search restarts on every resume and pairs with stop() in onPause. mSmartConnection
        // must already have been set in onActivityCreated.
        mSmartConnection.start(getContext(), mSmartConfig.matchUid, SMART_CONNECTION_TIME_OUT, SetupStep4SmartCfgDialog.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSmartConnection != null) {
            mSmartConnection.stop();
        }
    }

    @Override
    public void onDestroy() {
        // The lock taken in onActivityCreated is released first, and the connection is released
        // after super has run.
        Tools.releaseMulticastLock();
        super.onDestroy();
        if (mSmartConnection != null) {
            mSmartConnection.release();
        }
    }

    @Override
    public void onClick(View v) {
        getBaseActivity().hideSoftInput();

        switch (v.getId()) {
            case R.id.btn_next_step: // 下一步
                // Current phone network, compared with the SSID chosen in earlier steps.
                final String ssid = mWifiAdmin.getCurrentSSID();
                // 手机Wi-Fi不是指定选中的
                if (mPage != PAGE_LAN_INSTALL && (mSSID == null || !mSSID.equals(ssid))) { // Wifi
                    final List<WifiConfiguration> existsConfigurationList = mWifiAdmin.getConfiguration();// 获取手机所有的Wifi网络
                    for (int i = 0; i < existsConfigurationList.size(); i++) {
                        WifiConfiguration configuration = existsConfigurationList.get(i);
                        if (configuration.SSID.equals(mSSID)) {
                            mWifiAdmin.connectConfiguration(configuration.networkId);
                            break;
                        }
                    }
                }
                // The button stays disabled until setButtonState(true) runs, either on a
                // wired-install timeout or on a failed remote add.
                mSmartConnection.start(getContext(), mSmartConfig.matchUid, SMART_CONNECTION_TIME_OUT, SetupStep4SmartCfgDialog.this);
                // 禁用按钮
                setButtonState(false);
                break;
            // Under one resource flag, this clears the uid and resets the name before going back
            // to step 2 with the page switched to PAGE_AMBARLLELLA_INSTALL.
            case R.id.btn_return_scan_qr_code:
                // 还原添加的相机信息,显示添加步骤界面
                if (getResources().getBoolean(R.bool.is_voox)) {
                    mP2PUid = null;
                    mDevName = getString(R.string.def_device_name);
                }
                SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(PAGE_AMBARLLELLA_INSTALL));
                // The next dialog is shown first, and only then is this one closed with a delay.
                dismissDelayed();
                break;
            case R.id.btn_return_add_camera:
                // 显示添加步骤界面
                SetupStep1Dialog.show(getBaseActivity(), mUser);
                dismissDelayed();
                break;
            case R.id.btn_backspace:
            // Back and "reconfigure Wi-Fi" share one path: a wired install returns to step 2 and a
            // Wi-Fi install returns to step 3.
            case R.id.btn_return_wifi_setup: // 重新配置Wifi
                if (mPage == PAGE_LAN_INSTALL) {
                    SetupStep2Dialog.show(getBaseActivity(), getArgsSetup());
                } else {
                    SetupStep3Dialog.show(getBaseActivity(), getArgsSetup());
                }
                dismissDelayed();
                break;
        }
    }

    private Button btn_return_scan_qr_code;

    /**
     * Enabled shows the normal background with the retry text. Disabled shows the gray background
     * with the connecting text.
     */
    private void setButtonState(boolean isEnable) {
        nextBtn.setEnabled(isEnable);
        nextBtn.setBackgroundResource(isEnable ? R.drawable.slt_common_btn : R.drawable.slt_common_gray_btn);
        nextBtn.setText(isEnable ? formatString(R.string.setup04_button_fail) : formatString(R.string.setup04_button_connecting));
    }

    /**
     * User, uid and device name must all be non-empty. Otherwise a toast is shown and nothing is
     * stored, and the button is not re-enabled here.
     */
    private void addSuccessToDo() {
        final DbHelper dbHelper = getBaseActivity().getDbHelper();
        if (StringUtils.hasEmptyArgs(mSmartConfig.usr, mSmartConfig.matchUid, mDevName)) {
            toast(R.string.add_device_null);
            return;
        }
        // The application-level flag picks the remote add path. The other path either binds the
        // device to the user first or stores it directly.
        if (((AppLocal) getBaseActivity().getApplication()).isFromElife()) {
            // Elife path: the device is stored locally only when the remote call returns ret 0.
            // Other results leave the dialog as is; a failure enables the button again.
            CyuLifeApi.addCamera(mSmartConfig.matchUid, mDevName, new GosgamCallBack<CyuLifeBaseResponse>() {
                @Override
                public void onSuccess(CyuLifeBaseResponse response) {
                    if (response.getRet() == 0) {
                        addCameraImpl(mSmartConfig, dbHelper);
                    }
                }

                @Override
                public void onFail(String msg) {
                    send(new Runnable() {
                        @Override
                        public void run() {
                            setButtonState(true);
                            toast(R.string.msg_error);
                        }
                    });
                }
            });
        } else {
            // 需要和用户绑定的设备先绑定再添加
            if (getResources().getBoolean(R.bool.hasUserManager) && !AppLocal.isCyuLifeSingle()) {
                // The bind result arrives later through the request callback. Only the button text
                // changes now, and it is set on the UI thread.
                callAncBind(mSmartConfig);
                //绑定中
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextBtn.setText(getBaseActivity().getResources().getString(R.string.binding));
                    }
                });
            } else {
                // With no user binding required, the device goes straight to the local database.
                addCameraImpl(mSmartConfig, dbHelper);
            }
        }
    }

    /**
     * Sends an add request for the matched uid and maps the result code to an outcome. Exceptions
     * thrown while issuing the request are printed and not reported to the user.
     */
    private void callAncBind(SmartConfig smartConfig) {
        try {
            UlifeplusApi.getInstance().addDev(smartConfig.matchUid, true, mDevName, new RequestCallBack() {
                @Override
                public void onSuccess(Object result) {
                    // A null result ends handling with no message, and the dialog stays as it is.
                    if (result == null) {
                        return;
                    }
                    final BindDevResp res = (BindDevResp) result;
                    if (res == null) {
                        return;
                    }
                    // Code 0 stores the device. Codes 11 and 12 report the device in use and close
                    // the dialog. Codes 13 and 14 report not found and any other code reports bind
                    // failure; in both of these cases the dialog stays open.
                    switch (res.getResultCode()) {
                        case 0:
                            if (getBaseActivity() != null) {
                                getBaseActivity().stopLoading();
                                addCameraImpl(mSmartConfig, getBaseActivity().getDbHelper());
                            }
                            break;
                        case 11:
                        case 12:
                            if (getBaseActivity() != null) {
                                getBaseActivity().showMessage(R.string.um_device_inused);
                            }
                            dismiss();
                            break;
                        case 13:
                        case 14:
                            if (getBaseActivity() != null) {
                                getBaseActivity().showMessage(R.string.um_device_not_found);
                            }
                            break;
                        default:
                            if (getBaseActivity() != null) {
                                getBaseActivity().showMessage(R.string.um_device_bind_failed);
                            }
                            break;
                    }
                }

                @Override
                public void onFailed(String result) {
                    getBaseActivity().showMessage(R.string.msg_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 对返回的数据进行处理，这里的回调数据在sdk的回调函数的子线程中，所以需要统一转到主线程来处理
     */
    @Override
    public void onAncApiCallback(final AncApi.EAncApi mType, final CommonRespParser ancRsp) {
        // Worked example: a null response gives retCode -101, and a null type gives the Unknown
        // code. Since handleAncBindResult acts only on the Bind type and has no case for -101,
        // nothing is shown to the user.
        final int retCode = ancRsp == null ? -101 : ancRsp.getDataType();
        final int retType = mType == null ? AncApi.EAncApi.Unknown.CODE : mType.CODE;
        dbg.d(mType, ancRsp);
        // 绑定状态码
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAncBindResult(retType, retCode);
            }
        });
    }

    /**
     * Results for any type other than Bind are ignored. Codes not listed below fall through with
     * no action, and the dialog stays open.
     */
    private void handleAncBindResult(final int retType, final int retCode) {
        // 如果不是绑定设备就直接返回
        if (retType != AncApi.EAncApi.Bind.CODE) {
            return;
        }

        switch (retCode) {
            // On timeout only a message is shown, and the dialog stays open.
            case -102: // 超时
                getBaseActivity().showMessage(R.string.um_connect_timeout);
                break;
            case 0:
            // Both 0 and -260 are treated as a successful bind and store the device.
            case -260:
                if (getBaseActivity() != null) {
                    getBaseActivity().stopLoading();
                    addCameraImpl(mSmartConfig, getBaseActivity().getDbHelper());
                }
                break;
            case -261: // 设备被占用
                getBaseActivity().showMessage(R.string.um_device_inused);
                // 设备被配置后关闭当前窗口
                dismiss();
                break;
            case -263: // 绑定失败
                getBaseActivity().showMessage(R.string.um_device_bind_failed);
                dismiss();
                break;
            case -265: // 设备找不到
                getBaseActivity().showMessage(R.string.um_device_not_found);
                dismiss();
                break;
        }
    }

    private void addCameraImpl(SmartConfig config, DbHelper dbHelper) {
        // The duplicate check is keyed on user plus uid. An existing device is not inserted again,
        // but the list-changed broadcast is still sent so listeners refresh.
        final boolean isExist = dbHelper.hasUid(config.usr, config.matchUid);
        if (isExist) {
            getContext().sendBroadcast(new Intent("action_devlist_changed"));
            // 先提示并关闭当前对话框再回到列表进行处理
            toast(formatString(R.string.add_device_exist, config.matchUid));
            // 相机已存在, 关闭当前窗口
            dismiss();
            return;
        }
        // The user value is passed both as the owner and as the last argument.
        dbHelper.addDevice(config.usr, config.matchUid, mDevName, config.usr);
        // 发送添加成功广播
        getContext().sendBroadcast(new Intent("action_devlist_changed"));

        // The toast is posted rather than shown directly. The guard inside skips it if the dialog
        // is gone or its host is finishing when the runnable runs.
        send(new Runnable() {
            @Override
            public void run() {
                if (getDialog() == null || !getDialog().isShowing() || isFinishing())
                    return;
                toast(formatString(R.string.add_device_exist, config.matchUid));
            }
        });
        // 设备被配置后关闭当前窗口
        dismiss();
    }
}
