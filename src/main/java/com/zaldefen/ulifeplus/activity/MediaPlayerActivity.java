/*
 * Activity for a camera video player screen. initView looks up the video view, control panels and
 * buttons, registers this activity as their listener, and sizes the centre control area from the
 * screen size. initViewEnable then disables the quality, capture and record controls; it needs
 * initView to have run first, since it dereferences fields that initView assigns. Almost every
 * interface callback has an empty body, and those that must return a boolean return false. So
 * events reach this class but change no state here.
 */
package com.zaldefen.ulifeplus.activity;

import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.StateButton;
import android.zaldefen.view.SwitchButton;
import android.goscam.view.VideoView;
import android.zaldefen.view.ViewsUtils;
import android.zaldefen.view.WheelView;
import android.graphics.Point;
import android.os.Message;
import android.uudom.media.OnTakePhotoCallback;
import android.uudom.media.OnVideoRecorderCallback;
import android.uudom.media.VideoRatio;
import android.uudom.view.OnTranslationRequestListener;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class MediaPlayerActivity extends ActivityBase implements OnMediaEventCallback, VideoView.OnMediaContralCallback,
        OnTranslationRequestListener, WheelView.HandleCallback, View.OnTouchListener, GestureDetector.OnGestureListener,
        TutkCamera.BytesCalculator, VideoView.OnmMoreToSingleListener,
        OnTakePhotoCallback, OnVideoRecorderCallback, StateButton.OnVideoViewMeasureCallback,
        CompoundButton.OnCheckedChangeListener {

    private VideoView           mVideoView;
    private TextView            mTextMess;
    private RelativeLayout      mLayContrl;
    private ImageView           mImgUp;
    private ImageView           mImgDown;
    private StateButton         mBtnAudio;
    private StateButton         mBtnCapture;
    private StateButton         mBtnRecorder;
    private StateButton         mBtnSpeaker;
    private StateButton         mBtnRemoteMusic;
    private SwitchButton        mSbtnVideoQuality;
    private ImageButton         mBtnEvent;
    private ImageButton         mBtnMore;
    /**
     * Layout params taken from the video view in initView, so its placement inside its
     * RelativeLayout parent can be adjusted later without looking it up again.
     */
    private RelativeLayout.LayoutParams mVideoViewParams;
    private GestureDetector     mGestureDetector;
    /**
     * A quarter of the screen space left below the centre controls, capped by the screen's short
     * side; computed in initView.
     */
    private int                 mButtonHeight;
    private View voice_rcd_hint_anim_area;
    private View voice_rcd_hint_cancel_area;
    private View voice_rcd_hint_loading;
    private View voice_rcd_hint_tooshort;
    private View rcChat_popup;
    private RelativeLayout      mLaySensor;
    private RelativeLayout mLayContrlCentre;
    private RelativeLayout mRealTimeTempRl;
    private TextView mRealTimeTempTx;
    /**
     * Top margin in pixels for the centre control panel. It comes from the screen's short side
     * scaled by the VR_720x576 height-to-width ratio.
     */
    private int                 mLayContrlTopMargin;


    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public void preOnCreateContentView() {
    }

    private void initView() {

        // The activity is both context and listener, so onDown, onScroll, onFling and the other
        // gesture methods below receive whatever gestures this detector reports.
        mGestureDetector = new GestureDetector(this, this);

        mVideoView = (VideoView) findViewById(R.id.videoview);
        // The cast assumes the video view's parent is a RelativeLayout; any other parent type
        // throws ClassCastException here.
        mVideoViewParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        mVideoView.setLoading(true);
        // The photo, recording, multi-to-single and media-control events registered here arrive in
        // the empty handlers further down.
        mVideoView.setOnTakePhotoCallback(this);
        mVideoView.setOnVideoRecorderCallback(this);
        mVideoView.setMoreToSingleListener(this);
        mVideoView.setOnMediaContralCallback(this);

        mTextMess = (TextView) findViewById(R.id.tv_player_message);
        mLayContrlCentre = (RelativeLayout) findViewById(R.id.layout_player_contrl_centre);
        RelativeLayout.LayoutParams layoutParamsCentre = (RelativeLayout.LayoutParams) mLayContrlCentre.getLayoutParams();
        // Taking min and max of the real size keeps the result the same in portrait and landscape.
        Point point = ViewsUtils.getRealSize(this);
        int min = Math.min(point.x, point.y);
        int max = Math.max(point.x, point.y);
        // The multiplication happens before the integer division, so the only rounding is one
        // final truncation.
        mLayContrlTopMargin = min * VideoRatio.VR_720x576.HEIGHT / VideoRatio.VR_720x576.WIDTH;
        layoutParamsCentre.topMargin = mLayContrlTopMargin;


        // Example with a 1920 px long side, a 900 px top margin and _48dip resolving to 144 px:
        // 1920 - (900 + 144) = 876. Then min(1080, 876) / 4 = 219. The float dimension is
        // truncated to int before the subtraction.
        mButtonHeight = max - (mLayContrlTopMargin + (int) getResources()
                .getDimension(R.dimen._48dip));
        mButtonHeight = Math.min(min, mButtonHeight) / 4;

        mRealTimeTempRl = (RelativeLayout) findViewById(R.id.real_time_temp_rl);
        mRealTimeTempTx = (TextView) findViewById(R.id.real_time_temp_tx);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        voice_rcd_hint_anim_area = findViewById(R.id.voice_rcd_hint_anim_area);
        voice_rcd_hint_cancel_area = findViewById(R.id.voice_rcd_hint_cancel_area);
        voice_rcd_hint_loading = findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = findViewById(R.id.voice_rcd_hint_tooshort);
        mLayContrl = (RelativeLayout) findViewById(R.id.pnl_player_contrl_down);
        mLaySensor = (RelativeLayout) findViewById(R.id.pnl_player_sensor);
        mImgUp = (ImageView) findViewById(R.id.iv_player_up);
        mImgDown = (ImageView) findViewById(R.id.iv_player_down);
        mSbtnVideoQuality = (SwitchButton) findViewById(R.id.sbtn_video_quality);
        mBtnAudio = (StateButton) findViewById(R.id.stbtn_audio);
        mBtnEvent = (ImageButton) findViewById(R.id.btn_player_contrl_event_list);
        mBtnMore = (ImageButton) findViewById(R.id.btn_player_contrl_more);
        // GONE, unlike INVISIBLE, also removes the More button's space from the layout.
        if (mAppLocal.isFromElife()){
            mBtnMore.setVisibility(View.GONE);
        }

        mBtnCapture = (StateButton) findViewById(R.id.stbtn_capture);
        mBtnRecorder = (StateButton) findViewById(R.id.stbtn_recorder);
        mBtnSpeaker = (StateButton) findViewById(R.id.stbtn_speaker);
        mBtnRemoteMusic = (StateButton) findViewById(R.id.stbtn_remotemusic);

        mBtnSpeaker.setImageResource(R.drawable.speaker_on, R.drawable.speaker_off);

        mBtnCapture.setImageResource(R.drawable.capture_on,
                R.drawable.capture_off);

        mBtnRecorder.setImageResource(R.drawable.videorecording_on,
                R.drawable.videorecording_off);

        mBtnRemoteMusic.setImageResource(R.drawable.slt_playalarmmusic,
                com.zaldefen.ulifeplus.R.drawable.playalarmmusic_hl);

        // The audio button gets the same drawable for both states, so its icon does not change
        // when its state flips.
        mBtnAudio.setImageResource(R.drawable.audio_off,
                com.zaldefen.ulifeplus.R.drawable.audio_off);

        // Only audio and capture turn loading off; the other state buttons keep the StateButton
        // default.
        mBtnAudio.setNeedLoading(false);
        mBtnCapture.setNeedLoading(false);
        // Passing this as a click listener compiles only because ActivityBase supplies
        // View.OnClickListener; this class does not declare it.
        mBtnCapture.setOnClickListener(this);
        mBtnRecorder.setOnClickListener(this);
        mBtnRemoteMusic.setOnClickListener(this);
        mImgUp.setOnClickListener(this);
        mImgDown.setOnClickListener(this);
        mBtnAudio.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mBtnEvent.setOnClickListener(this);

        // The speaker button gets a touch listener and a measure callback instead of a click
        // listener. Because onTouch returns false, its touches are not consumed and reach the
        // button's own handling.
        mBtnSpeaker.setOnVideoViewMeasureCallback(this);
        mBtnSpeaker.setOnTouchListener(this);
        // Quality switch toggles go to onCheckedChanged, which currently ignores them.
        mSbtnVideoQuality.setOnCheckedChangeListener(this);

    }

    /**
     * Must run after initView; if the fields are still null, each call here throws
     * NullPointerException.
     */
    private void initViewEnable(){
        mSbtnVideoQuality.setEnabled(false);
        mBtnCapture.setEnabled(false);
        mBtnRecorder.setEnabled(false);
    }

    @Override
    public void onVideoViewMeasureCallBack(int w, int h) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void reConnect() {

    }

    /**
     * Outgoing byte counts tagged with a session type; they are neither stored nor displayed.
     */
    @Override
    public void onBytesOut(long b, int sstype) {

    }

    /**
     * Incoming counterpart of onBytesOut, also discarded.
     */
    @Override
    public void onBytesIn(long b, int sstype) {

    }

    @Override
    public void onHandleMoved(int direction) {

    }

    @Override
    public void onMoreToSing(TutkCamera camera, final String uid) {

    }

    @Override
    public void onHandleUiMessage(ActivityBase base, Message msg) {

    }

    @Override
    public void onNewVideoFrame(String uid, AVFrame videoFrame) {

    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame audioFrame) {

    }

    @Override
    public void onP2PMediaEvent(String uid, int videoType, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... params) {

    }

    @Override
    public void onVideoRecorderTick(long time) {

    }

    @Override
    public void onVideoRecorderStop(String path) {

    }

    @Override
    public void onVideoRecorderStart() {

    }

    @Override
    public void onVideoRecorderIntterupted(int errorCode) {

    }

    @Override
    public void onTakePhotoLastSence(String path) {

    }

    @Override
    public void onTakePhotoFailed(String path, int errorCode) {

    }

    /**
     * Returning false leaves the event unconsumed, so the speaker button still processes its press
     * and release normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onTakePhotoDone(String path) {

    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onTranslationRequest(int direction) {

    }

    /**
     * Returns false for both start and stop requests from the video view.
     */
    @Override
    public boolean onAudioControl(boolean isStart) {
        return false;
    }

    /**
     * The value returned here is what the gesture detector reports as handled for the initial down
     * event.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

}
