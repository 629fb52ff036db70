/*
 * VideoViewExt is a SurfaceView that creates a RenderThread when its surface is created and shuts
 * it down when the surface is destroyed. Most public methods forward to that thread when it exists
 * and otherwise do nothing or return false or a default. Settings such as record method, ratio and
 * frame rate are also kept in fields. While a thread runs, the view registers itself with
 * Choreographer so that each vsync timestamp is passed on through sendDoFrame. updateControls
 * posts to the UI thread so the ActivityHandlerCallback can refresh its recording controls.
 */
package android.uudom.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.AVFrame;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;

/**
 * Implements VideoView
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoViewExt extends SurfaceView
        implements SurfaceHolder.Callback, Choreographer.FrameCallback {

    /**
     * Create a new plain VideoView.
     */
    public VideoViewExt(Context context) {
        super(context);
        // Every constructor ends in initVideoViewExt, so the holder callback is registered
        // whichever constructor inflation uses.
        initVideoViewExt(context, null, 0, 0);
    }

    /**
     * Creates a new VideoView with a set of attributes.
     */
    public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoViewExt(context, attrs, 0, 0);
    }

    public VideoViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoViewExt(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(11)
    protected void disableHardwareAcc() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /* scroll:start */
    private float mPreviousX;
    /**
     * Last touch position, written at the end of every onTouchEvent so the next single-finger move
     * measures its delta from it.
     */
    private float mPreviousY;

    /* scroll:end */
    ActivityHandlerCallback mActivityHandlerCallback;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed, which is why each forwarding
     * method checks it first.
     */
    private RenderThread mRenderThread;

    /**
     * File used when saving the screen contents.
     */
    private static final String SNAPSHOT_FILE_PREFIX = "gl-test-snapshot";
    private static int count = 0;
    private static final String SNAPSHOT_FILE_EXTENSION = "jpg";
    /**
     * Current ratio, handed to checkVideoRatio as the old value when setRatio replaces it.
     */
    VideoRatio mRatio = VideoRatio.VR_1280x720; // assume so

    /**
     * Callers must make sure the event has at least two pointers, as onTouchEvent does; for
     * example, pointers at (0,0) and (3,4) give 5.
     */
    protected final float fingerDist(MotionEvent evt) {
        float x = evt.getX(0) - evt.getX(1);
        float y = evt.getY(0) - evt.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Spread measured on the previous two-finger move; 0 means there is no earlier measurement
     * yet.
     */
    private float distance = 0f;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // MotionEvent reports input details from the touch screen
        // and other input controls. We're only interested in a simple
        // drag gesture.
        float x = e.getX();
        float y = e.getY();
        float dist = 0f;

        // Only ACTION_MOVE gets any handling; every other action just falls through to the reset
        // below.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() == 1) {
                    float dx = x - mPreviousX;
                    float dy = y - mPreviousY;

                    dbg.d("dx: " + dx);
                    dbg.d("dy: " + dy);
                }
                if (e.getPointerCount() == 2) {
                    // The first two-finger move seeds the spread with the current value, so its
                    // change comes out as 0.
                    if (distance == 0) {
                        distance = fingerDist(e);

                    }
                    dist = fingerDist(e);

                    // Positive when the fingers close in; for example, a previous spread of 200
                    // and a current one of 150 give 50.
                    float change = distance - dist;
                    distance = dist;
                }

                break;
        }

        // The finger distance only survives while a two-finger move goes on.
        distance = dist;
        // Stored on every action, including down and up, so a new drag measures from where the
        // finger last touched.
        mPreviousX = x;
        mPreviousY = y;
        return true;
    }

    public void onResume() {
        dbg.d("onResume hooking choreographer");
        if (Build.VERSION.SDK_INT >= 16) {
            // Choreographer needs API 16, which is why the call is guarded; this re-arms the frame
            // callback that onPause removed.
            Choreographer.getInstance().postFrameCallback(this);
        }
        if (mRenderThread != null) {
            mRenderThread.setPauseDecode(false);
            dbg.d("onResume re-hooking choreographer: mLastSenceFilePath=" + mLastSenceFilePath);
        }
        updateControls();
    }

    public void onPause() {
        dbg.d("onPause unhooking choreographer");
        if (mRenderThread != null) {
            // Decoding is paused and the last scene captured while the thread still exists, before
            // frame callbacks stop.
            mRenderThread.setPauseDecode(true);
            mRenderThread.catchLastSence();
        }
        if (Build.VERSION.SDK_INT >= 16) {
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    // --------------------------------------------------------------------------

    private void initVideoViewExt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SurfaceHolder sh = getHolder();
        // Only the callback is registered here; the render thread is built later, in
        // surfaceCreated.
        sh.addCallback(this);
        updateControls();
    }

    /**
     * Asks the render thread to clean up.
     */
    public void clean() {
        if (mRenderThread != null) {
            // Cleanup is posted to the render thread instead of being done on the caller's thread.
            mRenderThread.postClean();
        }
    }

    void updateControls() {
        // Send message to UI thread to update control state.
        post(new Runnable() {
            @Override
            public void run() {
                if (mActivityHandlerCallback != null) {
                    mActivityHandlerCallback.updateControls(mRecordingEnabled,
                            mSelectedRecordMethod, mBlitFramebufferAllowed);
                }
            }
        });
    }

    public int getRecordMethod() {
        return mSelectedRecordMethod;
    }

    public void setRecordMethod(int recMethod) {
        // The value is stored even without a thread, so updateControls and getRecordMethod still
        // report it.
        mSelectedRecordMethod = recMethod;
        dbg.d("Selected rec mode " + mSelectedRecordMethod);
        if (mRenderThread != null) {
            mRenderThread.sendRecordMethod(recMethod);
        }
    }

    /**
     * Values for setRecordMethod; mSelectedRecordMethod starts at RECMETHOD_DRAW_TWICE.
     */
    public static final int RECMETHOD_DRAW_TWICE = 0;
    public static final int RECMETHOD_FBO = 1;
    public static final int RECMETHOD_BLIT_FRAMEBUFFER = 2;
    private boolean mRecordingEnabled = false;
    private boolean mBlitFramebufferAllowed = false;
    int mSelectedRecordMethod = RECMETHOD_DRAW_TWICE;
    /**
     * Frame rate, kept in the range 1 to 60 by setVideoFramePerSecond.
     */
    int mFps = 25;
    String mLastSenceFilePath;

    /* use MediaCodec's own muxer:start */
    public void setUseMediaCodecMuxer(boolean useMediaCodecMuxer) {
        if (mRenderThread != null) {
            mRenderThread.setUseMediaCodecMuxer(useMediaCodecMuxer);
        }
    }

    public boolean isUsingMediaCodecMuxer() {
        // Stays false when no render thread exists.
        boolean ret = false;
        if (mRenderThread != null) {
            ret = mRenderThread.isUsingMediaCodecMuxer();
        }
        return ret;
    }

    public void setRatio(VideoRatio ratio) {
        // A null ratio is ignored and the current ratio kept.
        if (null == ratio) {
            return;
        }
        if (null != mRenderThread) {
            // The thread receives both the old and the new ratio before the field is overwritten.
            mRenderThread.checkVideoRatio(mRatio, ratio);
        }
        mRatio = ratio;
    }

    public void setVideoFramePerSecond(int fps) {
        // For example, 0 or -5 becomes 25, 90 becomes 60, and 30 stays 30.
        if (fps <= 0) {
            fps = 25;
        } else if (fps >= 60) {
            fps = 60;
        }
        if (null != mRenderThread) {
            mRenderThread.checkVideoFrameRate(mFps, fps);
        }
        mFps = fps;
    }

    @Deprecated
    public void clickToggleRecording(View unused, String outputPath) {
        clickToggleRecording(unused, outputPath, true);
    }

    public void clickToggleRecording(String outputPath) {
        clickToggleRecording(null, outputPath, true);
    }

    public void clickToggleRecording(View v, String outputPath, boolean useMediaCodec) {
        dbg.d("clickToggleRecording");
        // The toggle is dropped when there is no thread or handler, so mRecordingEnabled only
        // flips when the thread can receive the message.
        if ((null == mRenderThread) || (null == mRenderThread.getHandler())) {
            return;
        }

        // The flag is flipped first, so the UI update and the render thread both get the same new
        // state.
        mRecordingEnabled = !mRecordingEnabled;
        updateControls();
        mRenderThread.sendRecordingEnabled(mRecordingEnabled, outputPath, useMediaCodec);
    }

    public boolean isRecordingEnabled() {
        return mRecordingEnabled;
    }

    public boolean isBlitFramebufferAllowed() {
        return mBlitFramebufferAllowed;
    }

    void setBlitFramebufferAllowed(boolean blitFramebufferAllowed) {
        mBlitFramebufferAllowed = blitFramebufferAllowed;
    }

    public void setActivityHandlerCallback(ActivityHandlerCallback cb) {
        mActivityHandlerCallback = cb;
        if (null != mRenderThread) {
            mRenderThread.setActivityHandlerCallback(cb);
        }
    }

    public void setLastSenceFilePath(String lastSenceFilePath) {
        dbg.i("===>lastSenceFilePath=" + lastSenceFilePath);
        mLastSenceFilePath = lastSenceFilePath;
    }

    OnTakePhotoCallback mTakePhotoCallback;

    public void setOnTakePhotoCallback(OnTakePhotoCallback callback) {
        this.mTakePhotoCallback = callback;
    }

    OnVideoRecorderCallback mOnVideoRecorderCallback;

    /**
     * 设置录像回调
     */
    public void setOnVideoRecorderCallback(OnVideoRecorderCallback callback) {
        mOnVideoRecorderCallback = callback;
    }

    boolean mIsSoftDecoderEnabled = true;
    private boolean mIsSoftDecoderEnabledLatest = true;

    public boolean isSoftDecoderEnabled() {
        return mIsSoftDecoderEnabled;
    }

    public void setSoftDecoderEnabled(boolean enabled) {
        this.mIsSoftDecoderEnabledLatest = enabled;
        // Sets both the current flag and the remembered preference that setSoftDecSurfaceVisible
        // restores.
        this.mIsSoftDecoderEnabled = enabled;
    }

    boolean mIsSoftDecSurfaceVisible = false;
    private int mLastFrameNo = -1;

    public boolean isSoftDecSurfaceVisible() {
        return mIsSoftDecSurfaceVisible;
    }

    public void setSoftDecSurfaceVisible(boolean mIsSoftDecSurfaceVisible) {
        // A visible soft-decode surface forces soft decoding on; hiding it restores the last
        // setSoftDecoderEnabled value. For example, with false set, visible gives true and hidden
        // gives false again.
        this.mIsSoftDecoderEnabled = mIsSoftDecSurfaceVisible ? true : mIsSoftDecoderEnabledLatest;
        this.mIsSoftDecSurfaceVisible = mIsSoftDecSurfaceVisible;
    }

    public boolean takePhoto(final String filepath) {
        if (mRenderThread == null) {
            dbg.i("===================render thread null");
            // Returns false when there is no render thread to take the photo.
            return false;
        }
        return mRenderThread.takePhoto(filepath);
    }

    public void displayAVFrame(AVFrame mAvFrame) {
        if (mRenderThread != null) {
            mRenderThread.displayAVFrame(mAvFrame);
        }
    }

    /**
     * 解码H264并显示
     *
     * @param data          源数据，取前dataLen个字节
     * @param dataLen       取前 dataLen个字节
     * @param isKeyFrame    是否关键帧
     * @param timestamp     时间戳(ms)
     * @param width         有效数据的宽度
     * @param height        有效数据的高度
     * @param frameNo       帧序号
     */
    @Deprecated
    public void displayH264Frame(byte[] data, int dataLen, boolean isKeyFrame, int timestamp,
                                 int width, int height, int frameNo) {
        if (mRenderThread != null) {
            // frameNo is not passed on, and timestamp goes after width and height to match the
            // thread's parameter order.
            mRenderThread.displayH264Frame(data, dataLen, isKeyFrame, width, height, timestamp);
        }
    }

    public void writePCMFrame(byte[] pcm, int pcmlen) {
        if (mRenderThread != null) {
            mRenderThread.writePCMFrame(pcm, pcmlen);
        }
    }

    public void toggleMirrorMode() {
        if (mRenderThread != null) {
            mRenderThread.toggleMirrorMode();
        }
    }

    public void toggleFlipMode() {
        if (mRenderThread != null) {
            mRenderThread.toggleFlipMode();
        }
    }

    // ----------------------------------------------------------------------
    // SurfaceHolder.Callback methods
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        dbg.d("surfaceCreated holder=" + holder);
        // A fresh thread is built for each surface, with the holder, a handler wrapping the
        // current callback, and the display refresh period in nanoseconds.
        mRenderThread = new RenderThread(getContext(), this, getHolder(),
                new ActivityHandler(mActivityHandlerCallback),
                MiscUtils.getDisplayRefreshNsec(getContext()));
        mRenderThread.setName("surface-render-th");
        mRenderThread.start();
        // Blocks the UI thread until the render thread reports ready, so the message below has a
        // handler to go through.
        mRenderThread.waitUntilReady();

        mRenderThread.sendSurfaceCreated();
        dbg.d("====>surface created...ready to render");
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        dbg.d("surfaceChanged fmt=" + format + " size=" + width + "x" + height +
                " holder=" + holder);
        // Relies on surfaceCreated having run first, because mRenderThread is dereferenced without
        // a check.
        mRenderThread.sendSurfaceChanged(format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        dbg.d("surfaceDestroyed holder=" + holder);

        try {
            // sendShutdown can be interrupted while joining; that checked exception is rethrown
            // unchecked.
            mRenderThread.sendShutdown();
        } catch (InterruptedException e) {
            throw new RuntimeException("join was interrupted", e);
        }
        // With the thread gone, forwarding methods do nothing until the next surface, and the
        // recording flag goes back to off.
        mRenderThread = null;
        mRecordingEnabled = false;
        Choreographer.getInstance().removeFrameCallback(this);
        dbg.d("surfaceDestroyed complete");
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Once the thread is cleared, the callback is not re-posted, which ends the frame loop.
        if (mRenderThread == null) return;
        // Ask for a callback on the next frame.
        if (mRenderThread.getHandler() != null) {
            Choreographer.getInstance().postFrameCallback(this);
        }
        mRenderThread.sendDoFrame(frameTimeNanos);
    }

    public GLSprite.SCALE_STYLE getScaleStyle() {
        if (null != mRenderThread) {
            return mRenderThread.getScaleStyle();
        } else {
            // Used when no render thread exists.
            return GLSprite.SCALE_STYLE.DEFAULT;
        }
    }

    /**
     * Generates a timestamped output file name.
     */
    static File getSnapshotFile(long timeStamp) {
        // Built from the prefix, a random 0–99, "_", the seconds of timeStamp, a random 0–999 and
        // ".jpg"; for example, 5000 ms with draws 42 and 317 gives gl-test-snapshot42_5317.jpg.
        String fileName = SNAPSHOT_FILE_PREFIX + (int) (Math.random() * 100) + "_" + (timeStamp / 1000) +
                (int) (Math.random() * 1000) + "." + SNAPSHOT_FILE_EXTENSION;
        // Placed in the root of external storage.
        return new File(Environment.getExternalStorageDirectory(), fileName);
    }

    public void release() {
        dbg.e("===================> release....");
        mTakePhotoCallback = null;
        mOnVideoRecorderCallback = null;
        // After removal, surface events no longer reach this view, so surfaceCreated and
        // surfaceDestroyed stop managing a render thread.
        getHolder().removeCallback(this);
    }

    /**
     * Like the other transform methods below, this returns false without a thread and otherwise
     * returns the thread's result.
     */
    protected boolean transDown() {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.transDown();
    }

    protected boolean transUp() {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.transUp();
    }

    protected boolean transLeft() {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.transLeft();
    }

    protected boolean transRight() {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.transRight();
    }

    /**
     * A single factor; the two-argument overload takes separate x and y scales.
     */
    protected boolean setInnerScale(float scale1) {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.setInnerScale(scale1);
    }

    protected boolean setInnerScale(float scaleX, float scaleY) {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.setInnerScale(scaleX, scaleY);
    }

    protected boolean setTranslateXY(float x, float y) {
        if (null == mRenderThread) {
            return false;
        }
        return mRenderThread.setTranslateXY(x, y);
    }
}
