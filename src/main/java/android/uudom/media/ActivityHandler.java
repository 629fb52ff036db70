package android.uudom.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries messages from the render thread to the UI thread.
 */
public class ActivityHandler extends Handler {
    private static final int MSG_UPDATE_CONTROLS = 1;

    private volatile ActivityHandlerCallback mCallback;

    public ActivityHandler(ActivityHandlerCallback callback) {
        super(Looper.getMainLooper());
        mCallback = callback;
    }

    void setCallback(ActivityHandlerCallback callback) {
        mCallback = callback;
    }

    void sendUpdateControls(boolean recording, int recordMethod, boolean blitAllowed) {
        sendMessage(obtainMessage(MSG_UPDATE_CONTROLS, recording ? 1 : 0, recordMethod, blitAllowed));
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityHandlerCallback cb = mCallback;
        if (msg.what == MSG_UPDATE_CONTROLS && cb != null) {
            cb.updateControls(msg.arg1 != 0, msg.arg2, (Boolean) msg.obj);
        }
    }
}
