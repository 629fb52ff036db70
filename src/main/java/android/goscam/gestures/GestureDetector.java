package android.goscam.gestures;

import android.view.MotionEvent;

/**
 * Turns touches into drags, flings and pinches for an {@link OnGestureListener}.
 */
public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();
}
