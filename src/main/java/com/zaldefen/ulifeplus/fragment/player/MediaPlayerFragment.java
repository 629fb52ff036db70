package com.zaldefen.ulifeplus.fragment.player;

import android.goscam.media.AACDecoder;
import android.goscam.view.VideoView;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.uudom.media.OnTakePhotoCallback;
import android.uudom.media.OnVideoRecorderCallback;
import android.uudom.view.OnTranslationRequestListener;
import android.view.View;
import android.widget.CompoundButton;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.ipc.IpCamera;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.SpeakerStateView;
import android.zaldefen.view.StateButton;
import android.zaldefen.view.SwitchButton;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.fragment.MediaBaseFragment;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The single live view (page tag 0): video, quality switch, snapshot, local recording, listen,
 * push-to-talk, remote alarm music, PTZ swipe, and the way to the event list and the four-pane view.
 * A camera that does not answer gets VideoView's retry button, which connects it again.
 */
public class MediaPlayerFragment extends MediaBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnTakePhotoCallback, OnVideoRecorderCallback,
        OnTranslationRequestListener, SpeakerStateView.OnSpeakerStateChanged, VideoView.OnMediaContralCallback {

    private static final int MSG_RECORDER_START = 1;
    private static final int MSG_RECORDER_TICK = 2;
    private static final int MSG_RECORDER_STOP = 3;

    private VideoView mVideoView;
    private SwitchButton mSbtnVideoQuality;
    private StateButton mBtnAudio;
    private StateButton mBtnCapture;
    private StateButton mBtnRecorder;
    private StateButton mBtnSpeaker;
    private StateButton mBtnRemoteMusic;
    private View mLayContrl;
    private View mLaySensor;

    private final ConcurrentLinkedQueue<AVFrame> mVFrameList = new ConcurrentLinkedQueue<AVFrame>();
    private volatile boolean mIsVideoPlaying;
    private volatile boolean mHasVideo;
    private volatile boolean mIsOpenAudio;
    private boolean mIsPlayingMusic;

    private HandlerThread mAudioThread;
    private AudioHandler mAudioHandler;
    private AACDecoder mAACDecoder;
    private AudioTrack mAudioTrack;
    private VideoRecordHandler mRecordHandler;

    public static MediaPlayerFragment newInstance(Bundle args) {
        MediaPlayerFragment f = new MediaPlayerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_player;
    }

    @Override
    public int getFragmentTag() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoView = (VideoView) view.findViewById(R.id.videoview);
        mVideoView.setLoading(true);
        mVideoView.setOnTakePhotoCallback(this);
        mVideoView.setOnVideoRecorderCallback(this);
        mVideoView.setOnTranslationRequestListener(this);
        mVideoView.setOnMediaContralCallback(this);

        mLayContrl = view.findViewById(R.id.pnl_player_contrl_down);
        mLaySensor = view.findViewById(R.id.pnl_player_sensor);
        mSbtnVideoQuality = (SwitchButton) view.findViewById(R.id.sbtn_video_quality);
        mBtnAudio = (StateButton) view.findViewById(R.id.stbtn_audio);
        mBtnCapture = (StateButton) view.findViewById(R.id.stbtn_capture);
        mBtnRecorder = (StateButton) view.findViewById(R.id.stbtn_recorder);
        mBtnSpeaker = (StateButton) view.findViewById(R.id.stbtn_speaker);
        mBtnRemoteMusic = (StateButton) view.findViewById(R.id.stbtn_remotemusic);

        mBtnAudio.setImageResource(R.drawable.audio_off, R.drawable.slt_audio_on);
        mBtnCapture.setImageResource(R.drawable.capture_on, R.drawable.capture_off);
        mBtnRecorder.setImageResource(R.drawable.videorecording_on, R.drawable.videorecording_off);
        mBtnSpeaker.setImageResource(R.drawable.speaker_on, R.drawable.speaker_off);
        mBtnRemoteMusic.setImageResource(R.drawable.slt_playalarmmusic, R.drawable.playalarmmusic_hl);
        for (StateButton b : new StateButton[]{mBtnAudio, mBtnCapture, mBtnRecorder, mBtnRemoteMusic}) {
            b.setNeedLoading(false);
            b.setOnClickListener(this);
        }
        SpeakerStateView speaker = (SpeakerStateView) view.findViewById(R.id.speaker_state_view);
        speaker.setOnSpeakerStateChanged(this);
        speaker.bindView(mBtnSpeaker);
        mSbtnVideoQuality.setOnCheckedChangeListener(this);
        view.findViewById(R.id.btn_player_contrl_event_list).setOnClickListener(this);
        View more = view.findViewById(R.id.btn_player_contrl_more);
        more.setOnClickListener(this);
        if (((AppLocal) getActivity().getApplication()).isFromElife()) {
            more.setVisibility(View.GONE);
        }
        view.findViewById(R.id.iv_player_up).setOnClickListener(this);
        view.findViewById(R.id.iv_player_down).setOnClickListener(this);
        setControlsEnabled(false);
    }

    private void setControlsEnabled(boolean enabled) {
        mSbtnVideoQuality.setEnabled(enabled);
        mBtnCapture.setEnabled(enabled);
        mBtnRecorder.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecordHandler = new VideoRecordHandler(this);
        mAudioThread = new HandlerThread("player-audio");
        mAudioThread.start();
        mAudioHandler = new AudioHandler(this, mAudioThread.getLooper());
        mVideoView.resume(mAppLocal, getBaseActivity(), this, null, mDbHelper, mP2PUid);
        if (getCamera() != null && getCamera().isOffline()) mShowRetry.run();
        mHasVideo = false;
        mIsVideoPlaying = true;
        new Thread(new VideoPlayer(this), "player-video").start();
    }

    @Override
    public void onPause() {
        mIsVideoPlaying = false;
        stopAudio();
        if (mVideoView.isRecordingEnabled()) {
            mVideoView.clickToggleRecording(null);
        }
        mVideoView.pause(this);
        mAudioHandler.release();
        mAudioThread.quitSafely();
        mRecordHandler.clear();
        mVFrameList.clear();
        super.onPause();
    }

    private TutkCamera getCamera() {
        return AppLocal.getIpCamera(mP2PUid);
    }

    public boolean isVideoPlaying() {
        return mIsVideoPlaying;
    }

    public ConcurrentLinkedQueue<AVFrame> getVFrameList() {
        return mVFrameList;
    }

    @Override
    public void onNewVideoFrame(String uid, final AVFrame frame) {
        if (!mIsVideoPlaying) return;
        mVFrameList.add(frame);
        mVideoView.pushBuffer(uid, frame);
        if (!mHasVideo) {
            mHasVideo = true;
            send(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setLoading(false);
                    setControlsEnabled(true);
                }
            });
        }
    }

    private final Runnable mShowRetry = new Runnable() {
        @Override
        public void run() {
            mVideoView.setLoading(false);
            mVideoView.setReConnectBtnShow(true);
        }
    };

    /** The camera's connection failed: the device list shows it offline, this page its retry button. */
    @Override
    public void onP2PMediaEvent(String uid, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp data, Object... extras) {
        super.onP2PMediaEvent(uid, event, data, extras);
        if (event == -32769 && uid.equals(mP2PUid)) send(mShowRetry);
    }

    @Override
    public void reConnect() {
        mVideoView.setReConnectBtnShow(false);
        mVideoView.setLoading(true);
        mHasVideo = false;
        AppLocal.forceReconnect(mP2PUid);
        getCamera().startVideo();
    }

    @Override
    public boolean onAudioControl(boolean audioStatus) {
        return false;
    }

    /** Listen: each AAC frame goes to the audio thread, which decodes and plays it. */
    @Override
    public void onNewAudioFrame(String uid, AVFrame frame) {
        AudioHandler handler = mAudioHandler;
        if (mIsOpenAudio && handler != null) {
            handler.obtainMessage(0, frame).sendToTarget();
        }
    }

    public void handleAudioMessage(Message msg) {
        AVFrame frame = (AVFrame) msg.obj;
        synchronized (this) {
            AudioTrack track = mAudioTrack;
            if (!mIsOpenAudio || track == null || frame.frmData == null) return;
            byte[] pcm = mAACDecoder.decode(frame.frmData, frame.frmData.length);
            if (pcm != null) {
                track.write(ByteBuffer.wrap(pcm), pcm.length, AudioTrack.WRITE_BLOCKING);
            }
        }
    }

    public boolean isOpenAudio() {
        return mIsOpenAudio;
    }

    public void startAudio() {
        TutkCamera camera = getCamera();
        if (camera == null || mIsOpenAudio) return;
        int size = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        mAACDecoder = new AACDecoder();
        mIsOpenAudio = true;
        mVideoView.setAudioEnabled(true);
        camera.startAudio();
    }

    private void stopAudio() {
        if (!mIsOpenAudio) return;
        mIsOpenAudio = false;
        TutkCamera camera = getCamera();
        if (camera != null) camera.stopAudio();
        mVideoView.setAudioEnabled(false);
        synchronized (this) {
            mAudioTrack.release();
            mAudioTrack = null;
            mAACDecoder.release();
        }
    }

    @Override
    public void onClick(View v) {
        TutkCamera camera = getCamera();
        switch (v.getId()) {
            case R.id.stbtn_capture:
                mVideoView.takePhoto(AppLocal.getWorkingDir("snapshot") + mP2PUid + "_" + System.currentTimeMillis() + ".jpg");
                mBtnCapture.setLoading(false);
                break;
            case R.id.stbtn_recorder:
                mVideoView.clickToggleRecording(AppLocal.getWorkingDir("record") + mP2PUid + "_" + System.currentTimeMillis() + ".mp4");
                mBtnRecorder.setLoading(mVideoView.isRecordingEnabled());
                break;
            case R.id.stbtn_audio:
                if (mIsOpenAudio) stopAudio();
                else startAudio();
                mBtnAudio.setLoading(mIsOpenAudio);
                break;
            case R.id.stbtn_remotemusic:
                if (camera != null) {
                    mIsPlayingMusic = !mIsPlayingMusic;
                    if (mIsPlayingMusic) camera.startPlayAlarmRing();
                    else camera.stopPlayAlarmRing();
                }
                mBtnRemoteMusic.setLoading(mIsPlayingMusic);
                break;
            case R.id.btn_player_contrl_event_list:
                getBaseActivity().replaceFragment(PlayerActivity.TAG_EVENT_LIST, null);
                break;
            case R.id.btn_player_contrl_more:
                getBaseActivity().replaceFragment(PlayerActivity.TAG_MULTI_PLAYER, null);
                break;
            case R.id.iv_player_up:
            case R.id.iv_player_down:
                boolean sensor = v.getId() == R.id.iv_player_up;
                mLaySensor.setVisibility(sensor ? View.VISIBLE : View.GONE);
                mLayContrl.setVisibility(sensor ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /** Checked is HD, unchecked SD. */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TutkCamera camera = getCamera();
        if (camera == null) return;
        mVideoQuality = isChecked ? 0 : 1;
        camera.setQuality(IpCamera.Quality.values()[mVideoQuality]);
    }

    /** A swipe on the picture turns the camera: 0 up, 1 down, 2 left, 3 right. */
    @Override
    public void onTranslationRequest(int direction) {
        TutkCamera camera = getCamera();
        if (camera == null) return;
        IpCamera.Ptz[] ptz = {IpCamera.Ptz.up, IpCamera.Ptz.down, IpCamera.Ptz.left, IpCamera.Ptz.right};
        if (direction >= 0 && direction < ptz.length) camera.sendPtzCtrl(ptz[direction]);
    }

    @Override
    public void onTakePhotoDone(String path) {
        mVideoView.animateSnapshot(path);
        toast(formatString(R.string.snapshot_saved, path));
    }

    @Override
    public void onTakePhotoFailed(String path, int errorCode) {
        toast(R.string.save_fali);
    }

    @Override
    public void onTakePhotoLastSence(String path) {
        dbg.i(path);
    }

    @Override
    public void onVideoRecorderStart() {
        mRecordHandler.sendEmptyMessage(MSG_RECORDER_START);
    }

    @Override
    public void onVideoRecorderTick(long time) {
        mRecordHandler.obtainMessage(MSG_RECORDER_TICK, (int) time, 0).sendToTarget();
    }

    @Override
    public void onVideoRecorderStop(String path) {
        mRecordHandler.obtainMessage(MSG_RECORDER_STOP, path).sendToTarget();
    }

    @Override
    public void onVideoRecorderIntterupted(int errorCode) {
        mRecordHandler.obtainMessage(MSG_RECORDER_STOP, null).sendToTarget();
    }

    public void handleRecordingMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECORDER_START:
                mVideoView.resetOsd(true);
                break;
            case MSG_RECORDER_TICK:
                // at ten minutes the recording is saved and stops
                if (!mVideoView.updateOsd(msg.arg1) && mVideoView.isRecordingEnabled()) {
                    mVideoView.clickToggleRecording(null);
                }
                break;
            case MSG_RECORDER_STOP:
                mVideoView.resetOsd(false);
                mBtnRecorder.setLoading(false);
                if (msg.obj != null) mVideoView.setMediaState(R.string.recording_saved);
                break;
        }
    }

    /** Push-to-talk: pressing records to a file, letting go after a second sends it to the camera. */
    @Override
    public void onSpeakerLoading() {
        mBtnSpeaker.setLoading(true);
    }

    @Override
    public void onSpeakerStart() {
        TutkCamera camera = getCamera();
        if (camera != null) camera.startSpeaker();
        mBtnSpeaker.setLoading(false);
    }

    @Override
    public void onSpeakeTooLong() {
        onSpeakerStart();
    }

    @Override
    public void onSpeakerStop() {
        mBtnSpeaker.setLoading(false);
    }
}
