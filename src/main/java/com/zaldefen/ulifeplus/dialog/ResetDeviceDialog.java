/*
 * Shows the factory-reset screen for the camera whose P2P UID comes from the host activity's
 * intent extra "extra_p2p_uid". Tapping the reset area opens a confirmation dialog; confirming
 * shows a loading dialog and sends the reset command to the camera. The dialog registers for
 * camera media events in onViewCreated and unregisters in onDestroy. When an event of type 1016
 * arrives, both helper dialogs are dismissed, and a success toast appears if the result is 0.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.dialog.setup.ResetDeviceFinalDialog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * 设备恢复出厂设置
 */
public class ResetDeviceDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener,
        OnMediaEventCallback {
    public static <T extends ActivityBase> ResetDeviceDialog<T> show(T activity, Bundle b) {
        ResetDeviceDialog<T> rd = new ResetDeviceDialog<>();
        rd.setArguments(b);
        rd.show(activity.getSupportFragmentManager(), ResetDeviceDialog.class.getSimpleName());
        return rd;
    }

    private TextView mTxtTitle;
    /**
     * Read from the activity's intent, not from this dialog's arguments.
     */
    protected String mP2PUid;
    private TutkCamera mIpCamera;
    private RelativeLayout mInitLayout;
    private ResetDeviceFinalDialog mResetDeviceFinalDialog;
    private LoadingDialog mLoadingDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_device_init;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mP2PUid = getActivity().getIntent().getStringExtra("extra_p2p_uid");
        // The camera is looked up in AppLocal by UID; from here until onDestroy its events reach
        // onP2PMediaEvent.
        mIpCamera = AppLocal.getIpCamera(mP2PUid);
        mIpCamera.addEventCallback(this);

        mInitLayout = (RelativeLayout) view.findViewById(R.id.layout_reset);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_device_info);

        mTxtTitle.setText(getString(R.string.device_init));
        mInitLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                dismiss();
                break;
            case R.id.layout_reset:
                //确认后发送恢复出厂设置指令
                mLoadingDialog = new LoadingDialog(getContext(), false);
                mResetDeviceFinalDialog = new ResetDeviceFinalDialog(getContext(), R.style.MyDialog);
                mResetDeviceFinalDialog.setOnDoneClickCallback(new ResetDeviceFinalDialog.OnDoneClickCallback() {
                    @Override
                    public void onYes() {
                        mLoadingDialog.show();
                        mIpCamera.setDevReset();
                    }
                });
                mResetDeviceFinalDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewVideoFrame(String uid, AVFrame frame) {

    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame frame) {

    }

    @Override
    public void onP2PMediaEvent(String uid, int type, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... object) {
        // Type 1016 is handled as the reset reply, so resp is cast to SMsgAVIoctrlResetResp.
        if (type == 1016) {

            mLoadingDialog.dismiss();
            mResetDeviceFinalDialog.dismiss();

            int result = ((AVIOCTRLDEFs.SMsgAVIoctrlResetResp) resp).result;
            // A result of 0 shows the toast, posted to the UI thread through the activity; any
            // other result only closes the dialogs.
            if (result == 0) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.setting_ok);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addEventCallback in onViewCreated, so this dialog stops getting camera
        // events.
        mIpCamera.removeEventCallback(this);
    }
}
