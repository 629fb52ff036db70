package android.zaldefen.media;

import android.media.AudioTrack;

/**
 * Events of an AACPlayer, called on the thread that runs AACPlayer.play.
 */
public interface AACPlayerCallback {
    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufSize, int audioPacketSize);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);

    void playerInterrupted();
}
