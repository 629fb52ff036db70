package android.uudom.media;

import android.content.Context;
import android.goscam.utils.AndroidUtils;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.AVFrame;
import android.zaldefen.media.H264Decoder;
import android.zaldefen.media.Mp4Box;
import android.zaldefen.media.VoutFrame;

import com.obravia.avplayer.util.MyBitmapFactory;

import java.io.File;
import java.util.Arrays;

/**
 * The render thread of a {@link VideoViewExt}: decodes the H.264 frames it is given (soft
 * decoder), draws the last picture on the view's surface through EGL, writes it as a JPEG on
 * request and records the frames to an MP4 file of the view's ratio and frame rate. Work arrives as messages on its own looper.
 */
public class RenderThread extends Thread {
    private static final int MSG_SURFACE_CREATED = 0;
    private static final int MSG_SURFACE_CHANGED = 1;
    private static final int MSG_DO_FRAME = 2;
    private static final int MSG_SHUTDOWN = 3;
    private static final int MSG_FRAME = 4;
    private static final int MSG_RECORDING = 5;
    private static final int MSG_PHOTO = 6;
    private static final int MSG_LAST_SCENE = 7;
    private static final int MSG_CLEAN = 8;

    private final VideoViewExt mView;
    private final SurfaceHolder mHolder;
    private final ActivityHandler mActivityHandler;

    private final Object mStartLock = new Object();
    private boolean mReady;
    private volatile RenderHandler mHandler;

    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private GLSprite mSprite;
    private boolean mDirty;

    private H264Decoder mDecoder;
    private final VoutFrame mVoutFrame = new VoutFrame();
    private byte[] mPicture;
    private int mPicWidth;
    private int mPicHeight;
    private volatile boolean mPauseDecode;

    private boolean mUseMediaCodecMuxer;
    private boolean mRecordingEnabled;
    private String mRecordPath;
    private Mp4Box mMp4Box;
    private long mRecordStartTs;
    private long mLastTick;

    private volatile float mScaleX = 1f, mScaleY = 1f, mTransX, mTransY;
    private volatile boolean mMirror, mFlip;

    private static final class Frame {
        byte[] data;
        int length;
        boolean keyFrame;
        long timestamp;
    }

    public RenderThread(Context context, VideoViewExt view, SurfaceHolder holder, ActivityHandler handler,
                        long refreshPeriodNs) {
        mView = view;
        mHolder = holder;
        mActivityHandler = handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new RenderHandler();
        mDecoder = new H264Decoder(0, 0);
        synchronized (mStartLock) {
            mReady = true;
            mStartLock.notifyAll();
        }
        Looper.loop();

        stopRecording(false);
        mDecoder.release();
        releaseGl();
        mHandler = null;
        synchronized (mStartLock) {
            mReady = false;
        }
    }

    public void waitUntilReady() {
        synchronized (mStartLock) {
            while (!mReady) {
                try {
                    mStartLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void send(int what, Object obj) {
        Handler h = mHandler;
        if (h != null) h.sendMessage(h.obtainMessage(what, obj));
    }

    public void sendSurfaceCreated() {
        send(MSG_SURFACE_CREATED, null);
    }

    public void sendSurfaceChanged(int format, int width, int height) {
        Handler h = mHandler;
        if (h != null) h.sendMessage(h.obtainMessage(MSG_SURFACE_CHANGED, width, height));
    }

    public void sendDoFrame(long frameTimeNanos) {
        send(MSG_DO_FRAME, null);
    }

    /** Stops the thread and waits for it to end. */
    public void sendShutdown() throws InterruptedException {
        send(MSG_SHUTDOWN, null);
        join();
    }

    public void setPauseDecode(boolean pause) {
        mPauseDecode = pause;
    }

    /** Saves the current picture to the view's last-scene file. */
    public void catchLastSence() {
        send(MSG_LAST_SCENE, mView.mLastSenceFilePath);
    }

    public void postClean() {
        send(MSG_CLEAN, null);
    }

    /** Nothing to do here: a recording reads the method from the view when it starts. */
    public void sendRecordMethod(int method) {
    }

    public void setUseMediaCodecMuxer(boolean use) {
        mUseMediaCodecMuxer = use;
    }

    public boolean isUsingMediaCodecMuxer() {
        return mUseMediaCodecMuxer;
    }

    /** A change of picture size or frame rate ends a running recording. */
    public void checkVideoRatio(VideoRatio oldRatio, VideoRatio newRatio) {
        if (oldRatio != newRatio) send(MSG_RECORDING, null);
    }

    public void checkVideoFrameRate(int oldFps, int newFps) {
        if (oldFps != newFps) send(MSG_RECORDING, null);
    }

    /** Starts (at the next key frame) or stops recording to path. */
    public void sendRecordingEnabled(boolean enabled, String path, boolean useMediaCodec) {
        send(MSG_RECORDING, enabled ? path : Boolean.FALSE);
    }

    public void setActivityHandlerCallback(ActivityHandlerCallback cb) {
        mActivityHandler.setCallback(cb);
    }

    /** Asks for the current picture as a JPEG at path; the result comes to the view's photo callback. */
    public boolean takePhoto(String path) {
        send(MSG_PHOTO, path);
        return mHandler != null;
    }

    public void displayAVFrame(AVFrame avFrame) {
        if (avFrame == null || avFrame.frmData == null) return;
        queueFrame(avFrame.frmData, avFrame.frmData.length, avFrame.isKeyFrame(), avFrame.timestamp & 0xFFFFFFFFL);
    }

    /** The picture size is read from the stream; timestamp is in ms. */
    public void displayH264Frame(byte[] data, int length, boolean keyFrame, int width, int height, int timestamp) {
        if (data == null) return;
        queueFrame(data, length, keyFrame, timestamp & 0xFFFFFFFFL);
    }

    private void queueFrame(byte[] data, int length, boolean keyFrame, long timestamp) {
        if (mPauseDecode) return;
        Frame f = new Frame();
        f.data = data;
        f.length = Math.min(length, data.length);
        f.keyFrame = keyFrame;
        f.timestamp = timestamp;
        send(MSG_FRAME, f);
    }

    /** Recordings carry video only: PCM would need an AAC encoder. */
    public void writePCMFrame(byte[] pcm, int length) {
    }

    public void toggleMirrorMode() {
        mMirror = !mMirror;
        mDirty = true;
    }

    public void toggleFlipMode() {
        mFlip = !mFlip;
        mDirty = true;
    }

    public GLSprite.SCALE_STYLE getScaleStyle() {
        return mScaleX > 1f || mScaleY > 1f ? GLSprite.SCALE_STYLE.CENTER : GLSprite.SCALE_STYLE.DEFAULT;
    }

    /** One step is a quarter of the distance the zoomed picture can move; false at the edge. */
    private boolean step(boolean horizontal, float direction) {
        float limit = Math.max(0f, ((horizontal ? mScaleX : mScaleY) - 1f) / 2f);
        float current = horizontal ? mTransX : mTransY;
        float next = Math.max(-limit, Math.min(limit, current + direction * limit / 4f));
        if (next == current) return false;
        if (horizontal) mTransX = next;
        else mTransY = next;
        mDirty = true;
        return true;
    }

    public boolean transLeft() {
        return step(true, -1f);
    }

    public boolean transRight() {
        return step(true, 1f);
    }

    public boolean transUp() {
        return step(false, -1f);
    }

    public boolean transDown() {
        return step(false, 1f);
    }

    public boolean setInnerScale(float scale) {
        return setInnerScale(scale, scale);
    }

    public boolean setInnerScale(float scaleX, float scaleY) {
        if (scaleX <= 0f || scaleY <= 0f) return false;
        mScaleX = scaleX;
        mScaleY = scaleY;
        return setTranslateXY(mTransX, mTransY);
    }

    public boolean setTranslateXY(float x, float y) {
        float limitX = Math.max(0f, (mScaleX - 1f) / 2f), limitY = Math.max(0f, (mScaleY - 1f) / 2f);
        mTransX = Math.max(-limitX, Math.min(limitX, x));
        mTransY = Math.max(-limitY, Math.min(limitY, y));
        mDirty = true;
        return true;
    }

    // ---- on the render thread ----

    private void surfaceCreated() {
        try {
            mEglCore = new EglCore();
            mWindowSurface = new WindowSurface(mEglCore, mHolder.getSurface(), false);
            mWindowSurface.makeCurrent();
            mSprite = new GLSprite();
        } catch (RuntimeException e) {
            // no display here: frames are still decoded, saved and recorded
            dbg.e("no EGL surface", e);
            releaseGl();
        }
    }

    private void releaseGl() {
        if (mWindowSurface != null) mWindowSurface.release();
        if (mEglCore != null) mEglCore.release();
        mWindowSurface = null;
        mEglCore = null;
        mSprite = null;
    }

    private void draw() {
        if (mWindowSurface == null || mSprite == null) return;
        mSprite.draw(mPicture, mPicWidth, mPicHeight, mScaleX, mScaleY, mTransX, mTransY, mMirror, mFlip);
        mWindowSurface.swapBuffers();
        mDirty = false;
    }

    private void decode(Frame f) {
        if (mView.mIsSoftDecoderEnabled && mDecoder.decode(f.data, f.length, mVoutFrame) > 0) {
            mPicture = mVoutFrame.data;
            mPicWidth = mVoutFrame.resolution[0];
            mPicHeight = mVoutFrame.resolution[1];
            mDirty = true;
        }
        record(f);
    }

    private void record(Frame f) {
        if (!mRecordingEnabled) return;
        if (mMp4Box == null) {
            if (!f.keyFrame) return;
            VideoRatio ratio = mView.mRatio;
            mMp4Box = new Mp4Box(mRecordPath, false, ratio.WIDTH, ratio.HEIGHT, mView.mFps, mView.mFps);
            mRecordStartTs = f.timestamp;
            mLastTick = -1;
            postRecorderEvent(0, 0);
        }
        byte[] data = f.length == f.data.length ? f.data : Arrays.copyOf(f.data, f.length);
        long pts = f.timestamp - mRecordStartTs;
        mMp4Box.writeVideoFrame(data, f.keyFrame, (int) (pts / 1000), (int) (pts % 1000));
        if (pts / 1000 != mLastTick) {
            mLastTick = pts / 1000;
            postRecorderEvent(1, mLastTick);
        }
    }

    private void setRecording(Object arg) {
        if (arg instanceof String) {
            stopRecording(false);
            mRecordPath = (String) arg;
            mRecordingEnabled = true;
        } else {
            stopRecording(arg == null);
        }
        mActivityHandler.sendUpdateControls(mRecordingEnabled, mView.mSelectedRecordMethod, false);
    }

    private void stopRecording(boolean interrupted) {
        if (!mRecordingEnabled) return;
        mRecordingEnabled = false;
        if (mMp4Box != null) {
            mMp4Box.release();
            mMp4Box = null;
            postRecorderEvent(interrupted ? 3 : 2, 0);
        }
    }

    /** 0 start, 1 tick (seconds), 2 stop, 3 interrupted; delivered on the UI thread. */
    private void postRecorderEvent(final int event, final long value) {
        final String path = mRecordPath;
        mActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                OnVideoRecorderCallback cb = mView.mOnVideoRecorderCallback;
                if (cb == null) return;
                switch (event) {
                    case 0: cb.onVideoRecorderStart(); break;
                    case 1: cb.onVideoRecorderTick(value); break;
                    case 2: cb.onVideoRecorderStop(path); break;
                    default: cb.onVideoRecorderIntterupted((int) value); break;
                }
            }
        });
    }

    private boolean saveJpeg(String path) {
        if (path == null || mPicture == null) return false;
        Bitmap bmp = MyBitmapFactory.createMyBitmap(mPicture, mPicWidth, mPicHeight);
        return bmp != null && AndroidUtils.saveJpeg(bmp, new File(path));
    }

    /** 0 done, 1 failed, 2 last scene; delivered on the UI thread. */
    private void postPhotoEvent(final int event, final String path) {
        mActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                OnTakePhotoCallback cb = mView.mTakePhotoCallback;
                if (cb == null) return;
                if (event == 0) cb.onTakePhotoDone(path);
                else if (event == 1) cb.onTakePhotoFailed(path, -1);
                else cb.onTakePhotoLastSence(path);
            }
        });
    }

    private class RenderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SURFACE_CREATED:
                    surfaceCreated();
                    break;
                case MSG_SURFACE_CHANGED:
                    if (mWindowSurface != null) GLES20.glViewport(0, 0, msg.arg1, msg.arg2);
                    mDirty = true;
                    break;
                case MSG_DO_FRAME:
                    if (mDirty) draw();
                    break;
                case MSG_FRAME:
                    decode((Frame) msg.obj);
                    break;
                case MSG_RECORDING:
                    setRecording(msg.obj);
                    break;
                case MSG_PHOTO:
                    postPhotoEvent(saveJpeg((String) msg.obj) ? 0 : 1, (String) msg.obj);
                    break;
                case MSG_LAST_SCENE:
                    if (saveJpeg((String) msg.obj)) postPhotoEvent(2, (String) msg.obj);
                    break;
                case MSG_CLEAN:
                    mPicture = null;
                    mDirty = true;
                    break;
                case MSG_SHUTDOWN:
                    Looper.myLooper().quit();
                    break;
            }
        }
    }
}
