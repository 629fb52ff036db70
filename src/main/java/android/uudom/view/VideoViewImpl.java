/*
 * A zoomable video surface view that turns touch gestures into scale and translation calls on its
 * superclass. Every touch event passes to a scale/drag detector from GestureDetectorCompat and to
 * a platform GestureDetector, and both call back into this class. Pinch scaling and animated zooms
 * keep the scale in mCurrentScale and push it out through setInnerScale and setTranslateXY. Flings
 * first try the superclass transLeft/Right/Up/Down moves and, when those return false, pass a
 * direction code to an OnTranslationRequestListener. Layout callbacks keep mDisplayRect equal to
 * the view bounds in parent coordinates, and tap mapping, fling limits and snap-back zooms read
 * it.
 */
package android.uudom.view;

import android.content.Context;
import android.zaldefen.dbg.dbg;
import android.goscam.gestures.GestureDetectorCompat;
import android.goscam.gestures.OnGestureListener;
import android.goscam.gestures.ScrollerProxy;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.uudom.media.GLSprite;
import android.uudom.media.VideoViewExt;
import android.zaldefen.view.ViewsUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class VideoViewImpl extends VideoViewExt implements
        ViewTreeObserver.OnGlobalLayoutListener,
        GestureDetector.OnDoubleTapListener, OnGestureListener {

    private static final boolean DEBUG = false; //调试标志
    public static final Bitmap.Config IMG_CFG_SAVED = Bitmap.Config.ARGB_4444;

    public static final float DEFAULT_MAX_SCALE = 6.0f;
    public static final float DEFAULT_MID_SCALE = 3.0f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final int DEFAULT_ZOOM_DURATION = 200;

    /**
     * Edge codes for mScrollEdge. onDrag compares them with the drag direction to decide when the
     * parent may intercept touches again.
     */
    static final int EDGE_NONE = -1;
    static final int EDGE_LEFT = 0;
    static final int EDGE_RIGHT = 1;
    static final int EDGE_BOTH = 2;

    public static final int TEX_OUTTER_FMT = GLES20.GL_RGB;
    public static final int TEX_INNER_FMT = GLES20.GL_RGB;
    public static final int TEX_TYPE = GLES20.GL_UNSIGNED_BYTE;

    /**
     * Animated zoom length in milliseconds. interpolate divides elapsed wall-clock milliseconds by
     * it, so the default 200 ends a zoom 200 ms after its runnable is created.
     */
    private int ZOOM_DURATION = DEFAULT_ZOOM_DURATION;
    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    /**
     * Volatile because it is written by onScale, setScale and AnimatedZoomRunnable frames, and
     * read by getScale. 1 means unscaled.
     */
    private volatile float mCurrentScale = 1.f;   //当前缩放比例

    /**
     * When true, onDrag can hand the gesture back to the parent. When false, it keeps the parent
     * from intercepting.
     */
    private boolean mAllowParentInterceptOnEdge = true;

    public static final int COLOR_SPACE_COUNT = 3;
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
    /**
     * Starts at EDGE_BOTH, which makes onDrag release the parent on a drag in any direction.
     */
    private int mScrollEdge = EDGE_BOTH;
    /**
     * The view's left/top/right/bottom relative to its parent, refreshed in onGlobalLayout. Tap
     * mapping, fling bounds and the snap-back zoom centre all read it.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * The fling in progress, if any. An ACTION_DOWN cancels it and clears it so a new touch stops
     * the motion.
     */
    private VideoViewImpl.FlingRunnable mCurrentFlingRunnable;

    /**
     * Real screen size, captured once at construction.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Bounds seen at the last layout pass while zoom was enabled.
     */
    private int mIvTop, mIvRight, mIvBottom, mIvLeft;
    private GestureDetector mGestureDetector;

    private OnTranslationRequestListener mOnTranslationRequestListener;
    private android.goscam.gestures.GestureDetector mScaleDragDetector;

    /**
     * Gates onGlobalLayout and onTouchEvent. When false, onTouchEvent returns false and neither
     * detector sees the event.
     */
    private boolean mZoomEnabled;
    private OnDoubleTapListener mOnDoubleTapListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mLongClickListener;
    /**
     * Shared by every AnimatedZoomRunnable. getInterpolation keeps no per-animation state, so one
     * instance is enough.
     */
    private static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Direction codes sent to onTranslationRequest when the matching trans call returns false.
     */
    public static final int TRANS_UP = 0;
    public static final int TRANS_DOWN = 1;
    public static final int TRANS_LEFT = 2;
    public static final int TRANS_RIGHT = 3;

    public VideoViewImpl(Context context) {
        super(context);
        initVideoSurface(context, null);
    }

    public VideoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoSurface(context, attrs);
    }

    private void initVideoSurface(Context context, AttributeSet attrs) {
        Point point = ViewsUtils.getRealSize(context);
        screenWidth = point.x;
        screenHeight = point.y;
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            // Registers for layout passes so mDisplayRect follows the view's position and size.
            observer.addOnGlobalLayoutListener(this);
        }

        this.mScaleDragDetector = GestureDetectorCompat.newInstance(this.getContext(), this);

        this.mGestureDetector = new GestureDetector(this.getContext(), this.mSimpleGestureLtn);
        // Replaces the SimpleOnGestureListener as double-tap handler. onDoubleTap and
        // onSingleTapConfirmed in this class then receive those events, not the ones in
        // mSimpleGestureLtn.
        this.mGestureDetector.setOnDoubleTapListener(this);
        this.setZoomable(true);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Makes the view clickable so taps reach onTouchEvent. A null listener leaves the previous
        // one in place.
        if (!isClickable()) {
            this.setClickable(true);
        }
        if (l != null) {
            mOnClickListener = l;
        }
    }

    @Override
    public void onGlobalLayout() {
        // getTop/getLeft etc. are relative to the parent, so mDisplayRect is stored in parent
        // coordinates, not view-local ones.
        if (mZoomEnabled) {
            final int top = getTop();
            final int right = getRight();
            final int bottom = getBottom();
            final int left = getLeft();

            // The display rect follows the current bounds of the view
            mDisplayRect.set(left, top, right, bottom);
            if (top != mIvTop || bottom != mIvBottom || left != mIvLeft
                    || right != mIvRight) {
                // Update last width, height and top
                mIvTop = top;
                mIvRight = right;
                mIvBottom = bottom;
                mIvLeft = left;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (mZoomEnabled) {
            final ViewParent parent = getParent();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // First, disable the Parent from intercepting the touch
                    // event
                    if (null != parent) {
                        // Blocks parent interception from the first touch so a scrolling parent
                        // cannot take the gesture. onDrag may release it later.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // If we're flinging, and the user presses down, cancel fling
                    cancelFling();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // If the user has zoomed less than min scale, zoom back to
                    // min scale
                    if (mCurrentScale < mMinScale) {
                        post(new AnimatedZoomRunnable(mCurrentScale, mMinScale, mDisplayRect.width() / 2f, mDisplayRect.height() / 2f));
                        handled = true;
                    }
                    break;
            }
            // Try the Scale/Drag detector
            if (null != mScaleDragDetector && mScaleDragDetector.onTouchEvent(ev)) {
                handled = true;
            }
            // Check to see if the user double tapped
            if (null != mGestureDetector && mGestureDetector.onTouchEvent(ev)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Forces the scroller to finish, so a reposted FlingRunnable.run returns at once, then drops
     * the reference.
     */
    private void cancelFling() {
        if (null != mCurrentFlingRunnable) {
            mCurrentFlingRunnable.cancelFling();
            mCurrentFlingRunnable = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mOnDoubleTapListener != null) {
            mOnDoubleTapListener.onDoubleTap(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mPhotoTapListener != null) {
            final RectF displayRect = mDisplayRect;
            if (null != displayRect) {
                // Shifts the view-local tap into parent coordinates to match mDisplayRect. For a
                // view at left 0, top 200, size 1080x608, a tap at (270, 304) becomes (270, 504),
                // giving xResult 270/1080 = 0.25 and yResult (504-200)/608 = 0.5.
                final float x = e.getX() + getLeft(), y = e.getY() + getTop();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();
                    mPhotoTapListener.onPhotoTap(VideoViewImpl.this, xResult, yResult);
                    // A photo tap returns true and skips the view-tap listener. The view-tap path
                    // returns false.
                    return true;
                }
            }
        }
        if (mViewTapListener != null) {
            mViewTapListener.onViewTap(VideoViewImpl.this, e.getX(), e.getY());
        }
        return false;
    }

    @Override
    public void onDrag(MotionEvent e2, float distanceX, float distanceY) {
        // Does not move content. It only decides whether the parent may intercept, and it does
        // nothing while a pinch is in progress.
        if (mScaleDragDetector.isScaling()) {
            return; // Do not drag if we are already scaling
        }
        final ViewParent parent = getParent();
        // Let the parent take over the touch when dragging towards an allowed edge
        boolean shouldClip = mAllowParentInterceptOnEdge
                && !mScaleDragDetector.isScaling();
        if (shouldClip) {
            // With EDGE_LEFT the parent is released only for distanceX of at least 1, and with
            // EDGE_RIGHT only for -1 or less. EDGE_BOTH releases it for any drag.
            if ((mScrollEdge == EDGE_BOTH)
                    || ((mScrollEdge == EDGE_LEFT) && (distanceX >= 1f))
                    || ((mScrollEdge == EDGE_RIGHT) && (distanceX <= -1f))) {
                if (null != parent) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        } else {
            if (null != parent) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {

        // Growth stops once the scale reaches the maximum, but shrinking is always allowed. There
        // is no lower clamp here, so the scale can go below mMinScale until ACTION_UP animates it
        // back. Example: at 5 with factor 1.5, the result 7.5 is clamped to 6.
        if (mCurrentScale < mMaxScale || scaleFactor < 1.0f) {
            mCurrentScale *= scaleFactor;

            if (this.mCurrentScale >= mMaxScale) {
                mCurrentScale = mMaxScale;
            }
            this.setInnerScale(mCurrentScale);
            // Translation is the focus offset from the content centre as a fraction of the content
            // size, negated. For content 1000 wide and focusX 750, (750-500)/1000 = 0.25, so -0.25
            // is passed. getRealWidth()/2 uses integer division.
            this.setTranslateXY(-((focusX - getRealWidth() / 2) / getRealWidth()), -((focusY - getRealHeight() / 2) / getRealHeight()));
        }
    }

    /**
     * Requires strict ordering, so equal levels also throw.
     */
    private static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom >= midZoom) {
            throw new IllegalArgumentException("MinZoom has to be less than MidZoom");
        } else if (midZoom >= maxZoom) {
            throw new IllegalArgumentException("MidZoom has to be less than MaxZoom");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnTranslationRequestListener(OnTranslationRequestListener listener) {
        this.mOnTranslationRequestListener = listener;
    }

    /**
     * Content width, with padding excluded. Focus offsets are measured against this, not against
     * getWidth.
     */
    private int getRealWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getRealHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        mAllowParentInterceptOnEdge = allowParentInterceptOnEdge;
    }

    public void setScale(float scale) {
        this.setScale(scale, false);
    }

    public void setScale(float scale, boolean animate) {
        // The default focus is half of getWidth() and getHeight().
        this.setScale(scale, this.getWidth() / 2.0f,
                this.getHeight() / 2.0f, animate);
    }

    /**
     * A scale outside [min, max] is ignored, not clamped. The immediate path changes only the
     * scale. The animated path also sets a translation toward the focal point on each frame.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < this.mMinScale) {
            return;
        }

        if (scale > this.mMaxScale) {
            return;
        }

        if (animate) {
            this.post(new VideoViewImpl.AnimatedZoomRunnable(this.mCurrentScale, scale, focalX, focalY));
        } else {
            this.mCurrentScale = scale;
            this.setInnerScale(scale);
        }
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
    }

    @Deprecated
    public void setMinScale(float minScale) {
        setMinimumScale(minScale);
    }

    public void setMinimumScale(float minScale) {
        // Checked against the current mid and max before storing. Changes must keep min < mid <
        // max at every step. With defaults 1, 3, 6, calling setMaximumScale(2) throws, so lower
        // the mid first, for example to 1.5, and then the max.
        checkZoomLevels(minScale, mMidScale, mMaxScale);
        mMinScale = minScale;
    }

    @Deprecated
    public void setMidScale(float midScale) {
        setMediumScale(midScale);
    }

    public void setMediumScale(float midScale) {
        checkZoomLevels(mMinScale, midScale, mMaxScale);
        mMidScale = midScale;
    }

    @Deprecated
    public void setMaxScale(float maxScale) {
        setMaximumScale(maxScale);
    }

    public void setMaximumScale(float maxScale) {
        checkZoomLevels(mMinScale, mMidScale, maxScale);
        mMaxScale = maxScale;
    }

    @Deprecated
    public float getMinScale() {
        return getMinimumScale();
    }

    public float getMinimumScale() {
        return mMinScale;
    }

    @Deprecated
    public float getMidScale() {
        return getMediumScale();
    }

    public float getMediumScale() {
        return mMidScale;
    }

    @Deprecated
    public float getMaxScale() {
        return getMaximumScale();
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    public float getScale() {
        return mCurrentScale;
    }

    public boolean canZoom() {
        return mZoomEnabled;
    }

    private float getValue(Matrix matrix, int whichValue) {
        return 1.0f;
    }

    /**
     * A non-null listener takes over from this class. onDoubleTap and onSingleTapConfirmed here
     * then stop running, and so do the photo-tap and view-tap routes. Passing null restores them.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
        if (newOnDoubleTapListener != null) {
            this.mGestureDetector.setOnDoubleTapListener(newOnDoubleTapListener);
        } else {
            this.mGestureDetector.setOnDoubleTapListener(this);
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.mPhotoTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return this.mPhotoTapListener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return this.mViewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.mViewTapListener = listener;
    }

    /**
     * Called back only from onDoubleTap, so it fires only while this view is the detector's
     * double-tap listener.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        this.mOnDoubleTapListener = listener;
    }

    private final GestureDetector.SimpleOnGestureListener mSimpleGestureLtn = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            if (null != mLongClickListener) {
                mLongClickListener.onLongClick(VideoViewImpl.this);
            }
        }

        @Override
        public boolean onFling(MotionEvent moveEvent, MotionEvent upEvent, float vX, float vY) {
            // Picks the axis with the larger displacement between the gesture's first and last
            // events, with ties going horizontal, and acts only beyond 50 px. Example: (100, 400)
            // to (300, 420) gives diffX 200 and diffY 20, so transRight runs. If it returns false,
            // TRANS_RIGHT is requested. A displacement of exactly 50 does nothing. The method
            // always returns true.
            if (null != upEvent && null != moveEvent) {
                float diffX = upEvent.getX() - moveEvent.getX();
                float diffY = upEvent.getY() - moveEvent.getY();
                if (Math.abs(diffX) >= Math.abs(diffY)) {
                    if (diffX > 50 || diffX < -50) {
                        if (diffX > 0f) {
                            if (!transRight()) {
                                if (null != mOnTranslationRequestListener) {
                                    mOnTranslationRequestListener.onTranslationRequest(TRANS_RIGHT);
                                }
                            }
                        } else if (diffX <= 0f) {
                            if (!transLeft()) {
                                if (null != mOnTranslationRequestListener) {
                                    mOnTranslationRequestListener.onTranslationRequest(TRANS_LEFT);
                                }
                            }
                        }
                    }
                } else {
                    if (diffY > 50 || diffY < -50) {
                        if (diffY > 0f) {
                            if (!transDown()) {
                                if (null != mOnTranslationRequestListener) {
                                    mOnTranslationRequestListener.onTranslationRequest(TRANS_DOWN);
                                }
                            }
                        } else if (diffY <= 0f) {
                            if (!transUp()) {
                                if (null != mOnTranslationRequestListener) {
                                    mOnTranslationRequestListener.onTranslationRequest(TRANS_UP);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // Runs on the first tap's up without waiting for double-tap confirmation, so the first
            // tap of a double tap also triggers onClick.
            dbg.i("onSingleTapUp");
            if (null != mOnClickListener) {
                mOnClickListener.onClick(VideoViewImpl.this);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Not reached while this view is registered as the double-tap listener, because the
            // detector sends confirmed single taps there instead.
            dbg.i("onSingleTapConfirmed");
            return false;
        }
    };


    /**
     * Drives a scroller fling. fling sets the start position and the bounds, and run applies the
     * position change on each animation frame until the scroller finishes.
     */
    private class FlingRunnable implements Runnable {

        private final ScrollerProxy mScroller;
        private int mCurrentX, mCurrentY;

        public FlingRunnable(Context context) {
            mScroller = ScrollerProxy.getScroller(context);
        }

        public void cancelFling() {
            mScroller.forceFinished(true);
        }

        public void fling(int viewWidth, int viewHeight, int velocityX,
                          int velocityY) {

            // Starts from the negated display-rect origin. When the view is narrower than the
            // rect, the range runs from 0 to the scaled width minus the view width. For a rect
            // 1080 wide at scale 2 in a 1000 px view, maxX = 2160 - 1000 = 1160. Otherwise the
            // range is fixed at the start position, so there is no movement on that axis.
            int sX = Math.round(-mDisplayRect.left);
            int mX = 0, maxX = 0;
            float width = mDisplayRect.width();
            if (viewWidth < width) {
                mX = 0;
                maxX = Math.round(width * mCurrentScale - viewWidth);
            } else {
                mX = maxX = sX;
            }

            int sY = Math.round(-mDisplayRect.top);
            int mY = 0, maxY = 0;
            float height = mDisplayRect.height();
            if (viewHeight < height) {
                mY = 0;
                maxY = Math.round(height * mCurrentScale - viewHeight);
            } else {
                mY = maxY = sY;
            }

            mCurrentX = sX;
            mCurrentY = sY;

            // If we actually can move, fling the scroller
            if (sX != maxX || sY != maxY) {
                mScroller.fling(sX, sY, velocityX, velocityY, mX, maxX, mY,
                        maxY, 0, 0);
            }
        }

        @Override
        public void run() {

            if (mScroller.isFinished()) {
                return;
            }

            if (mScroller.computeScrollOffset()) {

                final int newX = mScroller.getCurrX();
                final int newY = mScroller.getCurrY();

                // Passes the pixel step since the last frame (previous minus new) and remembers
                // the new position. The next frame repeats this while computeScrollOffset reports
                // more motion.
                setTranslateXY(mCurrentX - newX, mCurrentY - newY);
                mCurrentX = newX;
                mCurrentY = newY;

                GestureDetectorCompat.postOnAnimation(VideoViewImpl.this, this);
            }
        }
    }

    public interface OnPhotoTapListener {

        /**
         * A callback to receive where the user taps on a photo. You will only
         * receive a callback if the user taps on the actual photo, tapping on
         * 'whitespace' will be ignored.
         *
         * @param view - View the user tapped.
         * @param x    - where the user tapped from the of the Drawable, as
         *             percentage of the Drawable width.
         * @param y    - where the user tapped from the top of the Drawable, as
         *             percentage of the Drawable height.
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {

        /**
         * A callback to receive where the user taps on a ImageView. You will
         * receive a callback if the user taps anywhere on the view, tapping on
         * 'whitespace' will not be ignored.
         *
         * @param view - View the user tapped.
         * @param x    - where the user tapped from the left of the View.
         * @param y    - where the user tapped from the top of the View.
         */
        void onViewTap(View view, float x, float y);
    }

    public interface OnDoubleTapListener {
        void onDoubleTap(float x, float y);
    }

    public interface OnScaleStyleChangeListener {
        void onScaleChanged(boolean changed, GLSprite.SCALE_STYLE style);

        void onSurfaceChanged(int width, int height);
    }

    /**
     * Blends from the start zoom to the end zoom by an eased fraction of ZOOM_DURATION. Each frame
     * sets both the scale and the focal-point translation. The start time is taken at
     * construction, so any delay before the first run uses up part of the duration.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float mFocalX, mFocalY;
        private final long mStartTime;
        private final float mZoomStart, mZoomEnd;

        public AnimatedZoomRunnable(final float currentZoom, final float targetZoom, final float focalX, final float focalY) {
            this.mFocalX = focalX;
            this.mFocalY = focalY;
            this.mZoomStart = currentZoom;
            this.mZoomEnd = targetZoom;
            this.mStartTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            float t = interpolate();
            // Example: zooming from 0.8 to 1 at 100 ms of 200, raw t is 0.5, the
            // accelerate-decelerate curve keeps it at 0.5, and the scale is 0.9.
            float mScale = mZoomStart + (mZoomEnd - mZoomStart) * t;
            mCurrentScale = mScale;
            setInnerScale(mScale);
            float x = (mFocalX - getRealWidth() / 2) / getRealWidth();
            float y = (mFocalY - getRealHeight() / 2) / getRealHeight();
            VideoViewImpl.this.setTranslateXY(-x, -y);
            // interpolate clamps t to 1, and the interpolator maps 1 to 1. The last frame
            // therefore lands exactly on mZoomEnd and stops reposting.
            if (t < 1f) {
                GestureDetectorCompat.postOnAnimation(VideoViewImpl.this, this);
            }
        }

        private float interpolate() {
            // Multiplying by 1f forces float division. Without it, the long/int division would
            // truncate to 0 until the duration elapsed.
            float t = 1f * (System.currentTimeMillis() - mStartTime) / ZOOM_DURATION;
            t = Math.min(1f, t);
            t = sInterpolator.getInterpolation(t);
            return t;
        }
    }

}
