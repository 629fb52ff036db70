/*
 * Builds and drives a camera settings screen: it binds the settings rows, sends the user's changes
 * to the camera, and redraws the rows from the camera's replies. onViewCreated wires the rows and
 * sends first queries for music, recording time and battery. onResume registers for camera events,
 * schedules a delayed full-parameter request and a timeout, and hides rows the camera's abilities
 * rule out. Every request shows one shared loading dialog. Replies arrive in
 * onHandleFramgentUiMessage keyed on msg.arg1, which stores values, redraws rows and closes the
 * dialog. Rows are redrawn with listeners detached so that these updates do not echo back as new
 * commands. Mirror and flip state is kept in mVideoMode, which getVideoMode encodes.
 */
package com.zaldefen.ulifeplus.fragment;

import android.content.Intent;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.ipc.DeviceAbilityInfoV3;
import android.zaldefen.media.ipc.IpCamera;
import android.zaldefen.media.ipc.TutkCamera;
import android.goscam.utils.StringUtils;
import android.zaldefen.view.CommonItemMotionView;
import android.zaldefen.view.CommonItemView;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.MarqueeTextView;
import android.zaldefen.view.SegmentView;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.BatteryAlarmSettingActivity;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.activity.TempMonitorActivity;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;
import com.zaldefen.ulifeplus.dialog.DeviceInfoDialog;
import com.zaldefen.ulifeplus.dialog.LightSettingDialog;
import com.zaldefen.ulifeplus.dialog.LoadingDialog;
import com.zaldefen.ulifeplus.dialog.MusicDialog;
import com.zaldefen.ulifeplus.dialog.ResetDeviceDialog;
import com.zaldefen.ulifeplus.dialog.ResetTimeDialog;
import com.zaldefen.ulifeplus.dialog.SharedToFriendDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep3Dialog;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.ref.WeakReference;

public class DevSettingsFragment extends MediaBaseFragment implements CommonItemView.OnCheckedChangeListener,
        SegmentView.OnSegmentChangedListener, CommonItemMotionView.OnItemSelectedListener,
        MusicDialog.OnDialogFragmentDismiss {
    /**
     * Internal arg1 code for the message onResume posts to itself; the matching case in
     * onHandleFramgentUiMessage calls getAllParam. It shares that switch with device reply codes,
     * so it must not equal any of them.
     */
    private static final int MSG_REQUEST_ALL_PARAMS = 17;
    private MarqueeTextView mTxtDeviceId;
    private MarqueeTextView mTxtMacAddress;
    private MarqueeTextView mTxtSoftVersion;
    private MarqueeTextView mTxtFirmwareVer;
    private MarqueeTextView mTxtWifiSSID;
    private CommonItemView mItemWifiSet;
    private View mWifiSetDivider;
    private CommonItemView mItemInfo;
    private CommonItemMotionView mItemMotion;
    private LoadingDialog mLoadingDialog;
    private CoverView mCoverView;
    /**
     * Delay in milliseconds, here 5000, before the timeout message posted in onResume fires.
     */
    private final static int REQUEST_TIMEOUT_MS = 5 * 1000;
    /**
     * Read once from the host activity in onViewCreated; every request and query in this fragment
     * goes through it.
     */
    private TutkCamera mIpCamera;
    private CommonItemView mItemLightControl;
    private CommonItemView mItemDeviceInit;
    private CommonItemView mItemDevShare;
    private CommonItemView mItemManualVideo;
    private CommonItemView mItemPirDetection;
    private CommonItemMotionView mItemSoundDetection;
    private CommonItemView mItemTimeSetting;
    private CommonItemView mItemMirrorMode;
    private CommonItemView mItemFlipMode;
    private CommonItemView mItemTemperaturAlarm;
    private RelativeLayout mRlMusic;
    private CommonItemView mItemMusic;
    private TextView mMusicName;
    private CommonItemMotionView mItemRecordingTime;
    /**
     * Chosen by resetAbility from the camera's abilities and passed to the music dialog each time
     * it is opened.
     */
    private boolean isUseNewMusic = false;
    private MusicDialog mMusicDialog;
    /**
     * Selector index, not seconds: 0 is 20S, 1 is OFF, 2 is 60 and 3 is 90. Only the 791 reply
     * sets it. The 789 reply with result 1 moves the selector back to it.
     */
    private int mCurRecordTimeType; //自定义录像时间

    private RelativeLayout mRlBattery;
    private CommonItemView mItemBattery;
    private ImageView mImgBattery;
    private ImageView mImgBatteryCharge;


    /**
     * Delayed runnable that ends a request nobody answered. It hides the cover view, shows the
     * timeout toast and closes the loading dialog. It holds only weak references, so a pending
     * post does not keep the fragment, view or dialog alive.
     */
    static class TimeOut implements Runnable {
        WeakReference<DevSettingsFragment> ref;
        WeakReference<CoverView> view;
        WeakReference<LoadingDialog> dialog;

        public TimeOut(DevSettingsFragment context, CoverView view) {
            this.ref = new WeakReference<>(context);
            this.view = new WeakReference<>(view);
        }

        public TimeOut(DevSettingsFragment context, CoverView view, LoadingDialog dialog) {
            this.ref = new WeakReference<>(context);
            this.view = new WeakReference<>(view);
            this.dialog = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            // The toast needs the fragment and the hide needs the view, so this block runs only
            // when both are still reachable.
            if (ref.get() != null && view.get() != null) {
                view.get().hide();
                ref.get().toast(R.string.request_timeout);
            }

            if (dialog.get() != null) {
                dialog.get().dismiss();
            }
        }
    }

    /**
     * Created in onViewCreated and posted from onResume. The 961 all-parameters case removes it,
     * so no timeout toast appears once the settings arrive.
     */
    private TimeOut timeOutRunnable;
    /**
     * These device strings stay null until the 817 or 961 reply fills them. The info dialog and
     * the wifi setup read them.
     */
    private String mDevId;
    private String mMacAddr;
    private String mSoftware;
    private String mFirmware;
    private String mModelNum;
    private String mWifiSSID;
    /**
     * Sets the bundle as the fragment's arguments before the fragment is attached, as the platform
     * requires.
     */
    public static DevSettingsFragment newInstance(Bundle bundle) {
        DevSettingsFragment fragment = new DevSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean mAlarmCtrlEnabled = false;
    private final boolean mMotionDectectionEnabeld = false;
    /**
     * The code compares whole values rather than testing bits, so only 0 to 3 are meaningful. For
     * example 2 reads as flip only, while a value such as 5 reads as neither mirror nor flip.
     */
    private int mVideoMode = 0; //第一个位代表镜像,第二个位代表翻转.
    /**
     * Used as an index into IpCamera.Quality.values(), so it depends on that enum's declaration
     * order. The 961 reply overwrites it.
     */
    private int mVideoQuality = 1; // 0: HD  1:SD
    /**
     * Kept in 0..4 by updateItemAlarmRing.
     */
    private int mAlarmRingNum = 0;

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.fragment_devsettings;
    }

    @Override
    public int getFragmentTag() {
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the host activity first, because the selector listeners, the view reloads and
        // the three queries at the end of this method all use this field.
        mIpCamera = getBaseActivity().getIpCamera();
        view.findViewById(R.id.btn_remove_device).setOnClickListener(this);
        mItemWifiSet = (CommonItemView) view.findViewById(R.id.item_wifi_setup);
        mWifiSetDivider = view.findViewById(R.id.devsetting_view);
        mItemWifiSet.setOnClickListener(this);
        // One dialog serves every request. Each set call shows it, and a reply case, the -2 case
        // or TimeOut closes it.
        mLoadingDialog = new LoadingDialog(getBaseActivity(),false);
        mCoverView = (CoverView) view.findViewById(R.id.coverview);
        mItemInfo = (CommonItemView) view.findViewById(R.id.item_device_info);
        mItemMotion = (CommonItemMotionView) view.findViewById(R.id.item_motion_detection);
        mTxtDeviceId = (MarqueeTextView) view.findViewById(R.id.txt_device_id);
		mTxtMacAddress = (MarqueeTextView) view.findViewById(R.id.txt_macaddr);
        mTxtSoftVersion = (MarqueeTextView) view.findViewById(R.id.txt_software);
        mTxtFirmwareVer = (MarqueeTextView) view.findViewById(R.id.txt_firmware);
        mItemManualVideo = (CommonItemView) view.findViewById(R.id.item_manual_video);
        mItemPirDetection = (CommonItemView) view.findViewById(R.id.item_infrared_detection);
        mItemSoundDetection = (CommonItemMotionView) view.findViewById(R.id.item_sound_detection);
        // Under the is_voox or is_RCA flag the sound selector's middle option is hidden, leaving
        // high, low and off.
        if(getResources().getBoolean(R.bool.is_voox) || getResources().getBoolean(R.bool.is_RCA)){
            mItemSoundDetection.setMiddleButtonInvisiable();
        }
        mItemLightControl = (CommonItemView) view.findViewById(R.id.item_light_control);
        mItemDeviceInit = (CommonItemView) view.findViewById(R.id.item_device_init);
        // Light control and device reset are shown only when the is_videolight or is_homecam flag
        // is set.
        if(!getResources().getBoolean(R.bool.is_videolight) && !getResources().getBoolean(R.bool.is_homecam)) {
            mItemLightControl.setVisibility(View.GONE);
            mItemDeviceInit.setVisibility(View.GONE);
        }
        mRlMusic = (RelativeLayout) view.findViewById(R.id.rl_music);
        mItemMusic = (CommonItemView) view.findViewById(R.id.item_music);
        //自定义录像时间
        mItemRecordingTime = (CommonItemMotionView) view.findViewById(R.id.item_recording_time);
        mMusicName = (TextView) view.findViewById(R.id.music_name);

        // 电池电量
        mRlBattery = (RelativeLayout) view.findViewById(R.id.rl_battery);
        mItemBattery = (CommonItemView) view.findViewById(R.id.item_battery);
        mImgBattery = (ImageView) view.findViewById(R.id.img_battery);
        mImgBatteryCharge = (ImageView) view.findViewById(R.id.img_battery_charge);


        mItemTimeSetting = (CommonItemView) view.findViewById(R.id.item_time_setting);


        mItemMirrorMode = (CommonItemView) view.findViewById(R.id.item_mirror_mode);
        mItemFlipMode = (CommonItemView) view.findViewById(R.id.item_flip_mode);

        mItemLightControl = (CommonItemView) view.findViewById(R.id.item_light_control);
        mItemTemperaturAlarm = (CommonItemView) view.findViewById(R.id.item_device_temperature);
        mItemDevShare = (CommonItemView) view.findViewById(R.id.item_device_share);
        // The share row is hidden when the is_uplus_eye flag is set.
        if (getResources().getBoolean(R.bool.is_uplus_eye)) {
            mItemDevShare.setVisibility(View.GONE);
        }

        // Toggle rows report to onCheckedChanged and click rows report to onClick. Both dispatch
        // on the view id.
        mItemMirrorMode.setOnCheckedChangeListener(this);
        mItemFlipMode.setOnCheckedChangeListener(this);
        mItemTemperaturAlarm.setOnClickListener(this);
        mItemManualVideo.setOnCheckedChangeListener(this);
        mItemInfo.setOnClickListener(this);
        mItemDevShare.setOnClickListener(this);
        mItemTimeSetting.setOnClickListener(this);

        mItemDeviceInit.setOnClickListener(this);
        mRlMusic.setOnClickListener(this);
        mItemMusic.setOnClickListener(this);
        mItemBattery.setOnClickListener(this);
        //自定义录像时间
        mItemRecordingTime.setContentText("20S", "OFF", "60", "90");
        mItemRecordingTime.setMiddleButtonInvisiable();
        mItemRecordingTime.setOnItemSelectedListener(new CommonItemMotionView.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int index) {
                if (mIpCamera == null)
                    return;
                int size;
                // Turns the selector index into seconds; for example index 3 sends 90. An unknown
                // index sends 0, the same value as OFF.
                switch (index) {
                    case 0: //20秒
                        size = 20;
                        break;

                    case 1: //OFF
                        size = 0;
                        break;

                    case 2: //60秒
                        size = 60;
                        break;

                    case 3: //90秒
                        size = 90;
                        break;

                    default:
                        size = 0;
                        break;
                }

                //设置录像时长
                mIpCamera.setRcdTime(size);

                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            }
        });

        // Recording time and music start hidden unless is_voox is set. The is_RCA block below must
        // run after this one, because it shows the recording time row again.
        if (!getResources().getBoolean(R.bool.is_voox)){
            mItemRecordingTime.setVisibility(View.GONE);
            mRlMusic.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.is_RCA)){
            mItemDevShare.setVisibility(View.GONE);
            mItemRecordingTime.setVisibility(View.VISIBLE);
        }

        mItemLightControl.setOnClickListener(this);
        mItemMotion.setOnItemSelectedListener(this);
        // Sends sound sensitivity as HIGH=3, MIDDLE=2, LOW=1, OFF=0, the reverse of
        // setSoundDetectNotInvokeListener. The 1008 reply closes the dialog.
        mItemSoundDetection.setOnItemSelectedListener(new CommonItemMotionView.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int index) {
                if (mIpCamera == null) return;
                int size;
                switch (index) {
                    case CommonItemMotionView.TYPE_HIGH: // 高灵敏度
                        size = 3;
                        break;

                    case CommonItemMotionView.TYPE_MIDDLE: // 中灵敏度
                        size = 2;
                        break;

                    case CommonItemMotionView.TYPE_LOW: // 低灵敏度
                        size = 1;
                        break;

                    case CommonItemMotionView.TYPE_OFF: // 关
                        size = 0;
                        break;

                    default:
                        size = 0;
                        break;
                }
                mIpCamera.setVoiceDectetionLev(size);
                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            }
        });

        // Built only after mCoverView and mLoadingDialog are set, because TimeOut keeps the
        // instances it receives here.
        timeOutRunnable = new TimeOut(this, mCoverView, mLoadingDialog);
        mMusicDialog = new MusicDialog();
        mMusicDialog.setOnDialogFragmentDismiss(this);
        // The replies are parsed in the cases that cast to GetAlarmRingResp (953),
        // GetRcdDurationResp (791) and GetbatteryResp (1137).
        mIpCamera.getMusicState();
        //获取录像时间
        mIpCamera.getRcdTime();
        // 获取电池电量
        mIpCamera.getBatteryState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, and resetAbility there can show the music row again. For
        // that reason the 961 case checks for a shared device again and reapplies the restricted
        // layout.
        if (!mAppLocal.isFromElife() && AppLocal.isDeviceFromShared(mP2PUid)) {//判断是否是好友分享
            reloadViewsForSharedDevice();
        }
    }


    /**
     * 更新设备能力
     */
    private void resetAbility(DeviceAbilityInfoV3 ability) {
        // With no ability data only the PIR row is hidden; every other row keeps its visibility.
        if (ability == null) {
            mItemPirDetection.setVisibility(View.GONE);
             return;
        }

        // Except for the music row, this method only hides rows for missing abilities and never
        // shows them. reloadViewsState(allParamResq) later sets visibility in both directions.
        if (!ability.isC_pir_flag())
            mItemPirDetection.setVisibility(View.GONE);
        if (!ability.isC_temperature_flag() || getResources().getBoolean(R.bool.is_qilive_app))
            mItemTemperaturAlarm.setVisibility(View.GONE);
        if (!ability.isC_audio_alarm_detection_flag())
            mItemSoundDetection.setVisibility(View.GONE);
        if (!ability.isC_motion_detection_flag())
            mItemMotion.setVisibility(View.GONE);
		// Hides the battery row only when the flag is 0. Any other value leaves it as it is;
		// reloadViewsState shows it only for exactly 1.
		if (ability.getBatteryFlag() == '\0') {
            mRlBattery.setVisibility(View.GONE);
        }


        // Align1 selects the music list: 3 shows the row with the old list, 4 shows it with the
        // new list, 0 hides it. Any other value leaves both the row and isUseNewMusic unchanged.
        if (ability.getAlign1() == 3) {
            mRlMusic.setVisibility(View.VISIBLE);
            isUseNewMusic = false;
        } else if (ability.getAlign1() == 4) {
            mRlMusic.setVisibility(View.VISIBLE);
            isUseNewMusic = true;
        }else if (ability.getAlign1() == 0){
            mRlMusic.setVisibility(View.GONE);
        }


        // Under is_voox the wifi row is hidden. A true temperature flag then forces the music row
        // on with the old list, overriding the align1 result above. Manual recording is hidden
        // when its flag is 0.
        if (getResources().getBoolean(R.bool.is_voox)) {//Voox不显示wifi设置
            mItemWifiSet.setVisibility(View.GONE);
            if (ability.getTemperatureFlag()) {
                mRlMusic.setVisibility(View.VISIBLE);
                isUseNewMusic = false;
            }
            int mManualVideoFlag = ability.getManualVideoFlag();
            if (mManualVideoFlag == '\0') {
                mItemManualVideo.setVisibility(View.GONE);
            }
        }


        // Under is_RCA the manual recording row is visible exactly when its flag is nonzero, so it
        // can be shown again as well as hidden.
        if (getResources().getBoolean(R.bool.is_RCA)) {
            mItemWifiSet.setVisibility(View.GONE);//不显示wifi设置
            int mManualVideoFlag = ability.getManualVideoFlag();
            mItemManualVideo.setVisibility(mManualVideoFlag != '\0' ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Disables the row without touching its visibility, so it stays on screen greyed out.
     */
    private void hideAbility(View item) {
        item.setEnabled(false);
    }

    /**
     * 视频质量: 0:高清 1:标清
     */
    @Override
    public void onSegmentChanged(SegmentView view, int segmentIndex) {

        // The offline check comes before the dialog is shown, so an offline camera gets a toast
        // and no spinner.
        if (mIpCamera == null || !mIpCamera.isConnnected()) {
            toast(R.string.ipc_offline);
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        switch (segmentIndex) {

            case 0:
                mVideoQuality = 0;
                break;
            case 1:
                mVideoQuality = 1;
                break;
            default:
                return;
        }

        // The index picks an enum constant by position; for example mVideoQuality 1 gives
        // values()[1].
        IpCamera.Quality quality = IpCamera.Quality.values()[mVideoQuality];
        dbg.w("switch quality: " + quality);
        mIpCamera.setQuality(quality);
    }

    /**
     * 设置移动侦测灵敏度
     */
    @Override
    public void onItemSelectedListener(int index) {

        if (mIpCamera == null)
            return;

        int size;
        // A lower number means more sensitive: HIGH=30, MIDDLE=60, LOW=90, OFF=100.
        // setMotionDetectNotInvokeListener reads replies back by range; for example 60 shows
        // MIDDLE.
        switch (index) {
            case CommonItemMotionView.TYPE_HIGH: // 高灵敏度
                size = 30;
                break;

            case CommonItemMotionView.TYPE_MIDDLE:
                size = 60;
                break;

            case CommonItemMotionView.TYPE_LOW:
                size = 90;
                break;

            case CommonItemMotionView.TYPE_OFF: // 关
                size = 100;
                break;

            default:
                size = 100;
                break;
        }
        mIpCamera.setMotionDetect(size);
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    /**
     * 选择状态改变
     */
    @Override
    public void onCheckedChanged(CommonItemView v, boolean isChecked) {
        boolean isMirror, isFlip;
        try {
            // The camera must be connected before any request; otherwise a toast is shown and
            // nothing is sent.
            if (mIpCamera != null && mIpCamera.isConnnected()) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            } else {
                toast(R.string.ipc_offline);
                return;
            }
            switch (v.getId()) {
                // Reads the current mirror and flip from mVideoMode, inverts mirror and encodes
                // again. Mode 2 (flip only) becomes getVideoMode(true, true) = 3. mVideoMode
                // itself changes only when the 881 reply reports success.
                case R.id.item_mirror_mode: // 镜像
                    isMirror = 1 == mVideoMode || 3 == mVideoMode;
                    isFlip = 2 == mVideoMode || 3 == mVideoMode;
                    int videoMode = getVideoMode(!isMirror, isFlip);
                    mIpCamera.setVideoMode(videoMode);
                    break;

                // Same as mirror but inverts flip: mode 3 becomes getVideoMode(true, false) = 1,
                // and mode 0 becomes 2.
                case R.id.item_flip_mode: // 翻转
                    isMirror = 1 == mVideoMode || 3 == mVideoMode;
                    isFlip = 2 == mVideoMode || 3 == mVideoMode;
                    videoMode = getVideoMode(isMirror, !isFlip);
                    mIpCamera.setVideoMode(videoMode);
                    break;

                case R.id.item_infrared_detection: // 人体侦测
                    // Sends 5 to turn infrared detection on and 0 to turn it off; the new checked
                    // state is used as the request.
                    mIpCamera.SetPirdetect(isChecked ? 5 : 0);
                    break;

                case R.id.item_manual_video: // 手动录像开关
                    // If the 984 reply reports failure, this toggle is flipped back.
                    mIpCamera.setManaulRecord(isChecked ? 1 : 0);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            dbg.e(ex);
        }
    }


    @Override
    public void onHandleFramgentUiMessage(PlayerActivity activity, Message msg) {
        super.onHandleFramgentUiMessage(activity, msg);
        dbg.i( "got-resp: " + msg.arg1);
        // arg1 holds either a device reply code or one of this fragment's own codes, -2 for
        // timeout and MSG_REQUEST_ALL_PARAMS. The first four codes are ignored.
        switch (msg.arg1) {
            case -32769:
            case 801:
            case 883:
            case 955:
                break;
            // -2 is the arg1 of the timeout message posted in onResume.
            case -2: // 请求超时
                toast(R.string.request_timeout);
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            case MSG_REQUEST_ALL_PARAMS:
                if (mIpCamera != null) {
                    dbg.i("设备系统设置: 获取所有参数");
                    mIpCamera.getAllParam();
                }
                break;
            case 807: // 获取移动侦测灵敏度
                AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp) msg.obj;
                // Maps the reported value to a selector option by range, without firing the set
                // listener.
                setMotionDetectNotInvokeListener(resp.sensitivity);

                break;

            case 1008: // 设置音频报警灵敏度
                int result = ((AVIOCTRLDEFs.SMsgAVIoctrlSetAudioAlarmResp) msg.obj).result;
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 817:  //获取设备信息
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp devInfo = (AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) msg.obj;
                try {
                    // Converts each byte field to a string. An exception stops the rest, so
                    // earlier fields keep their new values and later ones keep their old ones.
                    mDevId = StringUtils.parseCString(devInfo.device_id);
                    mMacAddr = StringUtils.parseCString(devInfo.macaddr);
                    mSoftware = StringUtils.parseCString(devInfo.soft_ver);
                    mFirmware = StringUtils.parseCString(devInfo.firm_ver);
                    mModelNum = StringUtils.parseCString(devInfo.model_num);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dbg.e(ex);
                }

                break;

            case 961: //获取当前设备所有设置
                AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq allParamResq = (AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq) msg.obj;
                // The all-parameters reply already carries strings, so they are stored without
                // conversion.
                mDevId = allParamResq.device_id;
                mMacAddr = allParamResq.macaddr;
                mSoftware = allParamResq.soft_ver;
                mFirmware = allParamResq.firm_ver;
                mModelNum = allParamResq.model_num;
                mWifiSSID = allParamResq.wifi_ssid;

                //这里保存一些参数，用于参数界面显示
                mVideoQuality = allParamResq.video_quality;
                // These stored values feed the toggle state that is drawn just below.
                mVideoMode = allParamResq.video_mirror_mode;

                dbg.i("获取到当前设备参数:",
                        "mVideoQuality=" + mVideoQuality,
                        "video_mirror_mode=" + allParamResq.video_mirror_mode,
                        "mVideoMode=" + mVideoMode,
                        "manual_record_switch=" + allParamResq.manual_record_switch,
                        "mMotionDectectionSensitivity=" + allParamResq.motion_detect_sensitivity,
                        "pir_detect_switch=" + allParamResq.pir_detect_switch,
                        mDevId,
                        mMacAddr,
                        mSoftware,
                        mFirmware,
                        mModelNum,
                        mWifiSSID
                  );


                // A shared device gets the restricted layout. Otherwise every toggle and selector
                // is loaded from this reply and the row visibility from the camera's abilities.
                if (!mAppLocal.isFromElife() && AppLocal.isDeviceFromShared(mP2PUid)) {//判断是否是从好友分享进入到该视频监控页面
                    reloadViewsForSharedDevice();
                } else {
                    reloadViewsState(allParamResq);

                }


                // Only this reply cancels the pending TimeOut started in onResume.
                removeCallbacks(timeOutRunnable);

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                break;

            case 963:
            case 964:
                break;

            case 881://设置视频翻转、镜像模式回调
                AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp videoModeResp = (AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp) msg.obj;
                // On success the new mode is rebuilt from the two toggles, which already show the
                // user's choice. On failure mVideoMode keeps its previous value.
                if (videoModeResp.result == 0) {
                    mVideoMode = getVideoMode(mItemMirrorMode.isChecked(), mItemFlipMode.isChecked());
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 996: //设置时间
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                AVIOCTRLDEFs.SMsgAVIoctrlSetTimeParamResp timeParamResp = (AVIOCTRLDEFs.SMsgAVIoctrlSetTimeParamResp) msg.obj;
                if (timeParamResp.result == 0) {
                    // Result 0 counts as success; any other result shows the failure text.
                    toast(R.string.time_reset_success);
                } else {
                    toast(R.string.time_reset_failed);
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                break;

            case 953://获取电台音乐信息
                AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp param = (AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp) msg.obj;
                // A name is shown only when the ring number is nonzero and the camera reports
                // music playing, and a title is picked only when reserved[0] is 1. Numbers 7 to 12
                // map to music_song1 to 6 and 25 to 30 map to new_music_song1 to 6; for example 27
                // gives new_music_song3. Other numbers leave the label and dialog unchanged.
                if (param.alarm_ring_no != 0 && mIpCamera.getIsPlayMusic()) {
                    if (param.reserved[0] == 1) { //1为固件
                        switch (param.alarm_ring_no) {
                            case 7:
                                mMusicName.setText(R.string.music_song1);
                                mMusicDialog.setCurPlayNum(7);
                                break;
                            case 8:
                                mMusicName.setText(R.string.music_song2);
                                mMusicDialog.setCurPlayNum(8);
                                break;
                            case 9:
                                mMusicName.setText(R.string.music_song3);
                                mMusicDialog.setCurPlayNum(9);
                                break;
                            case 10:
                                mMusicName.setText(R.string.music_song4);
                                mMusicDialog.setCurPlayNum(10);
                                break;
                            case 11:
                                mMusicName.setText(R.string.music_song5);
                                mMusicDialog.setCurPlayNum(11);
                                break;
                            case 12:
                                mMusicName.setText(R.string.music_song6);
                                mMusicDialog.setCurPlayNum(12);
                                break;
                            case 25:
                                mMusicName.setText(R.string.new_music_song1);
                                mMusicDialog.setCurPlayNum(25);
                                break;

                            case 26:
                                mMusicName.setText(R.string.new_music_song2);
                                mMusicDialog.setCurPlayNum(26);
                                break;

                            case 27:
                                mMusicName.setText(R.string.new_music_song3);
                                mMusicDialog.setCurPlayNum(27);
                                break;

                            case 28:
                                mMusicName.setText(R.string.new_music_song4);
                                mMusicDialog.setCurPlayNum(28);
                                break;

                            case 29:
                                mMusicName.setText(R.string.new_music_song5);
                                mMusicDialog.setCurPlayNum(29);
                                break;
                            case 30:
                                mMusicName.setText(R.string.new_music_song6);
                                mMusicDialog.setCurPlayNum(30);
                                break;
                        }

                    }

                } else {
                    // A zero ring number or no music playing clears the label and sets the
                    // dialog's current track to 0.
                    mMusicName.setText("");
                    mMusicDialog.setCurPlayNum(0);
                }
                break;

            case 984://设置手动录像开关
                AVIOCTRLDEFs.SMsgAVIoctrlSetManualRecordResp setManualRecordResp = (AVIOCTRLDEFs.SMsgAVIoctrlSetManualRecordResp) msg.obj;
                dbg.i("MANUAL_RECORD= " + setManualRecordResp.result);
                // On failure the toggle is reverted with its listener detached, so the revert does
                // not send setManaulRecord again.
                if (setManualRecordResp.result != 0) {
                    mItemManualVideo.setOnCheckedChangeListener(null);
                    mItemManualVideo.setChecked(mItemManualVideo.isChecked() ? false : true);
                    mItemManualVideo.setOnCheckedChangeListener(this);
                    int errorRes = R.string.manual_record_operation_error;
                    // Results 2 to 6 each have their own message; any other nonzero result keeps
                    // the generic error text.
                    switch (setManualRecordResp.result) {
                        case 6:
                            errorRes = R.string.manual_record_frequently_opr;
                            break;
                        case 5:
                            errorRes = R.string.manual_record_recording;
                            break;
                        case 4:
                            errorRes = R.string.manual_record_not_space;
                            break;
                        case 3:
                            errorRes = R.string.manual_record_card_error;
                            break;
                        case 2:
                            errorRes = R.string.manual_record_not_card;
                            break;
                    }
                    toast(errorRes);
                }

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 789: //设置自定义录像时间
                // The selector is reset without its callback, so no new setRcdTime request is
                // sent.
                if (((AVIOCTRLDEFs.SMsgAVIoctrlSetRcdDurationResp) msg.obj).result == 1) {
                    mItemRecordingTime.selectedTypeNotCallBack(mCurRecordTimeType);
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 791: //获取自定义录像时间
                // Converts the reported seconds back to a selector index, for example 60 to index
                // 2. Any value other than 0, 20, 60 or 90 leaves the selector and
                // mCurRecordTimeType unchanged.
                switch (((AVIOCTRLDEFs.SMsgAVIoctrlGetRcdDurationResp) msg.obj).durasecond) {

                    case 20: //20S
                        mCurRecordTimeType = 0;
                        mItemRecordingTime.selectedTypeNotCallBack(0);
                        break;
                    case 60: //60S
                        mCurRecordTimeType = 2;
                        mItemRecordingTime.selectedTypeNotCallBack(2);
                        break;

                    case 90: //90S
                        mCurRecordTimeType = 3;
                        mItemRecordingTime.selectedTypeNotCallBack(3);
                        break;
                    case 0: //OFF
                        mCurRecordTimeType = 1;
                        mItemRecordingTime.selectedTypeNotCallBack(1);
                        break;
                }
                break;

            case 1137: //获取电池电量状态
                AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryResp resp1 = (AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryResp) msg.obj;
                // 0: uncharged   1:charged
                if (resp1.un_charge_state == 1) {
                    // The charging icon shows for state 1 and hides for 0; any other value leaves
                    // it as it is.
                    mImgBatteryCharge.setVisibility(View.VISIBLE);
                } else if (resp1.un_charge_state == 0) {
                    mImgBatteryCharge.setVisibility(View.GONE);
                }

                // Levels 0 to 3 select the high, middle, low and off images. Any other value keeps
                // the current image.
                switch (resp1.un_battery_state) {

                    case 0:
                        mImgBattery.setImageResource(R.drawable.battery_high);
                        break;
                    case 1:
                        mImgBattery.setImageResource(R.drawable.battery_middle);
                        break;
                    case 2:
                        mImgBattery.setImageResource(R.drawable.battery_low);
                        break;
                    case 3:
                        mImgBattery.setImageResource(R.drawable.battery_off);
                        break;
                }
                break;

            case 803:
                // Each of these reply codes only closes the loading dialog if it is showing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 805:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 947:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 949:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 951:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 958:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 970:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 992:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 1285:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 1287:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Thresholds: up to 30 is HIGH, 31 to 60 MIDDLE, 61 to 99 LOW, and 100 or more OFF. For
     * example 90, the value LOW sends, reads back as LOW, and a negative value reads as HIGH. The
     * NotCallBack call means no set request is sent.
     */
    private void setMotionDetectNotInvokeListener(int sensitivity) {
        dbg.i("setMotionDetectNotInvokeListener->", sensitivity);
        if (sensitivity <= 30) {
            mItemMotion.selectedTypeNotCallBack(CommonItemMotionView.TYPE_HIGH);
        } else if (sensitivity <= 60) {
            mItemMotion.selectedTypeNotCallBack(CommonItemMotionView.TYPE_MIDDLE);
        } else if (sensitivity <= 99) {
            mItemMotion.selectedTypeNotCallBack(CommonItemMotionView.TYPE_LOW);
        } else {
            mItemMotion.selectedTypeNotCallBack(CommonItemMotionView.TYPE_OFF);
        }
    }

    /**
     * Only exact values 3, 2 and 1 select a level; any other value, 4 included, shows OFF.
     */
    private void setSoundDetectNotInvokeListener(int sensitivity) {
        if (sensitivity == 3) { // 高灵敏度
            mItemSoundDetection.selectedTypeNotCallBack(CommonItemMotionView.TYPE_HIGH);
        } else if (sensitivity == 2) {
            mItemSoundDetection.selectedTypeNotCallBack(CommonItemMotionView.TYPE_MIDDLE);
        } else if (sensitivity == 1) {
            mItemSoundDetection.selectedTypeNotCallBack(CommonItemMotionView.TYPE_LOW);
        } else {
            // 关
            mItemSoundDetection.selectedTypeNotCallBack(CommonItemMotionView.TYPE_OFF);
        }
    }

    /**
     * Hides every row that changes the device, except mirror and flip; those two are hidden only
     * under is_voox. Several rows are checked for null first.
     */
    private void reloadViewsForSharedDevice() {
        mItemPirDetection.setVisibility(View.GONE);
        mItemSoundDetection.setVisibility(View.GONE);
        mItemManualVideo.setVisibility(View.GONE);
        mItemMotion.setVisibility(View.GONE);
        mItemDevShare.setVisibility(View.GONE);
        mItemTemperaturAlarm.setVisibility(View.GONE);
        mItemTimeSetting.setVisibility(View.GONE);
        mItemWifiSet.setVisibility(View.GONE);
        if(mWifiSetDivider!=null){
            mWifiSetDivider.setVisibility(View.GONE);
        }
        if(mRlMusic!=null)
        mRlMusic.setVisibility(View.GONE);
        if(mItemDeviceInit!=null)
        mItemDeviceInit.setVisibility(View.GONE);
        if(mItemRecordingTime!=null)
        mItemRecordingTime.setVisibility(View.GONE);
        if(mRlBattery!=null)
        mRlBattery.setVisibility(View.GONE);
        if(mItemLightControl!=null)
        mItemLightControl.setVisibility(View.GONE);

        // Listeners are detached so that setChecked does not trigger onCheckedChanged and send
        // setVideoMode.
        mItemFlipMode.setOnCheckedChangeListener(null);
        mItemMirrorMode.setOnCheckedChangeListener(null);

        boolean isMirror = 1 == mVideoMode || 3 == mVideoMode;
        boolean isFlip = 2 == mVideoMode || 3 == mVideoMode;
        mItemMirrorMode.setChecked(isMirror);
        mItemFlipMode.setChecked(isFlip);

        mItemFlipMode.setOnCheckedChangeListener(this);
        mItemMirrorMode.setOnCheckedChangeListener(this);
        if (getResources().getBoolean(R.bool.is_voox)) {
            mItemFlipMode.setVisibility(View.GONE);
            mItemMirrorMode.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Redraws the toggles from the all-parameters reply with their listeners detached, then sets
     * row visibility from the camera's abilities, showing as well as hiding. PIR counts as on for
     * any value above 0, while manual recording counts as on only for exactly 1.
     */
    private void reloadViewsState(AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq allParamResq) {
        mItemFlipMode.setOnCheckedChangeListener(null);
        mItemMirrorMode.setOnCheckedChangeListener(null);
        mItemPirDetection.setOnCheckedChangeListener(null);
        mItemManualVideo.setOnCheckedChangeListener(null);


        boolean isMirror = 1 == mVideoMode || 3 == mVideoMode;
        boolean isFlip = 2 == mVideoMode || 3 == mVideoMode;
        mItemMirrorMode.setChecked(isMirror);
        mItemFlipMode.setChecked(isFlip);

        mItemPirDetection.setChecked(allParamResq.pir_detect_switch > 0);
        mItemManualVideo.setChecked(allParamResq.manual_record_switch == 1);
        setMotionDetectNotInvokeListener(allParamResq.motion_detect_sensitivity);
        setSoundDetectNotInvokeListener(allParamResq.audio_alarm_sensitivity);

        mItemFlipMode.setOnCheckedChangeListener(this);
        mItemMirrorMode.setOnCheckedChangeListener(this);
        mItemPirDetection.setOnCheckedChangeListener(this);
        mItemManualVideo.setOnCheckedChangeListener(this);

        if (mAppLocal.isFromElife()) {
            mItemDevShare.setVisibility(View.GONE);
        }

        // With no camera or no ability data the method returns here, leaving row visibility as it
        // was.
        if (mIpCamera == null) {
            return;
        }

        DeviceAbilityInfoV3 ability = mIpCamera.getCameraAbilities();
        if (ability == null) {
            return;
        }


        if(ability.isC_pir_flag()){
            mItemPirDetection.setVisibility(View.VISIBLE);
        }else{
            mItemPirDetection.setVisibility(View.GONE);
        }

        if(ability.isC_audio_alarm_detection_flag()){
            mItemSoundDetection.setVisibility(View.VISIBLE);
        }else{
            mItemSoundDetection.setVisibility(View.GONE);
        }



        if(ability.isC_motion_detection_flag()){
            mItemMotion.setVisibility(View.VISIBLE);
        }else{
            mItemMotion.setVisibility(View.GONE);
        }



        if(ability.isC_temperature_flag() && !getResources().getBoolean(R.bool.is_qilive_app))
            mItemTemperaturAlarm.setVisibility(View.VISIBLE);
        else
            mItemTemperaturAlarm.setVisibility(View.GONE);

        // The battery row shows only for flag 1, which is stricter than resetAbility, where any
        // nonzero flag leaves the row alone.
        if (ability.getBatteryFlag() == '\1') {
            mRlBattery.setVisibility(View.VISIBLE);
        } else {
            mRlBattery.setVisibility(View.GONE);
        }


        // Under is_voox manual recording needs flag exactly 1, while under is_RCA any nonzero flag
        // shows it.
        if (getResources().getBoolean(R.bool.is_voox)) {
            int mManualVideoFlag = ability.getManualVideoFlag();
            if (mManualVideoFlag == '\1') {
                mItemManualVideo.setVisibility(View.VISIBLE);
            } else {
                mItemManualVideo.setVisibility(View.GONE);
            }
        }


        if (getResources().getBoolean(R.bool.is_RCA)) {
            int mManualVideoFlag = ability.getManualVideoFlag();
            mItemManualVideo.setVisibility(mManualVideoFlag != '\0' ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Variant without a reply: it redraws only mirror and flip from mVideoMode, then clamps the
     * stored ring number.
     */
    private void reloadViewsState() {
        mItemFlipMode.setOnCheckedChangeListener(null);
        mItemMirrorMode.setOnCheckedChangeListener(null);

        boolean isMirror = 1 == mVideoMode || 3 == mVideoMode;
        boolean isFlip = 2 == mVideoMode || 3 == mVideoMode;
        mItemMirrorMode.setChecked(isMirror);
        mItemFlipMode.setChecked(isFlip);

        mItemFlipMode.setOnCheckedChangeListener(this);
        mItemMirrorMode.setOnCheckedChangeListener(this);

        updateItemAlarmRing(mAlarmRingNum);
    }

    /**
     * Values below 0 become 0, and values above 4 also become 0 rather than 4. For example 7 gives
     * 0 and 3 stays 3.
     */
    public void updateItemAlarmRing(int alarmRing) {
        alarmRing = alarmRing < 0 ? 0 : alarmRing;
        mAlarmRingNum = alarmRing > 4 ? 0 : alarmRing;
    }

    @Override
    public void onResume() {
        // The dialog is shown before the requests; the 961 reply, the -2 case or TimeOut closes
        // it.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }

        if (mIpCamera != null) {
            // Registering here is what lets camera replies reach onHandleFramgentUiMessage;
            // onPause removes the registration.
            mIpCamera.addEventCallback(this);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = MSG_REQUEST_ALL_PARAMS;
            // After 500 ms this message reaches the MSG_REQUEST_ALL_PARAMS case, which calls
            // getAllParam. The abilities applied next come from the camera object, without waiting
            // for that reply.
            sendDelayed(msg, 500);
            resetAbility(mIpCamera.getCameraAbilities());
        }
        mItemInfo.setDescription(getBaseActivity().getDeviceName());

        // The message carries timeOutRunnable as its callback and -2 as arg1. The 961 case cancels
        // it with removeCallbacks(timeOutRunnable). A new one is posted on every resume.
        Message msg = Message.obtain(getHandler(), timeOutRunnable);
        msg.what = 1;
        msg.arg1 = -2;
        sendDelayed(msg, REQUEST_TIMEOUT_MS);


        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIpCamera != null) {
            // Clears the bytes calculator and undoes the callback registration made in onResume.
            mIpCamera.setBytesCalculator(null);
            mIpCamera.removeEventCallback(this);
        }

    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.btn_remove_device:
                ConfirmDialog.show(getBaseActivity(), null);
                break;
            case R.id.item_light_control:
                LightSettingDialog.show(getBaseActivity(), null);
                break;
            case R.id.item_battery:
                Intent intent = new Intent(getBaseActivity(), BatteryAlarmSettingActivity.class);
                intent.putExtra("extra_p2p_uid", mP2PUid);
                startActivity(intent);
                break;
            case R.id.item_device_init:
                ResetDeviceDialog.show(getBaseActivity(), null);
                break;
            case R.id.item_music:
                // The old or new list flag from resetAbility is set before every show, so the
                // dialog follows the latest abilities.
                mMusicDialog.setIsNewMusic(isUseNewMusic);
                mMusicDialog.show(getBaseActivity().getSupportFragmentManager(), MusicDialog.class.getSimpleName());
                break;
            case R.id.item_time_setting:
                // Confirming in the dialog calls toResetTime.
                ResetTimeDialog.show(getBaseActivity(), null).setOnResetClickCallback(new ResetTimeDialog
                        .OnResetClickCallback() {
                    @Override
                    public void onReset() {
                        toResetTime();
                    }
                });
                break;
            case R.id.item_wifi_setup:
                Bundle bundle = new Bundle();
                bundle.putString("extra_user", getBaseActivity().getUsrName());
                // mDevId is set only by the 817 or 961 responses. Until then mP2PUid is used. The
                // name lookup uses the same id.
                String wifiDevId = mDevId != null ? mDevId : mP2PUid;
                bundle.putString("extra_p2p_uid", wifiDevId);
                bundle.putString("extra_device_name", mDbHelper.getDeviceName(wifiDevId));
                bundle.putBoolean("extra_setup_wifi_only", true);
                SetupStep3Dialog.show(getBaseActivity(), bundle);
                break;
            case R.id.item_device_info:
                // The name comes from the info row's description, which onResume sets. MAC,
                // software, firmware and SSID stay null until a reply fills them.
                DeviceInfoDialog.show(getBaseActivity(), mItemInfo.getDescription(),
                        getBaseActivity().getP2PUid(), mMacAddr, mSoftware, mFirmware, mWifiSSID);
                break;

            case R.id.item_device_share:
                Bundle b = new Bundle();
                b.putString("extra_p2p_uid", mP2PUid);
                b.putString("extra_user", mIpCamera.p2pUser); // 登录的用户名
                b.putString("extra_password", mIpCamera.p2pPasswd); // IPC的设备密码
                SharedToFriendDialog.show(getBaseActivity(), b);
                break;
            case R.id.item_device_temperature: //设备温度告警
                Intent intent2 = new Intent(getBaseActivity(), TempMonitorActivity.class);
                intent2.putExtra("extra_p2p_uid", mP2PUid);
                startActivity(intent2);
                break;

        }
    }

    /**
     * Shows the dialog first, then asks the camera for its time parameters.
     */
    private void toResetTime() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        mIpCamera.getTimeParam();
    }

    private void gotoSharedDevice() {
        toast("gotoSharedDevice");
    }

    /**
     * Called when the music dialog closes. The music state is queried again so the 953 case can
     * refresh the song label.
     */
    @Override
    public void onDismiss() {
        mIpCamera.getMusicState();
    }


    public CommonItemView getItemInfo() {
        return mItemInfo;
    }


    /**
     * Encodes mirror as 1 and flip as 2, so both give 3 and neither gives 0. For example (false,
     * true) returns 2, which the decoding elsewhere reads as flip only.
     */
    private static int getVideoMode(boolean mirror, boolean flip) {
        if (mirror && flip) {
            return 3;
        } else if (mirror && !flip) {
            return 1;
        } else if (!mirror && flip) {
            return 2;
        }
        return 0;
    }

}
