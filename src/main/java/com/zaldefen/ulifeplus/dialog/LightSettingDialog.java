/*
 * Lets the user set a camera's light timing: a PIR light duration picked from three fixed options
 * (1, 5 or 20) and a manual duration in minutes picked on hour and minute wheels. When the view is
 * created the dialog builds the wheel lists, registers itself as the camera's event callback, asks
 * the device for its current times and shows a loading dialog. The query reply (1014) sets the
 * highlighted option and the manual time text. Choosing an option or pressing Done sends both
 * values to the device. The set reply (1012) commits the pending manual time only when the result
 * is 0. The callback is removed in onDestroy.
 */
package com.zaldefen.ulifeplus.dialog;

import android.content.res.Resources;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.goscam.view.wheelscrollview.WheelPicker;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.List;

/**
 * The media callback is implemented only for the light time replies in onP2PMediaEvent; the audio
 * and video frame callbacks are empty.
 */
public class LightSettingDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener, OnMediaEventCallback {

    /**
     * These constants mark which of the three PIR options is highlighted; onClick and
     * setPirShowTime map them to 1, 5 and 20.
     */
    private static final int CHECKED_THREE = 3;
    private static final int CHECKED_TWO = 2;
    private static final int CHECKED_ONE = 1;

    private static final String HOUR_STR = "h";
    private static final String MINUTE_STR = "min";
    private TextView mTxt_tittle, mTv_time, mTv_item1, mTv_item2, mTv_item3, mTv_cancle, mTv_done;
    private ImageButton mBtn_backspace;
    /**
     * Option three stays highlighted until the device reply or a click changes it.
     */
    private int isChecked = CHECKED_THREE;
    private String mP2PUid;
    private TutkCamera mIpCamera;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout mItem_manul_setting, mRl_pir;
    /**
     * PIR duration last received from the device or last chosen; Done sends it unchanged next to
     * the new manual time.
     */
    private int mPirLightTime;
    /**
     * Manual duration in minutes that the device has confirmed; it is shown in mTv_time.
     */
    private int mManLightTime;
    /**
     * Wheel indexes into mHourList and mMinuteList; they change only through the selection
     * listeners, and both start at 0.
     */
    private int mHourSelectePoi, mMinuteSelectePoi;
    private List<String> mHourList, mMinuteList;
    /**
     * Manual minutes sent and waiting for a set reply; a successful reply copies it into
     * mManLightTime.
     */
    private int mManPreSetTime;

    public WheelPicker mWheelPickerHour, mWheelPickerMin;

    /**
     * The bundle goes in as fragment arguments; the camera UID is still read from the activity
     * intent in onViewCreated.
     */
    public static <T extends ActivityBase> LightSettingDialog<T> show(T activityBase, Bundle bundle) {
        LightSettingDialog dlg = new LightSettingDialog();
        dlg.setArguments(bundle);
        dlg.show(activityBase.getSupportFragmentManager(), LightSettingDialog.class.getSimpleName());
        return dlg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the wheels' setData calls below, which read the lists it builds.
        initData();
        mLoadingDialog = new LoadingDialog(getBaseActivity(), false);
        mTxt_tittle = (TextView) view.findViewById(R.id.tv_tittle);
        mItem_manul_setting = (RelativeLayout) view.findViewById(R.id.item_manul_setting);
        mRl_pir = (RelativeLayout) view.findViewById(R.id.rl_PIR);
        mTv_item1 = (TextView) view.findViewById(R.id.tv_lightsetting1);
        mTv_item2 = (TextView) view.findViewById(R.id.tv_lightsetting2);
        mTv_item3 = (TextView) view.findViewById(R.id.tv_lightsetting3);
        mTv_time = (TextView) view.findViewById(R.id.tv_time);
        mTv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
        mTv_done = (TextView) view.findViewById(R.id.tv_done);
        mBtn_backspace = (ImageButton) view.findViewById(R.id.btn_backspace);
        mWheelPickerHour = (WheelPicker) view.findViewById(R.id.option_hour);
        mWheelPickerMin = (WheelPicker) view.findViewById(R.id.option_min);
        mWheelPickerHour.setData(mHourList);
        mWheelPickerMin.setData(mMinuteList);
        mWheelPickerHour.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                mHourSelectePoi = position;
            }
        });

        mWheelPickerMin.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                mMinuteSelectePoi = position;
            }
        });
        mTv_item1.setOnClickListener(this);
        mTv_item2.setOnClickListener(this);
        mTv_item3.setOnClickListener(this);
        mItem_manul_setting.setOnClickListener(this);
        mItem_manul_setting.setOnClickListener(this);
        mBtn_backspace.setOnClickListener(this);
        mTv_cancle.setOnClickListener(this);
        mTv_done.setOnClickListener(this);

        mTxt_tittle.setText(R.string.light_control);
        // The UID comes from the hosting activity's intent, so that activity must carry
        // "extra_p2p_uid" for the camera lookup.
        mP2PUid = getActivity().getIntent().getStringExtra("extra_p2p_uid");
        mIpCamera = AppLocal.getIpCamera(mP2PUid);
        // Registering before the query below lets this dialog receive the query's reply.
        mIpCamera.addEventCallback(LightSettingDialog.this);
        mIpCamera.getLightOnTime();

        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Builds "0h".."99h" (100 entries) and "0min".."59min" (60 entries), so a wheel position
        // is also its numeric value.
        mHourList = new ArrayList<>();
        mMinuteList = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            mHourList.add(i + HOUR_STR);
            if (i < 60) {
                mMinuteList.add(i + MINUTE_STR);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                dismiss();
                break;
            case R.id.tv_lightsetting1:
                isChecked = CHECKED_ONE;
                mPirLightTime = 1;
                setCheckedIcon();
                // Sends the new PIR time together with the confirmed manual time and shows the
                // loading dialog until the reply arrives.
                setPirLightTime2Dev();
                break;
            case R.id.tv_lightsetting2:
                isChecked = CHECKED_TWO;
                mPirLightTime = 5;
                setCheckedIcon();
                setPirLightTime2Dev();
                break;
            case R.id.tv_lightsetting3:
                isChecked = CHECKED_THREE;
                mPirLightTime = 20;
                setCheckedIcon();
                setPirLightTime2Dev();
                break;
            case R.id.item_manul_setting:
                toManul();
                break;
            case R.id.tv_cancel:
                toSetting();
                break;
            case R.id.tv_done:
                // Parses the wheel labels back into numbers, e.g. "2h" and "30min" give 2*60+30 =
                // 150 minutes.
                String hourStr = mHourList.get(mHourSelectePoi);
                String minStr = mMinuteList.get(mMinuteSelectePoi);
                int hour = Integer.valueOf(hourStr.replace(HOUR_STR, ""));
                int min = Integer.valueOf(minStr.replace(MINUTE_STR, ""));
                mManPreSetTime = hour * 60 + min;
                // Unlike the option clicks, this path shows no loading dialog; the 1012 reply
                // still dismisses one only if it is showing.
                mIpCamera.setLightTime(mPirLightTime, mManPreSetTime);
                toSetting();
                break;
        }
    }

    /**
     * Switches the layout to the wheel editor; toSetting reverses each visibility change.
     */
    private void toManul() {
        mBtn_backspace.setVisibility(View.GONE);
        mTv_cancle.setVisibility(View.VISIBLE);
        mTv_done.setVisibility(View.VISIBLE);
        mTxt_tittle.setText(R.string.light_control_manul);
        mItem_manul_setting.setVisibility(View.GONE);
        mRl_pir.setVisibility(View.GONE);
        mWheelPickerHour.setVisibility(View.VISIBLE);
        mWheelPickerMin.setVisibility(View.VISIBLE);
    }

    private void toSetting() {
        mBtn_backspace.setVisibility(View.VISIBLE);
        mTv_cancle.setVisibility(View.INVISIBLE);
        mTv_done.setVisibility(View.INVISIBLE);
        mTxt_tittle.setText(R.string.light_control);
        mItem_manul_setting.setVisibility(View.VISIBLE);
        mRl_pir.setVisibility(View.VISIBLE);
        mWheelPickerHour.setVisibility(View.GONE);
        mWheelPickerMin.setVisibility(View.GONE);
    }

    /**
     * Resets all three options to the unselected background first, so exactly one is highlighted
     * when isChecked is 1, 2 or 3.
     */
    private void setCheckedIcon() {
        Resources resources = getResources();
        Drawable drawable1 = resources.getDrawable(R.drawable.shape_tv_light_select);
        Drawable drawable2 = resources.getDrawable(R.drawable.shape_tv_light_noselect);
        mTv_item1.setBackground(drawable2);
        mTv_item2.setBackground(drawable2);
        mTv_item3.setBackground(drawable2);
        if (isChecked == CHECKED_THREE) {
            mTv_item3.setBackground(drawable1);
        } else if (isChecked == CHECKED_TWO) {
            mTv_item2.setBackground(drawable1);
        } else if (isChecked == CHECKED_ONE) {
            mTv_item1.setBackground(drawable1);
        }
    }

    @Override
    public void onP2PMediaEvent(String p2PUid, int messageType,
                                final AVIOCTRLDEFs.SMsgAVIoctrlBaseResp baseResp, Object... args) {
        switch (messageType) {
            // light time query response
            case 1014: {
                // The views are changed inside runOnUiThread, so this works whatever thread
                // delivers the camera event.
                final AVIOCTRLDEFs.SMsgAVIoctrlGetLightTimeResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetLightTimeResp) baseResp;
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        // Both times are stored so later option clicks resend the manual time and
                        // Done resends the PIR time.
                        mPirLightTime = resp.un_pir_time;
                        mManLightTime = resp.un_man_time;
                        setPirShowTime(resp.un_pir_time);
                        setUserLightTimeShow(resp.un_man_time);

                    }
                });
            }
            break;
            // light time set response
            case 1012: {
                final AVIOCTRLDEFs.SMsgAVIoctrlSetLightTimeResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlSetLightTimeResp) baseResp;
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        // A result of 0 counts as success; on any other value mManLightTime and
                        // the displayed text stay as they were.
                        if (resp.result == 0) {
                            toast(R.string.set_success);
                            mManLightTime = mManPreSetTime;
                            setUserLightTimeShow(mManLightTime);
                        } else {
                            toast(R.string.set_fail);
                        }
                    }
                });
            }
            break;
        }
    }

    private void setPirShowTime(int time) {
        // A time other than 1, 5 or 20 leaves isChecked as it was, and the current highlight is
        // redrawn.
        switch (time) {
            case 1:
                isChecked = CHECKED_ONE;
                break;
            case 5:
                isChecked = CHECKED_TWO;
                break;
            case 20:
                isChecked = CHECKED_THREE;
                break;
        }
        setCheckedIcon();
    }

    private void setUserLightTimeShow(int time) {
        // Negative times are ignored and the text is left unchanged.
        if (time < 0) {
            return;
        }
        String text = "";
        if (time == 0) {
            text = "0min";
        } else if (time < 60) {
            text = time + MINUTE_STR;
        } else if (time >= 60) {
            // For 150 minutes this gives 150/60 = 2 and 150%60 = 30, shown as "2h30min"; 45 gives
            // "45min".
            text = time / 60 + HOUR_STR + time % 60 + MINUTE_STR;
        }
        mTv_time.setText(text);
    }

    private void setPirLightTime2Dev() {
        // Matching the pending value to the confirmed one means a successful reply to a PIR change
        // redisplays the same manual time.
        mManPreSetTime = mManLightTime;
        switch (isChecked) {
            case CHECKED_THREE:
                mIpCamera.setLightTime(20, mManLightTime);
                break;
            case CHECKED_TWO:
                mIpCamera.setLightTime(5, mManLightTime);
                break;
            case CHECKED_ONE:
                mIpCamera.setLightTime(1, mManLightTime);
                break;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_light_setting;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Removing the callback stops the camera from calling back into a destroyed dialog.
        if (mIpCamera != null) {
            mIpCamera.removeEventCallback(this);
        }
    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame frame) {
    }

    @Override
    public void onNewVideoFrame(String uid, AVFrame frame) {
    }
}
