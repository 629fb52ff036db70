package android.zaldefen.media;

/**
 * Receives the AAC stream of {@link AACRecorder}: start, each encoded frame, stop.
 */
public interface AACRecorderCallback {
    void onAACStreamStart();

    void onAACFrameOutput(byte[] frame);

    void onAACStreamStop();
}
