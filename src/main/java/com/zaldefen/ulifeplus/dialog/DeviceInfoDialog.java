/*
 * Shows a device's UID, MAC address, software and firmware versions, name and Wi‑Fi SSID, lets the
 * user rename the device or format its storage card, and shows used and free storage reported by
 * the camera. show packs the strings into the fragment arguments, and setViewData copies them into
 * the views once the activity exists. onResume looks up the camera by the UID now in mTxtDevId,
 * shows a loading overlay, requests storage info and registers for camera events. onP2PMediaEvent
 * then handles the storage-info and format responses, pushing view changes through send. A
 * confirmed format calls formatStorage, and a successful result triggers a fresh storage query.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.dbg.dbg;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.IpCamera;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.MarqueeTextView;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Size;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class DeviceInfoDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener, RenameDialog.OnRenameDialogListener, OnMediaEventCallback, ConfirmDialog.OnConfirmDlgResultListener {

    private MarqueeTextView mTxtDevId;
    private MarqueeTextView mTxtMacAddr;
    private MarqueeTextView mTxtSoftware;
    private MarqueeTextView mTxtFirmware;
    private MarqueeTextView mTxtDevName;
    private MarqueeTextView mTxtWifi;
    private MarqueeTextView mTxtUsed;
    private MarqueeTextView mTxtUnused;
    private Button mformatSD;

    private View mDeviceInfoArrow;

    /**
     * Number of MB in one GB; getStorage treats the camera's storage values as megabytes, printing
     * values below this with an MB suffix.
     */
    private final int GB = 1024;
    private CoverView mCoverView;
    private IpCamera mIpCamera;

    /**
     * Stores the six strings under the keys setViewData reads back; the firmware string goes under
     * "extra_hardware", so both sides must keep that key. Returns the fragment after asking the
     * activity's fragment manager to show it.
     */
    public static <T extends ActivityBase> DeviceInfoDialog<T> show(T activity, String devName, String uid, String macAddr, String software, String firmware, String wifi) {
        Bundle extra = new Bundle();
        extra.putString("extra_device_name", devName);
        extra.putString("extra_p2p_uid", uid);
        extra.putString("extra_mac_addr", macAddr);
        extra.putString("extra_software", software);
        extra.putString("extra_hardware", firmware);
        extra.putString("extra_wifi_ssid", wifi);
        DeviceInfoDialog<T> dlgFragment = newInstance(extra);
        dlgFragment.show(activity.getSupportFragmentManager(), DeviceInfoDialog.class.getSimpleName());
        return dlgFragment;
    }

    /**
     * The argument bundle is the only way the values reach setViewData; an instance without
     * arguments shows empty fields, because every string stays null.
     */
    public static <T extends ActivityBase> DeviceInfoDialog<T> newInstance(Bundle extra) {
        DeviceInfoDialog<T> dlgFragment = new DeviceInfoDialog<T>();
        dlgFragment.setArguments(extra);
        return dlgFragment;
    }

    @Override
    @Size(min = 1L)
    protected String getWindowBackgroundReset() {
        return "#DDDDDC";
    }

    @Override
    protected boolean resetWindowBackground() {
        return true;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_device_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnBack = view.findViewById(R.id.btn_backspace);
        btnBack.setOnClickListener(this);
        mTxtDevId = (MarqueeTextView) view.findViewById(R.id.txt_device_id);

        mTxtMacAddr = (MarqueeTextView) view.findViewById(R.id.txt_macaddr);
        mTxtSoftware = (MarqueeTextView) view.findViewById(R.id.txt_software);
        mTxtFirmware = (MarqueeTextView) view.findViewById(R.id.txt_firmware);
        mTxtDevName = (MarqueeTextView) view.findViewById(R.id.txt_device_name);
        mTxtWifi = (MarqueeTextView) view.findViewById(R.id.txt_device_wifi);
        mTxtUsed = (MarqueeTextView) view.findViewById(R.id.txt_storage_used);
        mTxtUnused = (MarqueeTextView) view.findViewById(R.id.txt_storage_unused);
        mformatSD = (Button) view.findViewById(R.id.btn_formatSDe);
        mDeviceInfoArrow = view.findViewById(R.id.img_item_arrow);

        mCoverView = (CoverView) view.findViewById(R.id.coverview);
        ((TextView) view.findViewById(R.id.txt_device_info)).setText(R.string.device_info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViewData();
    }

    /**
     * Runs from onActivityCreated, after onViewCreated has bound the views. It must run before
     * onResume, which finds the camera by the UID text set here. Missing keys leave the matching
     * view empty.
     */
    private void setViewData() {
        String uid = null;
        String name = null;
        String macAddr = null;
        String software = null;
        String firmware = null;
        String wifi = null;

        if (getArguments() != null) {
            uid = getArguments().getString("extra_p2p_uid");
            name = getArguments().getString("extra_device_name");
            macAddr = getArguments().getString("extra_mac_addr");
            software = getArguments().getString("extra_software");
            firmware = getArguments().getString("extra_hardware");
            wifi = getArguments().getString("extra_wifi_ssid");

        }
        dbg.w(uid, macAddr, software, firmware, wifi);
        mTxtDevId.setText(uid);
        mTxtMacAddr.setText(macAddr);
        mTxtSoftware.setText(software);
        mTxtFirmware.setText(firmware);
        mTxtDevName.setText(name);
        mTxtWifi.setText(wifi);

        // outside elife, shared devices can be neither renamed nor formatted
        if (!mAppLocal.isFromElife() && AppLocal.isDeviceFromShared(mTxtDevId.getText().toString())) {
            mDeviceInfoArrow.setVisibility(View.GONE);
            mformatSD.setVisibility(View.GONE);
        } else {
            // The listeners are attached only in this branch, so for a shared device outside
            // elife, tapping the name or the format button does nothing.
            mTxtDevName.setOnClickListener(this);
            mformatSD.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                dismiss();
                break;

            case R.id.txt_device_name:
                // The new name comes back through onRenameDialogYes.
                RenameDialog.show(getBaseActivity(), mTxtDevName.getText().toString(), this);
                break;

            case R.id.btn_formatSDe:
                // 清除SD卡
                ConfirmDialog.show(getBaseActivity(), null, this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no camera matches the UID, no storage request is sent and no overlay is shown.
        // onDestroy then has nothing to unregister.
        mIpCamera = AppLocal.getIpCamera(mTxtDevId.getText().toString());
        if (mIpCamera != null) {
            mCoverView.showLoading();
            // The reply arrives as ioType 986 in onP2PMediaEvent, which fills the storage fields
            // and hides this overlay.
            mIpCamera.getStorageInfo();
            mIpCamera.addEventCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onResume so the camera stops calling back into this
        // dialog.
        if (mIpCamera != null) {
            mIpCamera.removeEventCallback(this);
        }
    }

    @Override
    public void onRenameDialogYes(Bundle extra, final String newName) {
        // Writing the name into the arguments keeps it if setViewData runs again on a rebuilt
        // view; the text itself is changed inside send, like the other view updates in callbacks.
        getArguments().putString("extra_device_name", newName);
        send(new Runnable() {
            public void run() {
                mTxtDevName.setText(newName);
            }
        });
    }

    /**
     * Converts a megabyte count to text with at most one truncated decimal. For example, 512 gives
     * "512MB"; 2048 gives decimal 0, so "2GB"; 2560 gives integer 2 and decimal 512, and
     * 512*10/1024 = 5, so "2.5GB"; 1100 gives decimal 76, and 760/1024 = 0, so "1.0GB". A value of
     * 0 takes the exact-multiple branch and prints "0GB".
     */
    private String getStorage(int unsignedValue) {
        String ret = null;
        int decimal = unsignedValue % GB;
        if (decimal != 0) {
            int integer = unsignedValue / GB;
            if (integer == 0) {
                ret = String.format("%sMB", unsignedValue);
            } else {
                ret = String.format("%s.%sGB", integer, decimal * 10 / GB);
            }
        } else {
            ret = String.format("%sGB", unsignedValue / GB);
        }
        return ret;
    }

    @Override
    public void onP2PMediaEvent(String uid, int ioType, final AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
        switch (ioType) {
            // format storage response
            case 988:
                // The cast assumes that ioType 988 always carries a format-storage response.
                final AVIOCTRLDEFs.SMsgAVIoctrlFormatStorageResp formatResp = (AVIOCTRLDEFs.SMsgAVIoctrlFormatStorageResp) resp;
                send(new Runnable() {
                    public void run() {
                        // After a good format the storage is queried again so the new sizes are
                        // shown; the overlay shown here is hidden again by the 986 reply.
                        if (formatResp.result == 0) // set success
                        {
                            mIpCamera.getStorageInfo();
                            mCoverView.showLoading();
                            toast(getString(R.string.format_sdcard_success));
                        } else {
                            toast(getString(R.string.format_sdcard_fail));
                        }
                    }
                });
                break;

            // storage info response
            case 986:
                final AVIOCTRLDEFs.SMsgAVIoctrlGetStorageInfoResp storgeResp = (AVIOCTRLDEFs.SMsgAVIoctrlGetStorageInfoResp) resp;
                send(new Runnable() {
                    public void run() {
                        // Both sizes go through getStorage, so they are shown as MB below 1024 and
                        // as GB with one decimal from 1024 up.
                        mTxtUnused.setText(getStorage(storgeResp.unuse_value));
                        mTxtUsed.setText(getStorage(storgeResp.used_value));
                        // A result of -1, or zero used and zero free space, is taken to mean no
                        // card can be formatted. The button is not made visible again anywhere in
                        // this class.
                        if (storgeResp.result == -1 || (storgeResp.unuse_value == 0 && storgeResp.used_value == 0)) {
                            mformatSD.setVisibility(View.GONE);
                        }
                        // The overlay is hidden whatever the result, ending the loading state
                        // started in onResume, after a format, or by onConfirmDialogYes.
                        mCoverView.hide();
                    }
                });

                break;

            default:
                break;
        }

    }

    @Override
    public void onConfirmDialogYes(Bundle extras) {
        dbg.i("sss", "sss");
        // Without a camera found in onResume, confirming does nothing and no overlay appears.
        if (mIpCamera == null) {
            return;
        }
        mIpCamera.formatStorage();
        // This "formatting" overlay stays up until a storage-info reply reaches the 986 branch of
        // onP2PMediaEvent.
        send(new Runnable() {
            public void run() {
                mCoverView.showLoading(R.string.formatting);
            }
        });
    }

    @Override
    public void onConfirmDialogNo(Bundle extras) {
    }

    /**
     * Video and audio frames are ignored; this dialog uses only the control responses delivered to
     * onP2PMediaEvent.
     */
    @Override
    public void onNewVideoFrame(String uid, AVFrame avFrame) {
    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame avFrame) {
    }

}
