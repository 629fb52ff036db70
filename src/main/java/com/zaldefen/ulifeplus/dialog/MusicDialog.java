/*
 * Shows a list of seven music rows for the camera named by the host activity's "extra_p2p_uid"
 * extra, and marks the row that is playing. A tap maps the row to a camera song number and asks
 * the camera to stop the current music. Camera responses then arrive in onP2PMediaEvent, which
 * carries out the rest of the change on the UI thread. A 958 response with reserved[0] == 0
 * (stopped) sends the chosen song. A 951 result of 0 then starts playback, and a 958 with
 * reserved[0] == 1 (playing) moves the checkmark. The static mCurNum holds the pending or current
 * song between these steps, and a loading dialog covers each wait.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class MusicDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener,OnMediaEventCallback {

    /**
     * Picks which song numbers and labels the rows use: 25..30 when true, 7..12 when false. Row 7
     * is 0 in both cases. It must be set before the view is created, because onViewCreated,
     * onClick and changeSongs all read it.
     */
    private boolean isNewMusic;

    public LinearLayout mMusic1;
    public LinearLayout mMusic2;
    public LinearLayout mMusic3;
    public LinearLayout mMusic4;
    public LinearLayout mMusic5;
    public LinearLayout mMusic6;
    public LinearLayout mMusic7;
    /**
     * Static, so the value is shared by every instance and survives recreating the dialog. It
     * holds the camera's song number, not a row index: 25..30 or 7..12 depending on isNewMusic,
     * 0 for row 7, and -1 after the camera rejects a change.
     */
    private static int mCurNum;

    public ImageView mMusicFlag1;
    public ImageView mMusicFlag2;
    public ImageView mMusicFlag3;
    public ImageView mMusicFlag4;
    public ImageView mMusicFlag5;
    public ImageView mMusicFlag6;
    public ImageView mMusicFlag7;
    public TextView mSong1;
    public TextView mSong2;
    public TextView mSong3;
    public TextView mSong4;
    public TextView mSong5;
    public TextView mSong6;

    private LoadingDialog mLoadingDialog;
    private TutkCamera mIpCamera;
    private OnDialogFragmentDismiss mOnDialogFragmentDismiss;

    protected String mP2PUid;
    private TextView mTxtTitle;

    /**
     * Attaches the bundle as arguments and shows the dialog under its simple class name. Callers
     * should set isNewMusic, the current song and the dismiss listener on the returned instance.
     */
    public static <T extends ActivityBase> MusicDialog<T> show(T activity, Bundle bundle) {
        MusicDialog<T> dialog = new MusicDialog<>();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(),
                MusicDialog.class.getSimpleName());
        return dialog;
    }

    public MusicDialog() {
    }

    public void setIsNewMusic(boolean isNewMusic) {
        this.isNewMusic = isNewMusic;
    }

    /**
     * Writes the shared static field, so the value also changes for any other live instance.
     */
    public void setCurPlayNum(int curPlayNum) {
        mCurNum = curPlayNum;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The camera is found through the activity's intent, not the fragment arguments. This
        // callback registration is removed again in onDestroy.
        mP2PUid = getActivity().getIntent().getStringExtra("extra_p2p_uid");
        mIpCamera = AppLocal.getIpCamera(mP2PUid);
        mIpCamera.addEventCallback(this);
        mLoadingDialog = new LoadingDialog(getBaseActivity(), false);

        v.findViewById(R.id.btn_backspace).setOnClickListener(this);
        mTxtTitle = (TextView) v.findViewById(R.id.txt_device_info);
        mTxtTitle.setText(getString(R.string.music));

        mMusic1 = (LinearLayout) v.findViewById(R.id.layout_music1);
        mMusic2 = (LinearLayout) v.findViewById(R.id.layout_music2);
        mMusic3 = (LinearLayout) v.findViewById(R.id.layout_music3);
        mMusic4 = (LinearLayout) v.findViewById(R.id.layout_music4);
        mMusic5 = (LinearLayout) v.findViewById(R.id.layout_music5);
        mMusic6 = (LinearLayout) v.findViewById(R.id.layout_music6);
        mMusic7 = (LinearLayout) v.findViewById(R.id.layout_music7);

        mMusicFlag1 = (ImageView) v.findViewById(R.id.music_flag1);
        mMusicFlag2 = (ImageView) v.findViewById(R.id.music_flag2);
        mMusicFlag3 = (ImageView) v.findViewById(R.id.music_flag3);
        mMusicFlag4 = (ImageView) v.findViewById(R.id.music_flag4);
        mMusicFlag5 = (ImageView) v.findViewById(R.id.music_flag5);
        mMusicFlag6 = (ImageView) v.findViewById(R.id.music_flag6);
        mMusicFlag7 = (ImageView) v.findViewById(R.id.music_flag7);

        mSong1 = (TextView) v.findViewById(R.id.song1);
        mSong2 = (TextView) v.findViewById(R.id.song2);
        mSong3 = (TextView) v.findViewById(R.id.song3);
        mSong4 = (TextView) v.findViewById(R.id.song4);
        mSong5 = (TextView) v.findViewById(R.id.song5);
        mSong6 = (TextView) v.findViewById(R.id.song6);

        // The layout's default labels are used for the old set. Only the new set replaces them,
        // and row 7 keeps its label in both modes.
        if(isNewMusic) {
            mSong1.setText(R.string.new_music_song1);
            mSong2.setText(R.string.new_music_song2);
            mSong3.setText(R.string.new_music_song3);
            mSong4.setText(R.string.new_music_song4);
            mSong5.setText(R.string.new_music_song5);
            mSong6.setText(R.string.new_music_song6);
        }

        mMusic1.setOnClickListener(this);
        mMusic2.setOnClickListener(this);
        mMusic3.setOnClickListener(this);
        mMusic4.setOnClickListener(this);
        mMusic5.setOnClickListener(this);
        mMusic6.setOnClickListener(this);
        mMusic7.setOnClickListener(this);

        // Marks the row for the song already known to be playing. For example, 27 with isNewMusic
        // true shows flag 3. A value of -1, or one from the other numbering, leaves every flag in
        // its layout state.
        changeSongs(mCurNum);
    }

    @Override
    public void onClick(View v) {

        // Row n maps to 24 + n in the new set and 6 + n in the old set, and row 7 maps to 0. For
        // example, row 3 sends 27 or 9.
        if(isNewMusic) {
            switch (v.getId()) {
                case R.id.btn_backspace:
                    dismiss();
                    break;
                case R.id.layout_music1:
                    selectOrUnSelectMusic(25);
                    break;
                case R.id.layout_music2:
                    selectOrUnSelectMusic(26);
                    break;
                case R.id.layout_music3:
                    selectOrUnSelectMusic(27);
                    break;
                case R.id.layout_music4:
                    selectOrUnSelectMusic(28);
                    break;
                case R.id.layout_music5:
                    selectOrUnSelectMusic(29);
                    break;
                case R.id.layout_music6:
                    selectOrUnSelectMusic(30);
                    break;
                case R.id.layout_music7:
                    selectOrUnSelectMusic(0);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.btn_backspace:
                    dismiss();
                    break;
                case R.id.layout_music1:
                    selectOrUnSelectMusic(7);
                    break;
                case R.id.layout_music2:
                    selectOrUnSelectMusic(8);
                    break;
                case R.id.layout_music3:
                    selectOrUnSelectMusic(9);
                    break;
                case R.id.layout_music4:
                    selectOrUnSelectMusic(10);
                    break;
                case R.id.layout_music5:
                    selectOrUnSelectMusic(11);
                    break;
                case R.id.layout_music6:
                    selectOrUnSelectMusic(12);
                    break;
                case R.id.layout_music7:
                    selectOrUnSelectMusic(0);
                    break;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is used without a null check, so setOnDialogFragmentDismiss must be called
        // before the dialog can be dismissed.
        mOnDialogFragmentDismiss.onDismiss();
    }

    /**
     * Tapping the row that is already current does nothing. mCurNum is updated before the camera
     * confirms, so the checkmark stays put until a 958 "playing" response arrives. After a failure
     * sets mCurNum to -1, any tap counts as a change and retries.
     */
    private void selectOrUnSelectMusic(int newNum) {
        if (mCurNum != newNum) {
            mCurNum = newNum;
            // stop the current music first; the stop response then starts the new one
            mIpCamera.setMusicStop();
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        }
    }

    private void stopCurPlaying(int newNum) {
            mIpCamera.stopPlayAlarmRing();
            mCurNum = newNum;
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
    }

    /**
     * Hides all seven checkmarks so that exactly one can be shown afterwards.
     */
    public void resetSongs() {
        mMusicFlag1.setVisibility(View.INVISIBLE);
        mMusicFlag2.setVisibility(View.INVISIBLE);
        mMusicFlag3.setVisibility(View.INVISIBLE);
        mMusicFlag4.setVisibility(View.INVISIBLE);
        mMusicFlag5.setVisibility(View.INVISIBLE);
        mMusicFlag6.setVisibility(View.INVISIBLE);
        mMusicFlag7.setVisibility(View.INVISIBLE);
    }

    /**
     * Each matching case clears the flags and shows one. Numbers outside the active set leave the
     * display unchanged. For example, 28 with isNewMusic false matches no case.
     */
    public void changeSongs(int selectMusicNum) {
        if(isNewMusic) {
            switch (selectMusicNum) {
                case 25:
                    resetSongs();
                    mMusicFlag1.setVisibility(View.VISIBLE);
                    break;
                case 26:
                    resetSongs();
                    mMusicFlag2.setVisibility(View.VISIBLE);
                    break;
                case 27:
                    resetSongs();
                    mMusicFlag3.setVisibility(View.VISIBLE);
                    break;
                case 28:
                    resetSongs();
                    mMusicFlag4.setVisibility(View.VISIBLE);
                    break;
                case 29:
                    resetSongs();
                    mMusicFlag5.setVisibility(View.VISIBLE);
                    break;
                case 30:
                    resetSongs();
                    mMusicFlag6.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    resetSongs();
                    mMusicFlag7.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            switch (selectMusicNum) {
                case 7:
                    resetSongs();
                    mMusicFlag1.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    resetSongs();
                    mMusicFlag2.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    resetSongs();
                    mMusicFlag3.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    resetSongs();
                    mMusicFlag4.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    resetSongs();
                    mMusicFlag5.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    resetSongs();
                    mMusicFlag6.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    resetSongs();
                    mMusicFlag7.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onP2PMediaEvent(String p2pId, int event, final AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
        switch (event) {
            // 951 answers the request that sets which song to play. The isAdded check keeps a
            // response from reaching a detached fragment.
            case 951:
                // set PlayAlarm param resp
                if(!isAdded() || getBaseActivity() == null) {
                    return;
                }
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        // A result of 0 means the camera accepted the song, so playback is
                        // requested and the spinner stays up for the following 958 response. Any
                        // other result clears mCurNum to -1, so no row matches and the next tap is
                        // always treated as new.
                        if (((AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingResp) resp).result == 0) {
                            mIpCamera.setMusicPlay();
                            if (mLoadingDialog != null) {
                                mLoadingDialog.show();
                            }
                        } else {
                            mCurNum = -1;
                            getBaseActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(R.string.set_fail);
                                }
                            });
                        }
                    }
                });
                break;
            case 958:
                // play the alarm resp
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp resp1 = (AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp) resp;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        // A missing response only closes the spinner and leaves the state as it
                        // was.
                        if (resp1 == null)
                            return;
                        if(resp1.result == 0) {
                            // Playing confirmed: the checkmark moves to mCurNum, the song chosen
                            // in selectOrUnSelectMusic.
                            if (resp1.reserved[0] == 1) {

                                toast("Setting confirmed");
                                mIpCamera.setIsPlayMusic(true);
                                changeSongs(mCurNum);
                            } else if (resp1.reserved[0] == 0) {
                                // Stopped: if a song other than 0 is pending, it is sent to the
                                // camera and the chain continues at 951. Song 0 needs no play
                                // request, so only the checkmark moves to row 7.
                                mIpCamera.setIsPlayMusic(false);
                                if(mCurNum != 0) {
                                    mIpCamera.setMusicToPlay(mCurNum);

                                    if (mLoadingDialog != null) {
                                        mLoadingDialog.show();
                                    }
                                } else {
                                    // mCurNum = 0, that means none of music to play, then changeSongs to 0.
                                    changeSongs(0);
                                }
                            }
                        } else {
                            // A failed play or stop request leaves no row matching, so the user
                            // can tap again.
                            mCurNum = -1;
                            toast(R.string.set_fail);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Lets the host react each time the dialog is dismissed through dismiss().
     */
    public interface OnDialogFragmentDismiss {
        void onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any spinner still waiting on a response and stops camera events from reaching
        // this fragment after it is destroyed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        if (mIpCamera != null)
            mIpCamera.removeEventCallback(this);
    }

    public void setOnDialogFragmentDismiss(OnDialogFragmentDismiss onDialogFragmentDismiss) {
        mOnDialogFragmentDismiss = onDialogFragmentDismiss;
    }

    @Override
    public void onNewVideoFrame(String uId, AVFrame frameInfo) {

    }

    @Override
    public void onNewAudioFrame(String uId, AVFrame frameInfo) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_music;
    }
}
