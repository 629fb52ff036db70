/*
 * Wi-Fi credentials step of the device setup flow: a dialog fragment that shows the SSID reported
 * by WifiAdmin, takes a password, and either sends both straight to a known camera or hands them
 * on to the next setup step. onViewCreated binds the views and listeners. onActivityCreated
 * restores the inherited mSSID and mPassword and checks location on newer Android. onResume
 * re-reads the SSID and, when the inherited mForSetupWifiPurpose flag is set, subscribes to the
 * camera's events. afterTextChanged enforces the password length limit and enables Next only for a
 * non-empty SSID and at least eight characters. In Wi-Fi-setup mode, Next sends the parameters and
 * onP2PMediaEvent closes the dialog once message type 835 reports success; otherwise clicks move
 * to a QR code or smart-config step chosen by inherited page and capability flags.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.goscam.utils.WifiAdmin;
import android.goscam.utils.WifiUtils;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.ViewsUtils;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.utils.PermissionUtil;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class SetupStep3Dialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener, TextWatcher, OnMediaEventCallback {

    public static final int ADD_TYPE_HISILICON = 0;
    public static final int ADD_TYPE_AMBARELLA = 1;
    /**
     * 模块类型 0.海思; 1.安霸
     */
    protected int mAddType = ADD_TYPE_HISILICON;

    protected TextView mTxtTitle;

    protected CoverView mCoverView;
    protected EditText mEtSSID;
    protected EditText mEtPassword;

    protected TextView mTxtPasswdLen;

    protected ImageButton mBtnToggleSSID;
    protected ImageButton mBtnTogglePassword;
    protected Button mBtnNext;

    /**
     * Flipped by the password toggle button; it decides which input type and icon the password
     * field gets.
     */
    private boolean mPasswordVisible = false;
    protected ImageView mImgGuide;
    protected TextView mTvTip03;


    private TextView tv_setup03_tips2;


    /**
     * Looked up by P2P UID in onResume, only in Wi-Fi-setup mode; a null value makes Next report
     * the device as offline.
     */
    protected TutkCamera mIpCamera;

    /**
     * Arguments may be null, as when the location prompt returns to step 2; the fragment tag is
     * the simple class name.
     */
    public static <T extends ActivityBase> SetupStep3Dialog<T> show(T activity, Bundle args) {
        SetupStep3Dialog<T> dlg = new SetupStep3Dialog<>();
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), SetupStep3Dialog.class.getSimpleName());
        return dlg;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbg.e("alex, SetupStep3Dialog onViewCreated");

        // The guide image spans the shorter screen side minus a _12dip margin on each side and
        // keeps a 600:347 ratio. For example, with lw 1080 and a 36 px margin, the width is 1008
        // and the height is 1008*347/600 = 582 after integer division.
        Point p = ViewsUtils.getRealSize(getContext());
        int lw = Math.min(p.x, p.y);
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) view.findViewById(R.id.img_setup02).getLayoutParams();
        imgParams.width = lw - getResources().getDimensionPixelSize(R.dimen._12dip) * 2;
        imgParams.height = imgParams.width * 347 / 600;

        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_device_info);
        mTxtTitle.setText(getString(R.string.setup02_title));

        mImgGuide = (ImageView) view.findViewById(R.id.img_setup02);

        mTvTip03 = (TextView) view.findViewById(R.id.tv_setup03);
        tv_setup03_tips2 = (TextView) view.findViewById(R.id.tv_setup03_tips2);
        mBtnToggleSSID = (ImageButton) view.findViewById(R.id.btn_pickwifi);
        mEtSSID = (EditText) view.findViewById(R.id.ed_ssid);
        mEtPassword = (EditText) view.findViewById(R.id.ed_password);
        mCoverView = (CoverView) view.findViewById(R.id.coverview);


        // The SSID is not typed in; onResume fills it from the current connection, and
        // btn_pickwifi opens the system Wi-Fi settings to change it.
        mEtSSID.setEnabled(false);

        mTxtPasswdLen = (TextView) view.findViewById(R.id.txt_password_length);
        mTxtPasswdLen.setText("0");
        mTxtPasswdLen.setTextColor(Color.GRAY);

        mBtnTogglePassword = (ImageButton) view.findViewById(R.id.btn_toggle_password);

        // Both fields share one watcher, and afterTextChanged reads both fields whichever one
        // changed.
        mEtSSID.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);

        mBtnTogglePassword.setOnClickListener(this);

        view.findViewById(R.id.btn_pickwifi).setOnClickListener(this);

        mBtnNext = (Button) view.findViewById(R.id.btn_next_step);
        mBtnNext.setOnClickListener(this);
    }


    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return  R.layout.dialog_setup03;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setting the text fires afterTextChanged, so the length counter and the Next button
        // follow the restored values.
        mEtSSID.setText(mSSID);
        mEtPassword.setText(mPassword);


        // Only above API 26 is location permission requested and the GPS provider checked; other
        // providers being on does not count.
        if (Build.VERSION.SDK_INT > 26) {

            PermissionUtil.verifyLocationPermissions(getActivity());

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // Location is off: ask the user and go back to the previous step
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle("Notice");
                dialog.setMessage(R.string.location_permission_tip);
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Step 2 is opened with null arguments here, so the values entered on this
                        // step are not passed back.
                        SetupStep2Dialog.show(getBaseActivity(), null);
                        dismissDelayed();
                    }
                });
                dialog.show();
            }


        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the Wi-Fi settings screen, and replaces
        // whatever SSID onActivityCreated restored. With no Wi-Fi info, ssid stays null, the field
        // ends up empty and Next stays disabled.
        WifiAdmin wifiAdmin = new WifiAdmin(getContext());
        String ssid = null;
        if (wifiAdmin.getWifiInfo() != null) {
            ssid = WifiUtils.removeDoubleQuotes(wifiAdmin.getWifiInfo().getSSID());
        }
        mEtSSID.setText(ssid);
        if (mForSetupWifiPurpose) {
            // The old callback is removed before the camera is fetched again, so repeated resumes
            // leave at most one registration on the current camera.
            if (mIpCamera != null) {
                mIpCamera.removeEventCallback(this);
            }
            mIpCamera = AppLocal.getIpCamera(mP2PUid);
            if (mIpCamera != null) {
                mIpCamera.addEventCallback(this);
            }
        }

        // Wi-Fi-setup mode swaps the title, tip text and button icons and shows the second tip.
        if (mForSetupWifiPurpose) {
            mImgGuide.setVisibility(View.GONE);
            mTvTip03.setText(getResources().getString(R.string.step03_tv_voxx_1));
            tv_setup03_tips2.setVisibility(View.VISIBLE);

            mTxtTitle.setText(getString(R.string.device_wifi_set));

            mBtnToggleSSID.setBackgroundResource(R.drawable.install_pickwifi_icon_);
            mBtnTogglePassword.setBackgroundResource(R.drawable.pwd_show);


        } else {
            mImgGuide.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The typed values are copied into the inherited fields before super runs.
        mSSID = mEtSSID.getText().toString();
        mPassword = mEtPassword.getText().toString();

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while the dialog is finishing are ignored.
        if (isFinishing())
            return;

        getBaseActivity().hideSoftInput();

        // Every click, the password toggle included, first copies the field values and builds the
        // argument bundle from them.
        mSSID = mEtSSID.getText().toString();
        mPassword = mEtPassword.getText().toString();

        Bundle args = getArgsAndUpdateWifiInfo(mSSID, mPassword);

        switch (view.getId()) {
            case R.id.btn_backspace:

                // In Wi-Fi-setup mode, back only closes this dialog; otherwise step 2 is reopened
                // with the current values.
                if (!mForSetupWifiPurpose) {
                    SetupStep2Dialog.show(getBaseActivity(), args);
                }

                dismissDelayed();
                break;
            case R.id.btn_next_step:
                if (mForSetupWifiPurpose) {
                    if (mIpCamera == null)//未上线
                    {
                        toast(getString(R.string.device_offline));
                        return;
                    }
                    // The loading cover stays up until onP2PMediaEvent hides it on the camera's
                    // answer.
                    mCoverView.showLoading();
                    mIpCamera.setWifiParams(mSSID, mPassword);
                    break;
                }


                // Without smart config the QR code step is always used. With it, the Ambarella
                // install page still uses QR codes, and every other page goes to smart config.
                if (!mHasSmartConfig) {
                    SetupStep4ScanQRCodeDialog.show(getBaseActivity(), args);
                    dismissDelayed();
                    return;
                }

                if (mPage == PAGE_AMBARLLELLA_INSTALL) {
                    SetupStep4ScanQRCodeDialog.show(getBaseActivity(), args);
                } else {
                    SetupStep4SmartCfgDialog.show(getBaseActivity(), args);
                }
                dismissDelayed();

                break;
            case R.id.btn_toggle_password:
                // The icon set here is set again by the branch below, which also switches the
                // input type between visible and masked text.
                mPasswordVisible = !mPasswordVisible;
                mBtnTogglePassword.setBackgroundResource(mPasswordVisible ? R.drawable.slt_password_visible : R.drawable.slt_password_invisible);

                if (mPasswordVisible) {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mBtnTogglePassword.setBackgroundResource(R.drawable.slt_password_visible);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mBtnTogglePassword.setBackgroundResource(R.drawable.slt_password_invisible);
                }
                // Puts the cursor after the last character once the input type has changed.
                mEtPassword.setSelection(mEtPassword.getText().length());

                break;
            case R.id.btn_pickwifi:
                // The extras are passed to the system Wi-Fi settings screen as is; on return,
                // onResume picks up the newly connected SSID.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                startActivity(intent);
                break;


            default:
                break;

        }


    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        String password = mEtPassword.getText().toString();
        String ssid = mEtSSID.getText().toString();

        int len = password.length();
        mTxtPasswdLen.setText(String.valueOf(len));

        // The password limit is 20 characters, or 63 when the is_voox boolean resource is true.
        int max_len = 20;
        if(getResources().getBoolean(R.bool.is_voox))
        {
            max_len = 63;
        }
        // Longer input is cut to the limit, and that setText re-enters this method with len equal
        // to the limit. For example, pasting 25 characters with a limit of 20 shows a toast, and
        // the nested call then shows a red "20".
        if(len > max_len)
        {
            mTxtPasswdLen.setTextColor(Color.RED);
            toast(R.string.wifi_password_too_long);
            mEtPassword.setText(password.substring(0, max_len));
            mEtPassword.setSelection(mEtPassword.getText().length());
        }
        else if (len == max_len)
        {
            mTxtPasswdLen.setText(String.valueOf(max_len));
            mTxtPasswdLen.setTextColor(Color.RED);
        }
        else
        {
            mTxtPasswdLen.setText(String.valueOf(len));
            mTxtPasswdLen.setTextColor(Color.GRAY);
        }

        // Next needs a non-empty SSID and a password of at least 8 characters; with 7 characters
        // it stays grey and disabled.
        if (!TextUtils.isEmpty(ssid) && len >= 8) {
                mBtnNext.setBackgroundResource(R.drawable.slt_common_btn_1);
                mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setBackgroundColor(getResources().getColor(R.color._999999));
            mBtnNext.setEnabled(false);
        }
    }


    /**
     * Media frames are ignored; only control responses matter to this step.
     */
    @Override
    public void onNewVideoFrame(String uid, AVFrame avFrame) {

    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame avFrame) {

    }

    @Override
    public void onP2PMediaEvent(String uid, int msgType, final AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
        // 835: response to the set-wifi request
        if (msgType == 835) {
            // The cast relies on message 835 always carrying a set-wifi response.
            final AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp wifiResp = (AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp) resp;
            // The UI work goes through the inherited send(Runnable). A result of 0 reports
            // RESULT_OK and closes the dialog; any other value shows a failure toast and leaves
            // the dialog open for another try.
            send(new Runnable() {
                @Override
                public void run() {
                    mCoverView.hide();
                    if (wifiResp.result == 0) {
                        toast(getString(R.string.set_success));
                        send(Activity.RESULT_OK);
                        dismissDelayed();
                    } else {
                        toast(getString(R.string.set_fail));
                    }
                }
            });
        }
    }


    /**
     * The camera callback added in onResume stays registered until the view is destroyed, because
     * no pause hook removes it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEtSSID.removeTextChangedListener(this);
        mEtPassword.removeTextChangedListener(this);
        if (mIpCamera != null) {
            mIpCamera.removeEventCallback(this);
        }
    }
}
