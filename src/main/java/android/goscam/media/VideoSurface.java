/*
 * A video view built on VideoViewImpl that declares the global-layout, double-tap and gesture
 * listener interfaces; both constructors run a shared initialiser, which is empty.
 */
package android.goscam.media;

import android.content.Context;
import android.goscam.gestures.OnGestureListener;
import android.util.AttributeSet;
import android.uudom.view.VideoViewImpl;
import android.view.GestureDetector;
import android.view.ViewTreeObserver;

public class VideoSurface extends VideoViewImpl
        implements ViewTreeObserver.OnGlobalLayoutListener,
        GestureDetector.OnDoubleTapListener,
        OnGestureListener {

    public VideoSurface(Context context) {
        super(context);
        initVideoSurface(context, null);
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoSurface(context, attrs);
    }

    /**
     * Shared by both constructors; attrs is null when the view is created from code.
     */
    private void initVideoSurface(Context context, AttributeSet attrs) {

    }

}
