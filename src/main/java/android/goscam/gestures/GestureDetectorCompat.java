package android.goscam.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Makes the drag, fling and pinch detector, and posts animation steps.
 */
public final class GestureDetectorCompat {

    private GestureDetectorCompat() {
    }

    public static GestureDetector newInstance(Context context, OnGestureListener listener) {
        return new ScaleDragDetector(context, listener);
    }

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    private static final class ScaleDragDetector implements GestureDetector,
            ScaleGestureDetector.OnScaleGestureListener {
        private final OnGestureListener mListener;
        private final ScaleGestureDetector mScaleDetector;
        private final float mTouchSlop;
        private final float mMinimumVelocity;
        private VelocityTracker mVelocityTracker;
        private MotionEvent mDownEvent;
        private float mLastX, mLastY;
        private boolean mIsDragging;

        ScaleDragDetector(Context context, OnGestureListener listener) {
            mListener = listener;
            mScaleDetector = new ScaleGestureDetector(context, this);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                    mDownEvent = MotionEvent.obtain(ev);
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mLastX, dy = ev.getY() - mLastY;
                    if (!mIsDragging) {
                        mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                    }
                    if (mIsDragging) {
                        mListener.onDrag(ev, dx, dy);
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                    }
                    if (mVelocityTracker != null) mVelocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsDragging && mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float vx = mVelocityTracker.getXVelocity(), vy = mVelocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                            mListener.onFling(mDownEvent, ev, vx, vy);
                        }
                    }
                    recycle();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    recycle();
                    break;
            }
            return true;
        }

        private void recycle() {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            if (mDownEvent != null) {
                mDownEvent.recycle();
                mDownEvent = null;
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
            mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
