/*
 * Lets the user switch four battery alarm options on a camera, found by the UID passed in the
 * launching intent. On create it registers itself as that camera's event callback and asks for the
 * current settings, showing a loading dialog until a camera event arrives. The reply of type 1141
 * sets the four switches from the camera's values. Each switch change sends all four states
 * together and records which switch moved, so that a failed reply of type 1139 flips only that
 * switch back. The callback is removed again in onDestroy.
 */
package com.zaldefen.ulifeplus.activity;

import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.CommonItemView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.dialog.LoadingDialog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class BatteryAlarmSettingActivity extends ActivityBase implements CommonItemView.OnCheckedChangeListener, OnMediaEventCallback {
    private CommonItemView mItemNotification;//电池告警通知
    private CommonItemView mItemFullCharged;//电池充满
    private CommonItemView mItemLow;//电池低
    private CommonItemView mItemCriticallyLow;//电池临界低
    private TutkCamera mIpCamera;
    private LoadingDialog mLoadingDialog;
    /**
     * Which switch the last change came from: 1 notification, 2 full charged, 3 low, 4 critically
     * low. It is 0 until a switch has been changed, and it is read only when a set reply reports
     * failure.
     */
    private int mOprItem;

    @Override
    public void preOnCreateContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the loading dialog must exist before initData runs, because initData may show
        // that dialog.
        initView();
        initData();
    }

    private void initData() {
        // With an empty UID, or when AppLocal has no camera for it, mIpCamera stays null: nothing
        // is requested, no dialog is shown, and the switch handler returns early.
        String p2pUid = getIntent().getStringExtra("extra_p2p_uid");
        if (!TextUtils.isEmpty(p2pUid)) {
            mIpCamera = AppLocal.getIpCamera(p2pUid);
            if (mIpCamera != null) {
                // Registering here is what routes the camera's replies to onP2PMediaEvent.
                mIpCamera.addEventCallback(this);
            }
        }
        if (mIpCamera != null) {
            mIpCamera.getBatteryAlarmState();
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    private void initView() {
        mItemNotification = (CommonItemView) findViewById(R.id.battery_notification);
        mItemFullCharged = (CommonItemView) findViewById(R.id.battery_full_charged);
        mItemLow = (CommonItemView) findViewById(R.id.battery_low);
        mItemCriticallyLow = (CommonItemView) findViewById(R.id.battery_critically_low);
        mLoadingDialog = new LoadingDialog(this, false);

        mItemNotification.setOnCheckedChangeListener(this);
        mItemFullCharged.setOnCheckedChangeListener(this);
        mItemLow.setOnCheckedChangeListener(this);
        mItemCriticallyLow.setOnCheckedChangeListener(this);
    }

    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {

    }


    @Override
    public void onCheckedChanged(CommonItemView view, boolean isChecked) {
        if (mIpCamera == null) {
            return;
        }
        // Every change sends the full set of four flags, each 1 when checked and 0 when not, not
        // just the switch that moved; e.g. notification on and only low on gives (1, 0, 1, 0).
        mIpCamera.setBatteryAlarmState(mItemNotification.isChecked() == true ? 1 : 0,
                mItemFullCharged.isChecked() == true ? 1 : 0,
                mItemLow.isChecked() == true ? 1 : 0,
                mItemCriticallyLow.isChecked() == true ? 1 : 0);
        switch (view.getId()) {
            case R.id.battery_notification:
                mOprItem = 1;
                break;
            case R.id.battery_full_charged:
                mOprItem = 2;
                break;
            case R.id.battery_low:
                mOprItem = 3;
                break;
            case R.id.battery_critically_low:
                mOprItem = 4;
                break;
        }
    }

    @Override
    public void onP2PMediaEvent(String uid, final int IOCMDType, final AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
        // Handling is posted with runOnUiThread so the views are only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any event type dismisses the loading dialog, not only the reply to the get
                // request.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                switch (IOCMDType) {
                    // 获取电池告警设置的应答
                    case 1141:
                        AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryAlarmResp getbatteryAlarmResp = (AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryAlarmResp) resp;
                        mItemNotification.setChecked(getbatteryAlarmResp.battery_alarm_msgpush_switch == 1, false);
                        mItemFullCharged.setChecked(getbatteryAlarmResp.battery_full_alarm_switch == 1, false);
                        mItemLow.setChecked(getbatteryAlarmResp.battery_low_alarm_switch == 1, false);
                        mItemCriticallyLow.setChecked(getbatteryAlarmResp.battery_deeplow_alarm_switch == 1, false);
                        break;
                    // 设置电池告警的应答
                    case 1139:
                        AVIOCTRLDEFs.SMsgAVIoctrlSetbatteryAlarmResp setbatteryAlarmResp = (AVIOCTRLDEFs.SMsgAVIoctrlSetbatteryAlarmResp) resp;
                        // A nonzero result counts as failure; only the switch named by mOprItem is
                        // flipped back, so the screen again shows the camera's state. With
                        // mOprItem still 0 nothing is changed.
                        if (setbatteryAlarmResp.result != 0) {
                            //失败 更新UI
                            switch (mOprItem) {
                                case 1:
                                    mItemNotification.setChecked(!mItemNotification.isChecked());
                                    break;
                                case 2:
                                    mItemFullCharged.setChecked(!mItemFullCharged.isChecked());
                                    break;
                                case 3:
                                    mItemLow.setChecked(!mItemLow.isChecked());
                                    break;
                                case 4:
                                    mItemCriticallyLow.setChecked(!mItemCriticallyLow.isChecked());
                                    break;
                            }
                        }
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the camera would keep calling back into the destroyed activity.
        if (mIpCamera != null) {
            mIpCamera.removeEventCallback(this);
        }
    }

    @Override
    public void onNewVideoFrame(String uid, AVFrame frame) {

    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame frame) {

    }


    @Override
    public int getLayoutResource() {
        return R.layout.activity_battery_setting;
    }
}
