/*
 * Drives a four-pane live view in which slot 0 is the device the player was opened for and slots 1
 * to 3 come from the database or a device picker. On each resume it reloads the slot uids, looks
 * up a camera object for every filled slot, forces a reconnect and registers this fragment for
 * that camera's events. A media event starts a camera's video, and each incoming H.264 frame is
 * drawn on the surface whose slot holds the frame's uid. Touch detectors on the surfaces and slot
 * buttons turn taps into focus changes and slot setup or removal. A double tap or back press opens
 * the single view, and mDoubleClkIdx tells onDestroy which camera to leave streaming for it.
 */
package com.zaldefen.ulifeplus.fragment.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.IpCamera;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.MarqueeTextView;
import android.zaldefen.view.WheelView;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.uudom.media.OnTakePhotoCallback;
import android.uudom.view.OnTranslationRequestListener;
import android.uudom.view.VideoViewImpl;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.DevicePickerActivity;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.fragment.MediaBaseFragment;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.ref.WeakReference;

/**
 * @ClassName: MultiPlayerFragment 
 * @Description: 播放界面fragment
 *
 */

public class MultiPlayerFragment extends MediaBaseFragment
        implements OnMediaEventCallback, OnTranslationRequestListener
        , WheelView.HandleCallback, OnTakePhotoCallback
{

    private static final boolean DBG_GESTURE_EVENT = false;

    /**
     * Fixed slot count: every per-slot array is sized to it, and index i means the same slot in
     * all of them.
     */
    private static final int MAX_INSTANCES = 4;

    /**
     * Indexed by slot, parallel to mP2PUids and mTutkCameras; match() picks a surface from here to
     * draw each frame.
     */
    private VideoViewImpl[] mVideoSurfaces = null;

    /**
     * Frames around the surfaces; their background colour marks which slot has focus.
     */
    private View[] mVideoSurfaceContainers = null;

    private TextView[] mTxtNames;

    private MarqueeTextView[] mTxtInfos = null;

    private TextView[] mTxtUids = null;

    /**
     * Per-slot setup/drop buttons for slots 1 to 3: shown while a slot has no uid and hidden once
     * a camera is attached.
     */
    private Button[] mOptBtns = null;

    /**
     * 第一个窗口的视频清晰度
     */
    private int mFirstQuality;

    /**
     * Filled in onResume from AppLocal by uid; an entry stays null when its slot has no uid or the
     * lookup returns null.
     */
    private TutkCamera[] mTutkCameras = null;

    /**
     * Set to true in every onResume and cleared just before handing off to the single view; while
     * it is true, onNewVideoFrame asks the sending camera to change quality.
     */
    private boolean needSetQuality = true;

    /**
     * Slot-to-uid table: index 0 is mP2PUidOrigin, indices 1 to 3 are loaded from DbHelper or set
     * by the device picker, and null marks an empty slot.
     */
    private String[] mP2PUids;

    /**
     * 当前的焦点窗口
     */
    private int mCurrentIndex;

    /**
     * Keeps the arguments Bundle, which onBackPressed and gotoSinglePlayer later reuse and extend
     * when they open the single view.
     */
    public static MultiPlayerFragment newInstance(Bundle args)
    {
        MultiPlayerFragment f = new MultiPlayerFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Index into IpCamera.Quality.values() that is applied to slot 0's camera just before leaving
     * for the single view.
     */
    public void setFirstQuality(int quality)
    {
        mFirstQuality = quality;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_player_multi;

    }

    @Override
    public int getFragmentTag()
    {
        return 4;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The activity's player toolbar is hidden here, and hidden again in onResume.
        View header = getActivity().findViewById(R.id.layout_player_toolbar);
        if (header != null)
        {
            header.setVisibility(View.GONE);
        }

        // 是否可用mediacodec / 使用软件渲染播放
        boolean isUseSDecVisible = Build.VERSION.SDK_INT < 18;

        // Every per-slot array is allocated together, so index i refers to the same slot in all of
        // them.
        mVideoSurfaces = new VideoViewImpl[MAX_INSTANCES];
        mVideoSurfaceContainers = new View[MAX_INSTANCES];
        mOptBtns = new Button[MAX_INSTANCES];
        mTxtNames = new TextView[MAX_INSTANCES];
        mTxtUids = new TextView[MAX_INSTANCES];
        mTxtInfos = new MarqueeTextView[MAX_INSTANCES];
        mTutkCameras = new TutkCamera[MAX_INSTANCES];
        mP2PUids = new String[MAX_INSTANCES];

        // Resource ids in slot order; row i of idsNewDeviceInfo holds the name, uid and info text
        // views for slot i.
        int[] idsContainer = new int[]{R.id.vvcontainer_0, R.id.vvcontainer_1, R.id.vvcontainer_2, R.id.vvcontainer_3};
        int[] idsSurfaces = new int[]{R.id.videosurface0, R.id.videosurface1, R.id.videosurface2, R.id.videosurface3};
        int[] idsOptBtn = new int[]{R.id.btn_viewport_opt1, R.id.btn_viewport_opt1, R.id.btn_viewport_opt2, R.id.btn_viewport_opt3};
        int[][] idsNewDeviceInfo = new int[][]{
                {R.id.txt_dev_info_test_01, R.id.txt_dev_info_test_02, R.id.txt_dev_info_test_03},
                {R.id.txt_dev_info_test_11, R.id.txt_dev_info_test_12, R.id.txt_dev_info_test_13},
                {R.id.txt_dev_info_test_21, R.id.txt_dev_info_test_22, R.id.txt_dev_info_test_23},
                {R.id.txt_dev_info_test_31, R.id.txt_dev_info_test_32, R.id.txt_dev_info_test_33}};
        for (int i = 0; i < MAX_INSTANCES; i++)
        {
            mVideoSurfaceContainers[i] = view.findViewById(idsContainer[i]);

            mVideoSurfaces[i] = (VideoViewImpl) view.findViewById(idsSurfaces[i]);
            // Each surface and each button gets its own Detector, so the tapped view's id reaches
            // onSingleClick or onDoubleClick.
            mVideoSurfaces[i].setOnTouchListener(new Detector(this, mVideoSurfaces[i]));

            // Below API 18 the software-decode surface is shown and the MediaCodec muxer is turned
            // off; from API 18 up it is the other way round.
            checkCompat(mVideoSurfaces[i], isUseSDecVisible);

            mOptBtns[i] = (Button) view.findViewById(idsOptBtn[i]);
            mOptBtns[i].setOnTouchListener(new Detector(this, mOptBtns[i]));

            mTxtNames[i] = (TextView) view.findViewById(idsNewDeviceInfo[i][0]);
            mTxtUids[i] = (TextView) view.findViewById(idsNewDeviceInfo[i][1]);
            mTxtInfos[i] = (MarqueeTextView) view.findViewById(idsNewDeviceInfo[i][2]);

            // The name, uid and info labels of every slot start hidden.
            mTxtNames[i].setVisibility(View.GONE);
            mTxtUids[i].setVisibility(View.GONE);
            mTxtInfos[i].setVisibility(View.GONE);
        }
        // Slot 0 starts focused; setVideoFocus(0) also sets mCurrentIndex, and updateOptBtnState
        // returns early for slot 0.
        setVideoFocus(0);

    }

    @Override
    public void onHandleMoved(int moved)
    {

    }

    @Override
    public boolean onBackPressed()
    {
        // Back from a filled, focused slot opens the single view with the same steps as
        // gotoSinglePlayer; an empty slot falls through to the base class.
        boolean handled = false;
        if (mCurrentIndex >= 0 && mCurrentIndex < mP2PUids.length)
        {
            String uid = mP2PUids[mCurrentIndex];
            if (uid != null)
            {
                // 跳转到单画面浏览
                needSetQuality = false;
                mDoubleClkIdx = mCurrentIndex;
                dbg.i("跳转到单画面播放界面: " + mCurrentIndex, mP2PUids[mCurrentIndex]);
                Bundle args = getArguments();
                if (args == null)
                {
                    args = new Bundle();
                } else
                {
                    dbg.i("uid=" + args.getString("extra_p2p_uid"));
                }
                args.putString("extra_p2p_uid", mP2PUids[mCurrentIndex]);

                // Slot 0's camera gets back the quality set through setFirstQuality before the
                // switch.
                if (mCurrentIndex == 0)
                {
                    mTutkCameras[mCurrentIndex].setQuality(IpCamera.Quality.values()[mFirstQuality]);
                }
                getBaseActivity().replaceFragment(0, false, args);
                handled = true;
            }
        }
        return handled ? handled : super.onBackPressed();
    }

    /**
     * Set in onPause and cleared in onResume; while it is true, onNewVideoFrame skips drawing on
     * the paused surfaces.
     */
    private boolean mIsOnPause;

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume turns the quality request back on and forgets any earlier hand-off to the
        // single view.
        needSetQuality = true;
        mIsOnPause = false;
        mDoubleClkIdx = -1;
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View header = getActivity().findViewById(R.id.layout_player_toolbar);
        if (header != null)
        {
            header.setVisibility(View.GONE);
        }

        // Slot uids are reloaded from the database on every resume, so a slot changed in
        // onActivityResult or in the database is picked up here.
        loadUids(mDbHelper, mP2PUidOrigin, mP2PUids);
        int firstSreenDevice = mDbHelper.getPlayerFocus(mP2PUidOrigin);
        dbg.e(mP2PUids[0], mP2PUids[1], mP2PUids[2], mP2PUids[3], firstSreenDevice, mDisplayFocused);
        // For each slot the surface is resumed; a filled slot gets its saved thumbnail path,
        // camera lookup, a hidden button and a forced reconnect, and an empty slot shows its setup
        // button.
        for (int i = 0; i < MAX_INSTANCES; i++)
        {
            mVideoSurfaces[i].onResume();
            if (mP2PUids[i] != null)
            {
                setLastSenceFilePath(mVideoSurfaces[i], mP2PUids[i]);
                mTutkCameras[i] = AppLocal.getIpCamera(mP2PUids[i]);
                if (mTutkCameras[i] != null)
                {
                    mTutkCameras[i].addEventCallback(this);
                    mOptBtns[i].setVisibility(View.GONE);
                    // Video is not started here; startIpCamera runs later from onP2PMediaEvent.
                    AppLocal.forceReconnect(mP2PUids[i]);
                    mTutkCameras[i].addEventCallback(this);
                    dbg.d("yorkOnResume:" + i);
                }
            } else
            {
                mOptBtns[i].setVisibility(View.VISIBLE);
            }
        }
        dbg.d("orientation==" + getResources().getConfiguration().orientation);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Each surface is paused, and the flag is set that makes onNewVideoFrame skip drawing.
        for (int i = 0; i < MAX_INSTANCES; i++)
        {
            mVideoSurfaces[i].onPause();
        }
        mIsOnPause = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        long time = System.currentTimeMillis();
        dbg.d("yorkOnDestroy:" + time);
        // For each camera the bytes calculator is cleared and this fragment is unregistered;
        // video, audio and speaker are stopped for every slot except mDoubleClkIdx.
        for (int i = 0; i < MAX_INSTANCES; i++)
        {
            mVideoSurfaces[i].onPause();
            if (mTutkCameras[i] != null)
            {
                mTutkCameras[i].setBytesCalculator(null);
                // The slot handed to the single view keeps streaming.
                if (mDoubleClkIdx != i)
                {
                    stopIpCamera(mTutkCameras[i]);
                }
                mTutkCameras[i].removeEventCallback(this);
            }
        }
        time = System.currentTimeMillis() - time;
        dbg.d("yorkOnDestroy:cost===" + time);

    }

    @Override
    public void onTranslationRequest(int action)
    {
        //not available
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads extra_from_uid and extra_dev_idx from the returned intent; an empty uid, an index
        // of -1 or an index of MAX_INSTANCES or more is ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                String uid = data.getStringExtra("extra_from_uid");
                int idx = data.getIntExtra("extra_dev_idx", -1);
                if (!TextUtils.isEmpty(uid) && idx != -1 && idx < MAX_INSTANCES)
                {
                    // Only the uid is stored and the button hidden; the camera for this slot is
                    // looked up in onResume.
                    mP2PUids[idx] = uid;
                    mOptBtns[idx].setVisibility(View.GONE);
                    if (mDbHelper != null)
                    {
                        // Persists the uid under slot 0's uid as key; idx 0 matches no case, so it
                        // is not written to the database.
                        switch (idx)
                        {
                            case 1:
                                mDbHelper.setPlayerUid1(mP2PUids[0], uid);
                                break;
                            case 2:
                                mDbHelper.setPlayerUid2(mP2PUids[0], uid);
                                break;
                            case 3:
                                mDbHelper.setPlayerUid3(mP2PUids[0], uid);
                                break;
                        }
                    }
                }
            }
        }
    }

    private void onSingleClick(int viewId)
    {
        // Surfaces move focus, and the buttons of slots 1 to 3 set up or drop that slot's camera;
        // a view id of 0 from a collected view matches no case. Long presses come here too.
        switch (viewId)
        {
            case R.id.videosurface0:
                setVideoFocus(0);
                break;
            case R.id.videosurface1:
                setVideoFocus(1);
                break;
            case R.id.videosurface2:
                setVideoFocus(2);
                break;
            case R.id.videosurface3:
                setVideoFocus(3);
                break;
            case R.id.btn_viewport_opt1:
                setupOrDropCamera(1);
                break;
            case R.id.btn_viewport_opt2:
                setupOrDropCamera(2);
                break;
            case R.id.btn_viewport_opt3:
                setupOrDropCamera(3);
                break;
        }
    }

    /**
     * Slot whose container is highlighted; it can differ from mCurrentIndex because
     * setupOrDropCamera focuses a slot without updating mCurrentIndex.
     */
    private int mDisplayFocused = -1;

    /**
     * Slot handed to the single view, or -1; onDestroy does not stop this slot's camera.
     */
    private int mDoubleClkIdx = -1;

    private void onDoubleClick(int viewId)
    {
        // Only the video surfaces open the single view; double taps on buttons return without any
        // action.
        switch (viewId)
        {
            case R.id.videosurface0:
                gotoSinglePlayer(0);
                break;
            case R.id.videosurface1:
                gotoSinglePlayer(1);
                break;
            case R.id.videosurface2:
                gotoSinglePlayer(2);
                break;
            case R.id.videosurface3:
                gotoSinglePlayer(3);
                break;
            default:
                return;
        }
    }

    /**
     * 更新按钮状态
     *
     * @param idx
     */
    private void updateOptBtnState(int idx)
    {
        // Slot 0 holds the origin device and its button is not managed here.
        if (idx == 0)
        {
            return;
        }

        int currentVisible = mOptBtns[idx].getVisibility();
        String uid = mP2PUids[idx];

        int stringResId;
        // An empty slot shows "setup camera". For a filled slot the label becomes "drop camera"
        // and each call flips visibility, so one tap shows the drop button and the next tap hides
        // it.
        if (uid == null)
        {
            stringResId = R.string.setup_camera;
            currentVisible = View.VISIBLE;
        } else
        {
            stringResId = R.string.drop_camera;
            if (currentVisible != View.GONE)
            {
                currentVisible = View.GONE;
            } else
            {
                currentVisible = View.VISIBLE;
            }
        }
        mOptBtns[idx].setText(stringResId);
        mOptBtns[idx].setVisibility(currentVisible);
    }

    /**
     * Per-view gesture bridge; it holds the fragment and the view through weak references and
     * passes the view's id to onSingleClick for single taps and long presses, and to onDoubleClick
     * for double taps.
     */
    private static final class Detector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
    {
        private final GestureDetector mGestureDetector;

        private final WeakReference<MultiPlayerFragment> mWeakFragment;

        private final WeakReference<View> mWeakView;

        public Detector(MultiPlayerFragment fragment, View view)
        {
            mWeakFragment = new WeakReference<MultiPlayerFragment>(fragment);
            mWeakView = new WeakReference<>(view);
            mGestureDetector = new GestureDetector(fragment.getContext(), this);
        }

        /**
         * Returns 0 once the view has been collected, and 0 matches no case in the click handlers.
         */
        private int getViewId()
        {
            if (mWeakView == null)
            {
                return 0;
            }
            final View v = mWeakView.get();
            if (v == null)
            {
                return 0;
            }
            return v.getId();
        }

        private String getViewName()
        {
            if (mWeakView == null)
            {
                return null;
            }
            final View v = mWeakView.get();
            if (v == null)
            {
                return null;
            }
            return v.getContext().getResources().getResourceEntryName(v.getId());
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            if (mWeakFragment == null)
            {
                return;
            }

            MultiPlayerFragment f = mWeakFragment.get();

            if (f == null)
            {
                return;
            }

            f.onSingleClick(getViewId());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            super.onShowPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (mWeakFragment == null)
            {
                return true;
            }

            MultiPlayerFragment f = mWeakFragment.get();

            if (f == null)
            {
                return true;
            }

            f.onDoubleClick(getViewId());

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        /**
         * GestureDetector calls this after the double-tap timeout passes with no second tap, so a
         * double tap does not also trigger onSingleClick.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (mWeakFragment == null)
            {
                return true;
            }

            MultiPlayerFragment f = mWeakFragment.get();

            if (f == null)
            {
                return true;
            }

            f.onSingleClick(getViewId());

            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return mGestureDetector.onTouchEvent(event);

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean onContextClick(MotionEvent e)
        {
            return true;
        }

    }

    /**
     * Sets the two modes opposite to each other: the MediaCodec muxer path or the software-decode
     * surface.
     */
    private static final void checkCompat(VideoViewImpl view, boolean isUseSoftDecVisible)
    {
        view.setUseMediaCodecMuxer(!isUseSoftDecVisible);
        view.setSoftDecSurfaceVisible(isUseSoftDecVisible);
    }

    /**
     * Fills uids in place: slot 0 is deviceUid and slots 1 to 3 are the values DbHelper has stored
     * under it, which may be null.
     */
    private static final void loadUids(DbHelper dbHelper, String deviceUid, String[] uids)
    {
        uids[0] = deviceUid;
        uids[1] = dbHelper.getPlayerUid1(deviceUid);
        uids[2] = dbHelper.getPlayerUid2(deviceUid);
        uids[3] = dbHelper.getPlayerUid3(deviceUid);
    }

    /**
     * The path is the "thumb" working directory joined directly to uid and ".jpg" with no
     * separator added, so the result depends on what getWorkingDir returns at its end.
     */
    private static final void setLastSenceFilePath(VideoViewImpl videoView, String uid)
    {
        String path = AppLocal.getWorkingDir("thumb").concat(uid).concat(".jpg");
        videoView.setLastSenceFilePath(path);
    }
    /**
     * @param cam
     * @Description: 开启视频流，控制设备回复视频清晰度
     */
    private static final void startIpCamera(TutkCamera cam)
    {
        // A null camera from AppLocal is skipped.
        if (cam != null)
        {
            //开启视频流，获取视频数据
            cam.startVideo();
            //检查警报声是否正在播放
            cam.isAlarmRingPlaying();
            //设置设备返回的视频质量（清晰度）
            cam.setQuality(IpCamera.Quality.sd);

        }
    }

    /**
     * Stops video, audio and speaker, in that order; a null camera does nothing.
     */
    private static final void stopIpCamera(TutkCamera cam)
    {
        if (cam == null)
        {
            return;
        }
        cam.stopVideo();
        cam.stopAudio();
        cam.stopSpeaker();
    }

    @Override
    public void onNewAudioFrame(String p2pUid, AVFrame audioFrame)
    {
        super.onNewAudioFrame(p2pUid, audioFrame);
    }

    @Override
    public void onNewVideoFrame(String p2pUid, AVFrame videoFrame)
    {
        //检查视频质量
        if (needSetQuality && videoFrame.videoQuality != 1)
        {
            AppLocal.getIpCamera(p2pUid).setQuality(IpCamera.Quality.values()[1]);
        }
        dbg.i("uid=" + p2pUid, matchIndex(p2pUid));
        // Frames are drawn only while the fragment is not paused, on the surface that match()
        // picks by uid.
        if (!mIsOnPause) match(p2pUid).displayH264Frame(videoFrame.frmData, videoFrame.frmData.length,
                videoFrame.isKeyFrame(), videoFrame.timestamp, videoFrame.videoWidth, videoFrame.videoHeight, videoFrame.frmNo);
    }

    /**
     * Linear scan of the slots; an unknown uid gives 0, so its frames are drawn on slot 0's
     * surface.
     */
    public final int matchIndex(String p2pUid)
    {
        int idx = 0;
        for (int i = 0; i < MAX_INSTANCES; ++i)
        {
            if (mP2PUids[i] != null && mP2PUids[i].equals(p2pUid))
            {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public final VideoViewImpl match(String p2pUid)
    {
        return mVideoSurfaces[matchIndex(p2pUid)];
    }

    @Override
    public void onP2PMediaEvent(String p2pUid, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp msg, Object... args)
    {
        super.onP2PMediaEvent(p2pUid, event, msg, args);
        // Event 32769 starts video on the sending camera through startIpCamera; all other events
        // are handled only by the base class.
        switch (event)
        {
            case 32769:
                startIpCamera(AppLocal.getIpCamera(p2pUid));
                break;
        }
    }

    @Override
    public void onHandleFramgentUiMessage(PlayerActivity a, Message msg)
    {
        super.onHandleFramgentUiMessage(a, msg);
    }

    @Override
    public void onTakePhotoDone(String path)
    {
    }

    @Override
    public void onTakePhotoFailed(String path, int error)
    {
    }

    @Override
    public void onTakePhotoLastSence(String path)
    {
        dbg.i(path);
    }

    /**
     * Focus change that also sets mCurrentIndex, the slot that onBackPressed opens.
     */
    private void setVideoFocus(int idx)
    {
        setVideoFocus(idx, true);
        mCurrentIndex = idx;
    }

    /**
     * Toggles the slot's button through updateOptBtnState, paints every container white and then
     * paints the focused one with video_focus.
     */
    private void setVideoFocus(int idx, boolean needUpdateCurrentIndex)
    {
        updateOptBtnState(idx);
        mDisplayFocused = idx;
        for (int i = 0; i < MAX_INSTANCES; ++i)
        {
            mVideoSurfaceContainers[i].setBackgroundColor(getResources().getColor(R.color._ffffff));
        }
        mVideoSurfaceContainers[mDisplayFocused].setBackgroundColor(getResources().getColor(R.color.video_focus));
    }

    /**
     * An empty slot is focused without changing mCurrentIndex, and the device picker opens with
     * request code 1 and the current uids as a whitelist. A filled slot is cleared on screen, its
     * camera is stopped and unregistered, and it is emptied both in memory and in the database.
     */
    private void setupOrDropCamera(int idx)
    {
        String uid = mP2PUids[idx];
        if (uid == null)
        {
            setVideoFocus(idx, false);
            if (getBaseActivity() != null)
            {
                final Intent intent = new Intent(getContext(), DevicePickerActivity.class);
                intent.putExtra("extra_uid_whitelist", mP2PUids);
                intent.putExtra("extra_from_uid", mP2PUids[0]);
                intent.putExtra("extra_dev_idx", idx);
                startActivityForResult(intent, 1);
            }
        } else
        {
            mOptBtns[idx].setText(R.string.setup_camera);
            mVideoSurfaces[idx].clean();
            stopIpCamera(mTutkCameras[idx]);
            if (mTutkCameras[idx] != null)
            {
                mTutkCameras[idx].removeEventCallback(this);
            }
            mP2PUids[idx] = null;
            mTutkCameras[idx] = null;
            dbDropCamera(mDbHelper, mP2PUidOrigin, idx);
        }
    }

    /**
     * Writes null as the slot's stored uid, keyed by mP2PUidOrigin; index 0 or a null helper
     * leaves the database unchanged.
     */
    private void dbDropCamera(DbHelper dbHelper, String uid, int index)
    {
        if (dbHelper != null)
        {
            switch (index)
            {
                case 1:
                    mDbHelper.setPlayerUid1(mP2PUidOrigin, null);
                    break;
                case 2:
                    mDbHelper.setPlayerUid2(mP2PUidOrigin, null);
                    break;
                case 3:
                    mDbHelper.setPlayerUid3(mP2PUidOrigin, null);
                    break;
            }
        }
    }

    /**
     * Empty or out-of-range slots are ignored. Otherwise the fragment's arguments are reused with
     * extra_p2p_uid set to the chosen uid, and fragment 0 is requested from the activity.
     */
    private void gotoSinglePlayer(int index)
    {
        if (index >= 0 && index < mP2PUids.length)
        {
            String uid = mP2PUids[index];
            if (uid != null)
            {
                // 跳转到单画面浏览
                needSetQuality = false;
                mDoubleClkIdx = index;
                dbg.i("跳转到单画面播放界面: " + index, mP2PUids[index]);
                Bundle args = getArguments();
                if (args == null)
                {
                    args = new Bundle();
                } else
                {
                    dbg.i("uid=" + args.getString("extra_p2p_uid"));
                }
                args.putString("extra_p2p_uid", mP2PUids[index]);

                if (index == 0)
                {
                    // Slot 0's camera gets back the quality set through setFirstQuality before the
                    // switch.
                    mTutkCameras[0].setQuality(IpCamera.Quality.values()[mFirstQuality]);
                }
                getBaseActivity().replaceFragment(0, false, args);
            }
        }
    }
}
