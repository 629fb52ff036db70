/*
 * A press-and-hold voice control. bindView routes another view's touches here. A press shows a
 * popup, plays a sound and starts AAC recording into a temp file. A release before one second
 * shows a too-short hint and reports a stop, and a longer release reports a start. Moving past 30
 * seconds stops recording and reports it as too long. startVoiceT (0 when no recording runs) and
 * the popup's visibility are shared state that guards against repeated or stale events. The hint
 * views come from onFinishInflate, so the control must be inflated with those children before
 * touches arrive.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.goscam.app.AppImpl;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.AACRecorder;
import android.zaldefen.media.AACRecorderCallback;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;

import com.zaldefen.ulifeplus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SpeakerStateView extends RelativeLayout implements OnTouchListener {
    /**
     * 录音时 显示Dialog
     */
    private View          rcChat_popup;
    private View          voice_rcd_hint_anim_area;
    private View          voice_rcd_hint_cancel_area;
    private View          voice_rcd_hint_loading;
    private View          voice_rcd_hint_tooshort;
    private SoundPool     mSoundPool;
    private int           soundCamShot;
    private int           soundRecord;

    private boolean       isTouching                        = false;
    /**
     * Start time in milliseconds of the running recording, or 0 when none has started or the last
     * one has ended.
     */
    private long          startVoiceT, endVoiceT;

    /**
     * Must be set before any touch, since onTouch calls it without a null check.
     */
    private OnSpeakerStateChanged mOnSpeakerStateChanged;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeakerStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public SpeakerStateView(Context context) {
        this(context, null);
    }

    public SpeakerStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakerStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        Resources res = context.getResources();

        loadSounds();
    }

    private void loadSounds() {
        // Up to 10 sounds can play at once on the music stream; loading is asynchronous, so a play
        // issued before it finishes may be silent.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(getContext(), R.raw.cam_shot, 1);
        soundRecord = mSoundPool.load(getContext(), R.raw.record, 1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The hint views are children from the layout, present once inflation has finished.
        rcChat_popup = findViewById(R.id.rcChat_popup);
        voice_rcd_hint_anim_area = findViewById(R.id.voice_rcd_hint_anim_area);
        voice_rcd_hint_cancel_area = findViewById(R.id.voice_rcd_hint_cancel_area);
        voice_rcd_hint_loading = findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = findViewById(R.id.voice_rcd_hint_tooshort);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads after a detach and reattach, since detaching releases the pool.
        if (mSoundPool == null) {
            loadSounds();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSoundPool != null) {
            // Nulling the pool lets onAttachedToWindow reload it and makes onTouch skip playback
            // while detached.
            mSoundPool.release();
            mSoundPool = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnSpeakerStateChanged(OnSpeakerStateChanged l) {
        mOnSpeakerStateChanged = l;
    }

    /**
     * Every bound view shares this instance's single recording state and popup.
     */
    public void bindView(View v) {
        v.setOnTouchListener(this);
    }

    public void unbind(View v) {
        v.setOnTouchListener(null);
    }

    /**
     * Returns true for every event, so the bound view never gets its own click or long-press
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        dbg.d("action:" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN)// 按下录制
        {
            // 现在已经开始发送语音
            if (rcChat_popup.getVisibility() == View.VISIBLE) return true;

            isTouching = true;
            rcChat_popup.setVisibility(View.VISIBLE);
            voice_rcd_hint_anim_area.setVisibility(View.GONE);
            voice_rcd_hint_cancel_area.setVisibility(View.GONE);
            voice_rcd_hint_loading.setVisibility(View.VISIBLE);
            voice_rcd_hint_tooshort.setVisibility(View.GONE);
            if (mSoundPool != null) mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);

            // startAACRecord then replaces the loading hint with the animation area and sets
            // startVoiceT.
            mOnSpeakerStateChanged.onSpeakerLoading();
            startAACRecord();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)//录制中移动
        {
            // Moves are ignored when no recording started, for example when startAACRecord
            // returned early.
            if (startVoiceT == 0) return true;
            endVoiceT = System.currentTimeMillis();
            // The limit is checked only on move events; a press at 0 ms and a move at 30001 ms
            // stops recording, but a finger held still never reaches this branch.
            if (endVoiceT - startVoiceT > 30000) {
                // 已经结束录制
                if (rcChat_popup.getVisibility() == View.GONE) return true;

                mOnSpeakerStateChanged.onSpeakeTooLong();
                AACRecorder.api.stop();
                rcChat_popup.setVisibility(View.GONE);
                return true;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A hidden popup means the press was already ended as too long, so the release does
            // nothing more.
            if (rcChat_popup.getVisibility() == View.GONE) return true;
            isTouching = false;
            endVoiceT = System.currentTimeMillis();
            long difference = endVoiceT - startVoiceT;
            dbg.d("endVoiceT:" + endVoiceT + ",   startVoiceT:" + startVoiceT + ",  difference:" + difference);
            // For example, a 600 ms hold counts as too short; a startVoiceT of 0 covers a
            // recording that never began.
            if (difference < 1000 || startVoiceT == 0) {
                voice_rcd_hint_anim_area.setVisibility(View.GONE);
                voice_rcd_hint_cancel_area.setVisibility(View.GONE);
                voice_rcd_hint_loading.setVisibility(View.GONE);
                voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                mOnSpeakerStateChanged.onSpeakerStop();
                // the hint shows for a moment, then closes so the next press records again
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rcChat_popup.setVisibility(View.GONE);
                    }
                }, 800);
            }
            else {
                mOnSpeakerStateChanged.onSpeakerStart();
                // the hint closes once the talk is on its way, so the next press records again
                rcChat_popup.setVisibility(View.GONE);
            }
            // The recorder is stopped on both paths, and the timestamp is reset so stray moves are
            // ignored until the next press.
            AACRecorder.api.stop();
            startVoiceT = 0;
        }
        return true;
    }

    /**
     * Returns false without recording when the external storage directory is missing; onTouch
     * ignores the result, so the release then counts as too short.
     */
    private boolean startAACRecord() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            return false;
        }

        // A new callback for each recording gives it a fresh stream and frame count.
        AACRecorder.api.setCallback(new AACRecorderCallback() {

            FileOutputStream mSpeakerOutStream;
            int              frameCount = 0;

            @Override
            public void onAACStreamStop() {
                // The stream is null here if opening it failed in onAACStreamStart.
                if (mSpeakerOutStream != null) {
                    try {
                        mSpeakerOutStream.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onAACStreamStart() {
                long timetamp = System.currentTimeMillis();
                try {
                    // Every recording overwrites the same temp file, which is deleted and then
                    // reopened.
                    String speakerPath = AppImpl.getWorkingDir("temp").concat("speaker_temp.aac");

                    File file = new File(speakerPath);
                    if (file.exists()) file.delete();
                    mSpeakerOutStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAACFrameOutput(byte[] frame) {
                try {
                    dbg.i(frame.length + ": " + (frameCount++), System.currentTimeMillis());
                    if (mSpeakerOutStream != null) {
                        mSpeakerOutStream.write(frame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AACRecorder.api.start();

        voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
        voice_rcd_hint_cancel_area.setVisibility(View.GONE);
        voice_rcd_hint_loading.setVisibility(View.GONE);
        voice_rcd_hint_tooshort.setVisibility(View.GONE);

        // The reference time for both the one-second and thirty-second checks in onTouch.
        startVoiceT = System.currentTimeMillis();
        dbg.d("startVoiceT:" + startVoiceT);
        return true;
    }

    /**
     * Loading fires on press, Start on a release after one second or more, Stop on a too-short
     * release, and TooLong when a move passes 30 seconds.
     */
    public interface OnSpeakerStateChanged {
        void onSpeakerLoading();

        void onSpeakerStart();

        void onSpeakeTooLong();

        void onSpeakerStop();
    }
}
