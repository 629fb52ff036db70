/*
 * A square joystick control drawn on a transparent SurfaceView, which turns touch gestures into
 * integer codes for a HandleCallback. Touches on the UI thread update the handle position and
 * queue delayed messages on a WheelViewHandler; that handler later reports clicks, steps, scans
 * and scan stops to the callback. A HandlerThread created in surfaceCreated redraws the background
 * and handle bitmaps about every 50 ms, and mLock keeps those bitmaps from being swapped or
 * recycled in the middle of a draw. Drawing and message delivery only start once the surface
 * exists, and surfaceDestroyed tears both down again.
 */
package android.zaldefen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.zaldefen.dbg.dbg;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaldefen.ulifeplus.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * wheel view to operation camera angles
 * <p>
 */
public class WheelView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Gates every debug log call in this class; with true, bitmap reloads and each handled message
     * are logged.
     */
    public static final boolean DBG_WHEELVIEW = true;
    private SurfaceHolder mSurfaceHolder;
    private HandlerThread mThread;
    private Canvas mCanvas;
    private Bitmap mBmpBackground, mBmpHandle;
    /**
     * Keeps the drawer loop and the drawing runnables alive; set in surfaceCreated and cleared in
     * surfaceDestroyed.
     */
    private boolean mNeedRefresh;
    private int mEdge;//the edge length of bg
    private int mHandleRadius;//the radius of handle
    private int mBackgroundRadius;//the radius of background
    /**
     * Centre of the square view, mEdge / 2 on both axes, used as the origin for touch distance and
     * angle.
     */
    private float mDotX, mDotY;
    private Rect mBgRect=null;
    private final Lock mLock = new ReentrantLock();
    private Paint mClearPaint = new Paint();
    private Paint textPaint = new Paint();

    // true if we have recorded a touch down event
    private boolean mCalcDisplacement;
    /**
     * Time of the latest press; its gap to the release decides whether the press counts as a
     * click.
     */
    private long mTimeDown;
    private long mTimeUp;
    /**
     * Release time of the previous gesture, compared with the next press to detect a combo of
     * clicks.
     */
    private long mLastTimeUp;
    /**
     * Whether the latest release was a short click; shifted into mDoubleClick and then
     * mTriplexClick on later releases, giving a three-deep click history.
     */
    private boolean mClick;
    // handle performer callback
    private HandleCallback mHandleCb;
    private WheelViewHandler mHandler;
    private DrawerHandler mDrawerHandler;
    private static final int MSG_CLICK_TIMEOUT = 0;
    private static final int MSG_SINGL_CLICK = 1;
    private static final int MSG_DOUBLE_CLICK = 2;
    private static final int MSG_TRIPPLE_CLICK = 3;
    private static final int MSG_ACTION_STEP = 4;
    private static final int MSG_ACTION_SCAN = 5;
    private static final int MSG_ACTION_SCAN_STOP = 6;
    // current handle position
    private float mHandleCurrLeft = 0, mHandleCurrTop = 0;
    // original handle position
    private float mHandleDefLeft, mHandleDefTop;
    // original background position
    private int mBackgroundLeft = 0, mBackgroundTop = 0;
    /**
     * Time of the last accepted rim sample, used to throttle direction reports to one per
     * DRAG_VALIDATE_INTERVAL.
     */
    private long mTimeCalcDisplaycement = 0;
    private boolean mTriplexClick = false;
    /**
     * Whether the latest click followed the previous release within COMBO_CLICKS_INTERVAL;
     * mIsLastCombo holds the value from the click before it.
     */
    private boolean mIsCombo = false;
    private boolean mIsLastCombo;
    private boolean mDoubleClick = false;
    // true if handle scaned with action scan
    private boolean mHandleScaned;
    /**
     * Counts consecutive rim samples in one direction within a gesture; 1 means send a step and 2
     * means send a scan.
     */
    private int mActionRound;
    // handle action
    // double click
    private static final long COMBO_CLICKS_INTERVAL = 300;
    /**
     * A press shorter than 150 ms is a click, and a longer one arms drag reporting through
     * MSG_CLICK_TIMEOUT.
     */
    private static final long VALIDATE_CLICK_INNER_TIME = 150;
    // movements
    private static final long DRAG_VALIDATE_INTERVAL = 200;
    // rounds
    private static final int HANDLE_ACTION_STEP = 1;
    private static final int HANDLE_ACTION_SCAN = 2;
    /**
     * -1 means no direction has been sampled yet in this gesture, so the first sample always
     * counts as a change.
     */
    private int mLastDirection = -1;
    private int mCurrDirection = -1;

    public WheelView(Context context) {
        super(context);
        initialize(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        initialize(context, true);
    }

    /**
     * Lays out the wheel again for a given edge without recomputing it from the screen; this also
     * disables the view, because initialize calls setEnabled(false).
     */
    public void resetEdge(Context context, int edge) {
        mEdge = edge;
        initialize(context, false);
    }

    /**
     * Picks the edge from the shorter screen side and the density bucket, for example 1080 px at
     * xxhdpi gives 1080 * 3 / 5 = 648, and 1080 px at xhdpi gives 1080 / 3 = 360, then derives
     * every bound from that edge.
     */
    private void initialize(Context context, boolean resetEdge) {
        if (resetEdge) {
            final Point realSize = ViewsUtils.getRealSize(context);
            final int min = Math.min(realSize.x, realSize.y);
            final int density = ViewsUtils.getDensityDpi(context);
            switch (density) {
                case DisplayMetrics.DENSITY_XHIGH:
                    if (min > 720)
                        mEdge = (min / 3);
                    else
                        mEdge = (min * 3 / 5);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    mEdge = (min * 3 / 5);
                    break;
                default:
                    mEdge = (min / 3);
            }
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(22);
        mSurfaceHolder = getHolder();
        // A transparent format together with setZOrderOnTop lets the cleared areas of the surface
        // show what lies behind the view.
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder.addCallback(this);

        this.setKeepScreenOn(true);
        this.setZOrderOnTop(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Runs before any surface exists, so reloadBitmap returns early here; the bitmaps are
        // first decoded in surfaceCreated.
        setEnabled(false);

        // calculate bounds of handle and background
        mHandleRadius = mEdge / 2 * 3 / 7;
        // Worked example for mEdge 700: the temporary handle value is 350 * 3 / 7 = 150, so the
        // background radius is 200 and its rect spans 150..550. The default handle corner is 150 +
        // 200 - 87 = 263, and mHandleRadius is then reset to 700 / 8 = 87, so the handle spans
        // 263..437, centred on 350.
        mBackgroundRadius = mEdge / 2 - mHandleRadius;
        mBackgroundLeft = mHandleRadius;
        mBackgroundTop = mHandleRadius;
        mHandleDefLeft = mHandleRadius + mBackgroundRadius - mEdge / 8;
        mHandleDefTop = mHandleRadius + mBackgroundRadius - mEdge / 8;
        mHandleCurrLeft = mHandleDefLeft;
        mHandleCurrTop = mHandleDefTop;
        mHandleRadius = mEdge / 8;
        mDotX = mEdge / 2;
        mDotY = mEdge / 2;

        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mBgRect = new Rect(mBackgroundLeft, mBackgroundTop, mBackgroundLeft + mBackgroundRadius * 2,
                mBackgroundTop + mBackgroundRadius * 2);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Swaps between the on and off artwork whenever the enabled state changes, once the drawer
        // thread exists.
        reloadBitmap(enabled);
    }

    public int getEdge() {
        return mEdge;
    }

    public void setHandleCallbackListener(HandleCallback cb) {
        mHandleCb = cb;
    }

    private void updateState() {
        // The wheel is shown only in portrait; in any other orientation it is hidden, and resume
        // and onMeasure both re-apply this rule.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void resume() {
        updateState();
    }

    public void pause() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateState();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // We want a specific size for the height and width. The actual values must be equal due to the requirement of a
        // square aspect ratio.
        setMeasuredDimension(mEdge, mEdge);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until surfaceCreated has built mHandler and the view is enabled;
        // returning false lets the event go to other views.
        if (!(isEnabled() && mHandler != null)) {
            return false;
        }

        // calculate distance and angle
        final double minus = Math.sqrt(Math.pow(mDotX - (int) event.getX(), 2)
                + Math.pow(mDotY - (int) event.getY(), 2));
        final float vx = event.getX() - mDotX;
        final float vy = (mDotY - event.getY());
        final float v = (float) Math.sqrt(Math.pow(vx, 2) + Math.pow(vy, 2));
        // Exactly at the centre v is 0 and the angle is NaN, but minus is then 0, so the move
        // branch follows the finger and invokeHandleCallback returns before reading the angle.
        float raw = (float) Math.acos(vx / v);
        if (vy > 0) {
            raw = -raw;
        }
        final double angle = raw;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Read before the reset below, because the scan flag must be cleared for the new
                // gesture while a stop is still owed for the old one.
                final boolean stopPending = mHandleScaned;
                mActionRound = 0;
                mHandleScaned = false;
                mLastDirection = -1;
                mCurrDirection = -1;
                mCalcDisplacement = true;
                mTimeDown = System.currentTimeMillis();
                // A new press discards anything still queued from the previous gesture (clicks,
                // steps, scans) and sends any pending scan stop at once, before arming the 150 ms
                // click timeout.
                mHandler.removeCallbacksAndMessages(null);
                if (stopPending) {
                    mHandler.sendEmptyMessage(MSG_ACTION_SCAN_STOP);
                }
                mHandler.sendEmptyMessageDelayed(MSG_CLICK_TIMEOUT, VALIDATE_CLICK_INNER_TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                // Inside the ring, minus 10 px, the handle follows the finger; outside it, the
                // handle centre is pinned to the circle of mBackgroundRadius in the finger's
                // direction. For example, a finger 300 px right of centre puts the handle centre
                // at mDotX + 200.
                if (minus < mBackgroundRadius - 10) {
                    mHandleCurrLeft = (int) event.getX() - mHandleRadius;
                    mHandleCurrTop = (int) event.getY() - mHandleRadius;
                } else {
                    mHandleCurrLeft = (float) (mBackgroundRadius * Math.cos(angle)) + mDotX - mHandleRadius;
                    mHandleCurrTop = (float) (mBackgroundRadius * Math.sin(angle)) + mDotY - mHandleRadius;
                }
                if (mCalcDisplacement) {
                    invokeHandleCallback(minus, angle);
                }
                break;
            case MotionEvent.ACTION_UP:
                invokeClickCallback();
                break;
            default:
                // Any other action, such as a cancel, stops direction reporting until the next
                // press.
                mCalcDisplacement = false;
        }
        return true;
    }

    /**
     * Fires only for samples on or near the rim that arrive at least 200 ms after the last
     * accepted one. Each accepted sample reports a MOVE code at once and may also queue a step or
     * a scan.
     */
    private void invokeHandleCallback(double minus, double angle) {
        if (mHandleCb == null || !isEnabled()) {
            return;
        }
        final boolean dragged = System.currentTimeMillis() - mTimeCalcDisplaycement > DRAG_VALIDATE_INTERVAL;
        if (!(dragged && minus >= mBackgroundRadius - 10)) {
            return;
        }
        mTimeCalcDisplaycement = System.currentTimeMillis();
        int direction;
        int step;
        int scan;
        // Maps the angle to four 90-degree sectors: within 45 degrees of the positive x axis is
        // right, beyond 135 degrees is left, and otherwise the sign of the screen-space angle
        // picks down for positive and up for negative.
        final double thta = Math.abs(angle * 180 / Math.PI);
        if (thta < 45) {
            direction = HandleCallback.HANDLE_MOVE_RIGHT;
            scan = HandleCallback.HANDLE_SCAN_RIGHT;
            step = HandleCallback.HANDLE_STEP_RIGHT;
        } else if (thta > 135) {
            direction = HandleCallback.HANDLE_MOVE_LEFT;
            scan = HandleCallback.HANDLE_SCAN_LEFT;
            step = HandleCallback.HANDLE_STEP_LEFT;
        } else if (angle > 0) {
            direction = HandleCallback.HANDLE_MOVE_DOWN;
            scan = HandleCallback.HANDLE_SCAN_DOWN;
            step = HandleCallback.HANDLE_STEP_DOWN;
        } else {
            direction = HandleCallback.HANDLE_MOVE_UP;
            scan = HandleCallback.HANDLE_SCAN_UP;
            step = HandleCallback.HANDLE_STEP_UP;
        }

        mLastDirection = mCurrDirection;
        mCurrDirection = direction;
        mHandleCb.onHandleMoved(mCurrDirection);

        // Trace for one steady drag: the first sample changes direction from -1 with round 0, so a
        // step is queued. The second sample in the same direction makes round 2, which cancels
        // that step and queues a scan. From the third sample on, round 3 queues nothing until the
        // direction changes, and a change after two or more samples goes straight to a new scan.
        if (mLastDirection == mCurrDirection) {
            mActionRound++;
        } else {
            if (mActionRound > 1) {
                mActionRound = HANDLE_ACTION_SCAN;
            } else {
                mActionRound = HANDLE_ACTION_STEP;
            }
        }

        final Message msg = Message.obtain();
        if (mActionRound == HANDLE_ACTION_STEP) {
            msg.what = MSG_ACTION_STEP;
            msg.arg1 = step;
            // The 200 ms delay lets a scan from the next sample remove this step before it is
            // delivered.
            mHandler.sendMessageDelayed(msg, DRAG_VALIDATE_INTERVAL);
        } else if (mActionRound == HANDLE_ACTION_SCAN) {
            msg.what = MSG_ACTION_SCAN;
            msg.arg1 = scan;
            mHandler.removeMessages(MSG_ACTION_STEP);
            mHandler.sendMessageDelayed(msg, DRAG_VALIDATE_INTERVAL);
            // Marks that a scan stop is owed, and it is sent on release or on the next press.
            mHandleScaned = true;
        }
    }

    /**
     * Runs on release: returns the handle to its default spot and classifies the press against the
     * two before it. Each click message waits 300 ms so that a later click can replace it with a
     * stronger one.
     */
    private void invokeClickCallback() {
        mHandleCurrLeft = mHandleDefLeft;
        mHandleCurrTop = mHandleDefTop;
        mCalcDisplacement = false;
        //double click
        mLastTimeUp = mTimeUp;
        mTimeUp = System.currentTimeMillis();
        mTriplexClick = mDoubleClick;
        mDoubleClick = mClick;
        // Shifts the click history: after this, mDoubleClick means the previous release was a
        // click, and mTriplexClick means the one before it was a click too.
        mClick = (mTimeUp - mTimeDown) < VALIDATE_CLICK_INNER_TIME;
        if (mClick) {
            // A short press cancels the 150 ms timeout, so that timeout only fires for presses
            // held longer.
            mHandler.removeMessages(MSG_CLICK_TIMEOUT);
            mIsLastCombo = mIsCombo;
            mIsCombo = (mTimeDown - mLastTimeUp) < COMBO_CLICKS_INTERVAL;
            // Trace for three 100 ms taps 100 ms apart: the first tap is not a combo, because
            // mLastTimeUp is far back, and it queues a single. The second is a combo after a
            // click, with the last tap not a combo, so it swaps the single for a double. The third
            // has both combo flags and two earlier clicks, so it swaps the double for a triple and
            // resets the history.
            if (mIsCombo && mIsLastCombo && mDoubleClick && mTriplexClick) {
                mHandler.removeMessages(MSG_DOUBLE_CLICK);
                mHandler.sendEmptyMessageDelayed(MSG_TRIPPLE_CLICK, COMBO_CLICKS_INTERVAL);
                mIsCombo = false;
                mIsLastCombo = false;
                mDoubleClick = false;
                mTriplexClick = false;
            } else if (mIsCombo && mDoubleClick && !mIsLastCombo) {
                mHandler.removeMessages(MSG_SINGL_CLICK);
                mHandler.sendEmptyMessageDelayed(MSG_DOUBLE_CLICK, COMBO_CLICKS_INTERVAL);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_SINGL_CLICK, COMBO_CLICKS_INTERVAL);
            }
        }
        if (mHandleScaned) {
            // Clearing the queue here also drops any click message just queued above, so a release
            // that ends a scan reports only the stop.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(MSG_ACTION_SCAN_STOP, COMBO_CLICKS_INTERVAL);
        }
    }

    @Override
    public void run() {
        // Entered on the drawer thread when draw posts this view as a Runnable; it redraws every
        // 50 ms. Interrupting the thread during sleep clears its interrupt flag, so the loop
        // actually ends when mNeedRefresh becomes false.
        while (mNeedRefresh && !Thread.interrupted()) {
            try {
                draw();
                Thread.sleep(50);
            } catch (Exception e) {
                dbg.e(e);
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// The no-argument Handler constructor binds to the looper of the thread running this
    	// callback, so click and scan messages are handled there.
    	if (mHandler == null) {
            mHandler = new WheelViewHandler(this);
        }

        mNeedRefresh = true;
        final Drawer draw = new Drawer(WheelView.this);
        mThread = new HandlerThread("wheelview-drawer");
        mThread.start();
        final Looper looper = mThread.getLooper();
        mDrawerHandler = new DrawerHandler(looper);
        // The first frame is drawn 100 ms after the surface appears, on the new thread; draw then
        // keeps the loop going by posting this view.
        mDrawerHandler.postDelayed(draw, 100);
        //load
        reloadBitmap(isEnabled());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //recycle
        mNeedRefresh = false;
        // mNeedRefresh is cleared first so the drawing loop exits once the interrupt breaks its
        // sleep.
        mThread.quit();
        mThread.interrupt();
        mThread = null;
        recycle();
        mHandler = null;
    }

    private void reloadBitmap(final boolean enabled) {
    	// mDrawerHandler only exists after the first surfaceCreated, so earlier calls, such as the
    	// one from the constructor, only log.
    	if (mDrawerHandler == null) {
            if (DBG_WHEELVIEW) {
                dbg.w("relaodBitmapImpl: " + enabled);
            }
            return;
        }

        if (DBG_WHEELVIEW) {
            dbg.w("relaodBitmapImpl:2222 " + enabled);
        }

        if (DBG_WHEELVIEW) {
            dbg.w("relaodBitmapImpl: before enabled=" + enabled);
        }
        relaodBitmapImpl(enabled);
    }

    private void relaodBitmapImpl(final boolean enabled) {
    	if (DBG_WHEELVIEW) {
            dbg.w("relaodBitmapImpl: 进入  enabled=" + enabled);
        }
        // After surfaceDestroyed, mNeedRefresh is false and no bitmaps are loaded, so a surface
        // that is gone never gets new artwork.
        if (!mNeedRefresh) {
            if (DBG_WHEELVIEW) {
                dbg.w("relaodBitmapImpl: enabled=" + enabled);
            }
            return;
        }

        if (DBG_WHEELVIEW) {
            dbg.w("relaodBitmapImpl: enabled=" + enabled);
        }
        // Holding mLock keeps draw on the drawer thread from using a bitmap between its recycle
        // and its replacement.
        mLock.lock();
        try {
            if (mBmpBackground != null) {
                mBmpBackground.recycle();
            }
            if (mBmpHandle != null) {
                mBmpHandle.recycle();
            }
            mBmpBackground = BitmapFactory.decodeResource(WheelView.this.getResources(), enabled ? R.drawable.wheel_bg
                    : R.drawable.wheel_bg_off);
            mBmpHandle = BitmapFactory.decodeResource(WheelView.this.getResources(), enabled ? R.drawable.wheel_handle
                    : R.drawable.wheel_handle_off);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Runs on the drawer thread. If no canvas is available, it returns before scheduling the next
     * run, and the finally block still releases mLock.
     */
    private synchronized void draw() {
    	mLock.lock();
        try {
            mCanvas = mSurfaceHolder.lockCanvas();
            if (mCanvas == null) {
                return;
            }
            // erase everything
            mCanvas.drawPaint(mClearPaint);
            mCanvas.drawColor(Color.TRANSPARENT);

            // draw background bitmap with 100% alpha
            if (mBgRect == null) {
                mBgRect = new Rect(mBackgroundLeft, mBackgroundTop, mBackgroundLeft + mBackgroundRadius * 2,
                        mBackgroundTop + mBackgroundRadius * 2);
            }
            if (mBmpBackground != null) {
                // A null source rect scales the whole bitmap into mBgRect, the square around the
                // centre with side 2 * mBackgroundRadius.
                mCanvas.drawBitmap(mBmpBackground, null, mBgRect, null);
            }
            // draw handle
            if (mBmpHandle != null) {
                // The handle bitmap is scaled into a square of side 2 * mHandleRadius whose
                // top-left corner is the current handle position from onTouchEvent.
                final Rect bounds = new Rect((int) mHandleCurrLeft, (int) mHandleCurrTop,
                        (int) mHandleCurrLeft + mHandleRadius * 2,
                        (int) mHandleCurrTop + mHandleRadius * 2);
                mCanvas.drawBitmap(mBmpHandle, null, bounds, null);
            }
        } catch (Exception e) {
            dbg.e(e);
        } finally {
            try {
                if (mCanvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                }
            } catch (Exception e) {
                dbg.e(e);
            }
            mLock.unlock();
        }
        if (mDrawerHandler != null) {
            mDrawerHandler.postDelayed(WheelView.this, 50);
        }
    }

    /**
     * Frees both bitmaps under mLock, then drops all queued gesture messages and breaks the
     * handler's link to the view.
     */
    private void recycle() {
        mLock.lock();
        try {
            if (mBmpBackground != null && !mBmpBackground.isRecycled()) {
                mBmpBackground.recycle();
                mBmpBackground = null;
            }

            if (mBmpHandle != null && !mBmpHandle.isRecycled()) {
                mBmpHandle.recycle();
                mBmpHandle = null;
            }
        } finally {
            mLock.unlock();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            if (mHandler.mWeakView != null) {
                mHandler.mWeakView.clear();
            }
            mHandler.mWeakView = null;
            mHandler = null;
        }
    }

    /**
     * Used only to post Runnables to the drawer thread's looper; messages get the default
     * handling.
     */
    private static class DrawerHandler extends Handler {
        public DrawerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Kicks off the first frame; the weak reference keeps this queued task from holding the view
     * alive.
     */
    private static class Drawer implements Runnable {
        private WeakReference<WheelView> mWeakView;

        private Drawer(WheelView view) {
            mWeakView = new WeakReference<WheelView>(view);
        }

        @Override
        public void run() {
            if (mWeakView == null) {
                return;
            }
            final WheelView view = mWeakView.get();
            if (view == null) {
                return;
            }
            if (view.mNeedRefresh || view.mCalcDisplacement) {
                view.draw();
            }
        }
    }

    /**
     * Delivers the delayed gesture messages to the view's callback. It drops every message while
     * the view is disabled or has no callback, and clears its whole queue once the view is gone.
     */
    private static class WheelViewHandler extends Handler {
        private WeakReference<WheelView> mWeakView;

        public WheelViewHandler(WheelView view) {
            mWeakView = new WeakReference<WheelView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakView == null || mWeakView.get() == null) {
                this.removeCallbacksAndMessages(null);
                return;
            }
            final WheelView view = mWeakView.get();
            if (!view.isEnabled() || view.mHandleCb == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLICK_TIMEOUT:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_CLICK_TIMEOUT");
                    }
                    // Reached when a press lasts past 150 ms without a release, so rim samples
                    // from the drag are reported.
                    view.mCalcDisplacement = true;
                    break;
                case MSG_SINGL_CLICK:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_SINGL_CLICK");
                    }
                    view.mHandleCb.onHandleMoved(HandleCallback.HANDLE_SINGLE_CLK);
                    break;
                case MSG_DOUBLE_CLICK:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_DOUBLE_CLICK");
                    }
                    view.mHandleCb.onHandleMoved(HandleCallback.HANDLE_DOUBLE_CLK);
                    break;
                case MSG_TRIPPLE_CLICK:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_TRIPPLE_CLICK");
                    }
                    view.mHandleCb.onHandleMoved(HandleCallback.HANDLE_TRIPPLE_CLK);
                    break;
                case MSG_ACTION_STEP:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_ACTION_STEP");
                    }
                    // arg1 holds one of the STEP codes chosen in invokeHandleCallback.
                    view.mHandleCb.onHandleMoved(msg.arg1);
                    break;
                case MSG_ACTION_SCAN:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_ACTION_SCAN ");
                    }
                    view.mHandleCb.onHandleMoved(msg.arg1);
                    break;
                case MSG_ACTION_SCAN_STOP:
                    if (DBG_WHEELVIEW) {
                        dbg.d("MSG_ACTION_SCAN_STOP");
                    }
                    // Cleared here so a later release or press does not send the stop again.
                    view.mHandleScaned = false;
                    view.mHandleCb.onHandleMoved(HandleCallback.HANDLE_SCAN_STOP);
                    break;
            }
        }
    }

    /**
     * All gestures share one int channel. Codes 1-4 are reported on each rim sample, 5-7 are click
     * counts, 8-11 single steps, 12-15 continuous scans, and 16 ends a scan.
     */
    public interface HandleCallback {
        int HANDLE_MOVE_UP = 1;
        int HANDLE_MOVE_LEFT = 2;
        int HANDLE_MOVE_DOWN = 3;
        int HANDLE_MOVE_RIGHT = 4;
        int HANDLE_SINGLE_CLK = 5;
        int HANDLE_DOUBLE_CLK = 6;
        int HANDLE_TRIPPLE_CLK = 7;
        int HANDLE_STEP_LEFT = 8;
        int HANDLE_STEP_RIGHT = 9;
        int HANDLE_STEP_UP = 10;
        int HANDLE_STEP_DOWN = 11;
        int HANDLE_SCAN_LEFT = 12;
        int HANDLE_SCAN_RIGHT = 13;
        int HANDLE_SCAN_UP = 14;
        int HANDLE_SCAN_DOWN = 15;
        int HANDLE_SCAN_STOP = 16;

        /**
         * called when handle moved
         *
         * @param direction
         */
        void onHandleMoved(int direction);
    }


}
