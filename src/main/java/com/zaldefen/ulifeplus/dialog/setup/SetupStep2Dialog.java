/*
 * Second step of adding a device: the user fills the device ID by scanning a QR code and enters a
 * name, and the dialog then picks the next setup step. Scan results arrive through
 * onActivityResult or the activity's result listener, and both pass the text to recognizeQRCode.
 * recognizeQRCode checks the code against the install mode in mIntentFromPage and, only on
 * success, sets mPage, mAbility and the ID field. Text changes in either field re-run
 * updateBtnState. The add button opens the dialog for mPage, or for quick install saves the device
 * in DbHelper, after a remote bind first when R.bool.hasUserManager is true.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.app.Activity;
import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.qrcode.QRCodec;
import android.goscam.utils.StringUtils;
import android.zaldefen.view.MarqueeTextView;
import android.goscam.view.NonSpecCharEditText;
import android.zaldefen.view.ViewsUtils;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.CaptureActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BindDevResp;

public class SetupStep2Dialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener, ActivityBase.OnActivityResultListener, TextWatcher, AncApi.IAncApiCallback {

    /**
     * Request code for the CaptureActivity scan; onActivityResult matches it, and
     * onBaseActivityResult compares against the literal 1, which is the same value.
     */
    private static final int REQ_SCAN_QR_CODE = 1;

    private Button mBtnAddDev;

    private String mDevid;

    private NonSpecCharEditText mEdDevName;

    private MarqueeTextView mEdQrCode;

    private LinearLayout mLlDevname;

    private QRCodec mQrCodec;

    private TextView mTvTip02;

    /**
     * Capability of the last accepted QR code, 0 until one is accepted; onClick passes it to the
     * next step as "extra_ability".
     */
    private int mAbility = 0;

    public static <T extends ActivityBase> SetupStep2Dialog<T> show(T fragment, Bundle arguments) {
        // A null Bundle is replaced, and "extra_page" defaults to 1 only when the caller did not
        // set it, so an explicit page is kept.
        if (arguments == null) {
            arguments = new Bundle();
        }
        if (!arguments.containsKey("extra_page")) {
            arguments.putInt("extra_page", 1);
        }

        SetupStep2Dialog<T> dialog = new SetupStep2Dialog<T>();
        dialog.setArguments(arguments);
        dialog.show(fragment.getSupportFragmentManager(), SetupStep2Dialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView ti = (TextView) view.findViewById(R.id.txt_device_info);
        ti.setText(getString(R.string.add_device));

        // Sizes the illustration from the shorter screen side: width is two thirds of it and
        // height keeps a 600:347 ratio, e.g. min 1080 gives width 720 and height 720*347/600 = 416
        // after integer division.
        Point point = ViewsUtils.getRealSize(getContext());
        int min = Math.min(point.x, point.y);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) view.findViewById(R.id.img_setup04).getLayoutParams();
        para.width = min * 2 / 3;
        para.height = para.width * 347 / 600;

        mEdQrCode = (MarqueeTextView) view.findViewById(R.id.ed_devuid);
        mEdDevName = (NonSpecCharEditText) view.findViewById(R.id.ed_devname);
        mLlDevname = (LinearLayout) view.findViewById(R.id.ll_devname);

        // The ID field is not user-editable; it is filled only by setText from the saved UID or a
        // recognized QR code.
        mEdQrCode.setEnabled(false);

        mEdQrCode.addTextChangedListener(this);
        mEdDevName.addTextChangedListener(this);

        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        view.findViewById(R.id.btn_get_qrcode).setOnClickListener(this);
        mBtnAddDev = (Button) view.findViewById(R.id.btn_adddevice);
        mBtnAddDev.setOnClickListener(this);
        // Sets the initial button state before any text arrives, so the add button starts disabled
        // while either field is empty.
        updateBtnState();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so AncApi results and activity results reach
        // this dialog only while it exists.
        AncApi.addCallback(this);
        getBaseActivity().setOnActivityResultListener(this);
        ((TextView) getView().findViewById(R.id.txt_device_info)).setText(getString(getTitleResource()));
        // Writes the stored UID and name into the views; each setText fires afterTextChanged,
        // which refreshes the add button.
        mEdQrCode.setText(mP2PUid);
        mEdDevName.setText(mDevName);

        // page 3 hides the device name row
        if (mPage == PAGE_QUICK_INSTALL) {
            mLlDevname.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the watchers and the activity result listener before the base teardown so no
        // callback reaches a destroyed dialog.
        mEdQrCode.removeTextChangedListener(this);
        mEdDevName.removeTextChangedListener(this);
        mQrCodec = null;
        getBaseActivity().setOnActivityResultListener(null);
        super.onDestroy();
        AncApi.removeCallback(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the visible text back into the fields that onActivityCreated writes into the
        // views, before the base implementation runs.
        mP2PUid = mEdQrCode.getText().toString();
        mDevName = mEdDevName.getText().toString();
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dbg.i("resultCode=" + resultCode, "requestCode=" + requestCode);
        // Only a successful result for the scan request is handled; a cancelled scan leaves the
        // cleared ID field empty.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_SCAN_QR_CODE) {
            String content = data.getStringExtra("codedContent");
            // 判断是否正确的二维码返回
            if (TextUtils.isEmpty(content)) {
                toast(R.string.setup_qrcscan_error);
                return;
            }
            Log.d("SetupStep2", "content=" + content);
            // Guards against a result arriving when the view was never created.
            if (mEdQrCode == null) return;
            recognizeQRCode(content);
        }
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        dbg.i("resultCode=" + resultCode, "requestCode=" + requestCode);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String content = data.getStringExtra("codedContent");
            // 判断是否正确的二维码返回
            if (TextUtils.isEmpty(content)) {
                toast(R.string.setup_qrcscan_error);
                return;
            }
            if (mEdQrCode == null) return;
            recognizeQRCode(content);
        }
    }

    /**
     * errorQRCode starts true and only specific branches of the mode switch clear it. pageNext
     * defaults to mIntentFromPage, so an accepted code normally keeps the install mode the dialog
     * was opened for.
     */
    private void recognizeQRCode(final String qrtext) {
        final int pageX = this.mPage;
        dbg.i("qrtext=" + qrtext);
        if (qrtext == null) {
            return;
        }
        int pageNext = this.mIntentFromPage;
        //errorQRCode==false 才能正确进。
        boolean errorQRCode = true;
        int error_msg_id = R.string.setup_qrcscan_error;

        // A null result means the text was not recognized; it skips all checks and falls through
        // to the error toast below.
        this.mQrCodec = QRCodec.newRecognizedQRC(qrtext);
        if (mQrCodec != null) {
            // True when the parsed device ID equals the whole scanned text, i.e. the code is a
            // bare ID with no extra fields.
            final boolean isFactoryQrc = mQrCodec.szDevID.equals(qrtext);
            mHasEthernetSlot = mQrCodec.hasEthernetSlot();
            mHasSmartConfig = mQrCodec.hasSmartWifi();

            mSmartCfgModule = mQrCodec.getSmartWifiModule();
            switch (mIntentFromPage) {
                // 无线网络配置
                case PAGE_NORMAL_INSTALL:
                    // 裸UID直接允许直接安装
                    if (isFactoryQrc) {
                        // A bare ID on normal install is accepted and converted to a WiFi
                        // configuration, and smart config is forced on regardless of the code's
                        // own flag.
                        mQrCodec.rawIDToWiFiConfig();
                        // 由二维码配置的信息
                        mHasSmartConfig = true;
                        errorQRCode = false;
                        dbg.i("裸UID直接允许直接安装");
                        break;
                    }

                    // 出厂二维码, 无线的安装
                    if (mQrCodec.isFactoryProduction()) {
                        // 不支持SmartConfig 使用扫描二维码配置Wifi
                        if (!mHasSmartConfig) {
                            // A factory code without smart WiFi support redirects the flow to the
                            // QR-based WiFi page instead of the page it came from.
                            pageNext = PAGE_AMBARLLELLA_INSTALL;
                            dbg.i("无线安装, 且不支持Smart, 使用二维码进行WiFi配置");
                        }
                        errorQRCode = false;
                    } else {
                        dbg.i("普通安装不能使用非出厂二维码:");
                        break;
                    }
                    break;
                // 局域网配置
                case PAGE_LAN_INSTALL:
                    // 裸UID直接允许直接安装
                    if (isFactoryQrc) {
                        // Bare ID on LAN install is accepted as a LAN configuration; a factory
                        // code is accepted only when it reports an ethernet slot.
                        mQrCodec.rawIDToLanConfig();
                        errorQRCode = false;
                        dbg.i("裸UID直接允许直接安装");
                        break;
                    }

                    // 出厂二维码, 有线的安装
                    if (mQrCodec.isFactoryProduction()) {
                        // 支持有线
                        if (mHasEthernetSlot) {
                            errorQRCode = false;
                        } else {
                            dbg.i("不支持有线, 且使用有线安装");
                            break;
                        }
                    } else {
                        dbg.i("局域网安装不能使用非出厂二维码:");
                        break;
                    }
                    break;

                case PAGE_QUICK_INSTALL:
                    // 裸UID不允许直接安装
                    if (isFactoryQrc) {
                        // Quick install rejects bare IDs and accepts only sharing codes.
                        dbg.i("裸UID不直接允许直接安装");
                        break;
                    }

                    // 分享的二维码
                    if (mQrCodec.isIPCSharing()) {
                        errorQRCode = false;
                    } else {
                        dbg.i("分享功能必须使用分享的二维码");
                        break;
                    }
                    break;

                case PAGE_AMBARLLELLA_INSTALL:
                    // 裸UID不允许直接安装
                    if (isFactoryQrc) {
                        // The QR WiFi page rejects bare IDs and accepts factory codes, converting
                        // them to QR configuration only when the code supports it.
                        break;
                    }

                    if (mQrCodec.isFactoryProduction()) {
                        if (mQrCodec.hasScanQrConWifi()) {
                            mQrCodec.rawIDToQRConfig();
                        }
                        errorQRCode = false;
                    } else {
                        dbg.i("普通安装不能使用非出厂二维码:");
                    }
                    break;
                default:
                    break;
            }

            // These two checks run after the mode switch and can reject a code it accepted: an app
            // opened from Elife needs an Elife code, and otherwise an Elife code is refused with
            // elife_start_error instead of the generic message.
            if (mAppLocal.isFromElife() && !mQrCodec.isElife()) {
                errorQRCode = true;
                dbg.i("彩易生活跳转, 不支持非彩易二维码");
            }

            if (!mAppLocal.isFromElife() && mQrCodec.isElife()) {
                errorQRCode = true;
                error_msg_id = R.string.elife_start_error;
                dbg.i("公版二维码, 不支持彩易二维码");
            }

            // 由二维码配置的信息
            dbg.i(this.mQrCodec
                    , "qrc: smartwifi=" + mHasSmartConfig
                    , "eth=" + mHasEthernetSlot
                    , "cap=" + mQrCodec.capability

                    , "mIntentFromPage=" + mIntentFromPage
                    , "mSmartCfgModule=" + mSmartCfgModule
                    , "errorQRCode" + errorQRCode);

            // mAbility changes only for an accepted code, so a rejected scan keeps the previous
            // value.
            if (!errorQRCode) {
                mAbility = mQrCodec.capability;
            }
        }
        // On rejection mPage and the ID field stay unchanged; on success the next page is stored
        // and the ID field is set, which re-enables the add button once a name exists.
        if (errorQRCode || mQrCodec == null) {
            toast(error_msg_id);
            return;
        }

        // 直接安装页面的移动
        mPage = pageNext;

        // 扫描二维码, 设备ID的元素
        mEdQrCode.setText(mQrCodec.szDevID);
    }

    @Override
    public void onClick(View v) {
        getBaseActivity().hideSoftInput();
        // Built on every click from the current ID and name text, even for back and scan.
        Bundle bundle = getArgumentsAndUpdateDevInfo(mEdQrCode.getText().toString(), mEdDevName.getText().toString());

        switch (v.getId()) {
            default:
                break;

            case R.id.btn_backspace://返回
                // Back reopens step one and dismisses this dialog with a delay.
                SetupStep1Dialog.show(getBaseActivity(), mUser);
                dismissDelayed();
                break;

            case R.id.btn_get_qrcode://扫描二维码
                // Clears the ID before scanning so the add button stays disabled until a code is
                // accepted.
                if (mEdQrCode != null) mEdQrCode.setText(null);
                startActivityForResult(new Intent(getBaseActivity(), CaptureActivity.class), REQ_SCAN_QR_CODE);
                break;

            case R.id.btn_adddevice://进入下一步,或者添加
                bundle.putInt("extra_ability", mAbility);
                // PAGE_NORMAL_INSTALL has no case of its own and goes to step three through
                // default.
                switch (mPage) {

                    case PAGE_LAN_INSTALL:
                        SetupStep4SmartCfgDialog.show(getBaseActivity(), bundle);
                        dismissDelayed();
                        break;

                    case PAGE_QUICK_INSTALL:
                        // Without the hasUserManager flag the device is saved locally at once;
                        // with it, the remote bind must succeed first.
                        if (!getResources().getBoolean(R.bool.hasUserManager)) {
                            addCameraImpl();
                        } else {
                            callAncBind();
                        }
                        break;

                    case PAGE_AMBARLLELLA_INSTALL:
                    default:
                        SetupStep3Dialog.show(getBaseActivity(), bundle);
                        dismissDelayed();
                        break;
                }
                break;
        }
    }

    /**
     * Shows a loading state and binds mP2PUid under mDevName remotely. Result 0 stops loading and
     * saves the device locally; 13 or 14 show device-not-found; other codes show bind-failed;
     * onFailed shows a generic error. Exceptions from the call are only printed.
     */
    private void callAncBind() {
        getBaseActivity().showLoadingAWhile();
        try {
            UlifeplusApi.getInstance().addDev(mP2PUid, false, mDevName, new RequestCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj == null) {
                        return;
                    }
                    int result = ((BindDevResp) obj).getResultCode();
                    if (result == 0) {
                        getBaseActivity().stopLoading();
                        addCameraImpl();
                    } else if (result == 13 || result == 14) {
                        getBaseActivity().showMessage(R.string.um_device_not_found);
                    } else {
                        getBaseActivity().showMessage(R.string.um_device_bind_failed);
                    }
                }

                @Override
                public void onFailed(String reason) {
                    getBaseActivity().showMessage(R.string.msg_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAncApiCallback(final AncApi.EAncApi eApi, CommonRespParser parser) {
        // Null inputs become defaults: a null API maps to Unknown, which handleAncBindResult
        // ignores, and a null parser gives -101, which no case there matches.
        final int ancApiCode = eApi == null ? AncApi.EAncApi.Unknown.CODE : eApi.CODE;
        final int ancRetCode = parser == null ? -101 : parser.getDataType();
        dbg.d(eApi, parser);
        // The result is handled on the UI thread because it shows messages and may dismiss the
        // dialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAncBindResult(ancApiCode, ancRetCode);
            }
        });
    }

    private void handleAncBindResult(int api, int result) {
        // Only results of the Bind API are handled; results of other AncApi calls are ignored.
        if (api != AncApi.EAncApi.Bind.CODE) {
            return;
        }
        switch (result) {
            default:
                break;
            // Not-found, bind-failed and in-use show a message and close the dialog; timeout
            // (-102) shows a message but keeps it open; 0 and -260 both count as success and save
            // the device locally; other codes do nothing.
            case -265:
                getBaseActivity().showMessage(R.string.um_device_not_found);
                dismiss();
                break;
            case -263:
                getBaseActivity().showMessage(R.string.um_device_bind_failed);
                dismiss();
                break;
            case -102:
                getBaseActivity().showMessage(R.string.um_connect_timeout);
                break;
            case -260:
            case 0:
                getBaseActivity().stopLoading();
                addCameraImpl();
                break;
            case -261:
                getBaseActivity().showMessage(R.string.um_device_inused);
                dismiss();
                break;
        }
    }

    private void addCameraImpl() {
        DbHelper helper = getBaseActivity().getDbHelper();
        // User, UID and name must all be non-empty before anything is written.
        if (StringUtils.hasEmptyArgs(mUser, mP2PUid, mDevName)) {
            toast(R.string.add_device_null);
            return;
        }

        // An already stored UID for this user is not inserted again; the list-changed broadcast is
        // still sent and the dialog closes.
        if (helper.hasUid(mUser, mP2PUid)) { // 已经添加
            getContext().sendBroadcast(new Intent("action_devlist_changed"));
            toast(formatString(R.string.add_device_exist, mP2PUid));
            dismiss();
            return;
        }
        // Inserts the device, then broadcasts "action_devlist_changed" so receivers can reload the
        // device list.
        helper.addDevice(mUser, mP2PUid, mDevName, null);
        getContext().sendBroadcast(new Intent("action_devlist_changed"));
        toast(formatString(R.string.add_device_exist, mP2PUid));
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by both text fields, so a change in either one re-checks the add button.
        updateBtnState();
    }

    private void updateBtnState() {
        // The watcher can fire before onViewCreated has found the button.
        if (mBtnAddDev == null) {
            return;
        }
        // Disabled with a grey background while either field is empty; enabled with the normal
        // button drawable otherwise.
        boolean b = StringUtils.hasEmptyArgs(mEdQrCode.getText().toString(), mEdDevName.getText().toString());
        if (b) {
            mBtnAddDev.setBackgroundColor(getResources().getColor(R.color._999999));
            mBtnAddDev.setEnabled(false);
        } else {
            mBtnAddDev.setBackgroundResource(R.drawable.slt_common_btn_1);
            mBtnAddDev.setEnabled(true);
        }
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResource() {
        return R.layout.dialog_setup02;
    }

}
