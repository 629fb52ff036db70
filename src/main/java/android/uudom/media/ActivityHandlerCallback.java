package android.uudom.media;

/**
 * Told on the UI thread when the recording state of a video view changes.
 */
public interface ActivityHandlerCallback {
    void updateControls(boolean recording, int recordMethod, boolean blitFramebufferAllowed);
}
