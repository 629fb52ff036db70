package android.goscam.gestures;

import android.view.MotionEvent;

public interface OnGestureListener {
    void onDrag(MotionEvent e, float dx, float dy);

    void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
