package android.zaldefen.media;

import android.goscam.media.AACDecoder;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a stream of ADTS AAC frames: each frame is decoded to PCM16 and written to an AudioTrack
 * made for the first frame's sample rate and channels. play blocks until the stream ends, stop is
 * called or the thread is interrupted.
 */
public class AACPlayer {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};
    private final int mAudioBufferCapacityMs;
    private final AACPlayerCallback mCallback;
    private volatile boolean mStopped;

    public AACPlayer(int audioBufferCapacityMs, int decodeBufferCapacityMs, AACPlayerCallback callback) {
        mAudioBufferCapacityMs = audioBufferCapacityMs;
        mCallback = callback;
    }

    public void stop() {
        mStopped = true;
    }

    public void play(InputStream is) throws Exception {
        mStopped = false;
        DataInputStream in = new DataInputStream(is);
        AACDecoder decoder = new AACDecoder();
        AudioTrack track = null;
        int played = 0;
        try {
            if (mCallback != null)
                mCallback.playerStarted();
            byte[] header = new byte[7];
            while (!mStopped) {
                if (Thread.interrupted()) {
                    if (mCallback != null)
                        mCallback.playerInterrupted();
                    break;
                }
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    break;
                }
                // ADTS: 12-bit sync word, then the frame length (header included) in 13 bits
                if ((header[0] & 0xff) != 0xff || (header[1] & 0xf0) != 0xf0)
                    throw new IOException("no ADTS sync");
                int frameLength = ((header[3] & 0x03) << 11) | ((header[4] & 0xff) << 3) | ((header[5] & 0xe0) >> 5);
                byte[] frame = new byte[frameLength];
                System.arraycopy(header, 0, frame, 0, 7);
                in.readFully(frame, 7, frameLength - 7);
                byte[] pcm = decoder.decode(frame, frameLength);
                if (pcm == null)
                    continue;
                if (track == null) {
                    int sampleRate = SAMPLE_RATES[(header[2] & 0x3c) >> 2];
                    int channels = ((header[2] & 0x01) << 2) | ((header[3] & 0xc0) >> 6);
                    int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                    int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT),
                            sampleRate * 2 * Math.max(channels, 1) * mAudioBufferCapacityMs / 1000);
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                    if (mCallback != null)
                        mCallback.playerAudioTrackCreated(track);
                    track.play();
                }
                track.write(pcm, 0, pcm.length);
                played += pcm.length;
                if (mCallback != null)
                    mCallback.playerPCMFeedBuffer(true, played, frameLength);
            }
        } catch (Exception e) {
            if (mCallback != null)
                mCallback.playerException(e);
            throw e;
        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }
            decoder.release();
        }
        if (mCallback != null)
            mCallback.playerStopped(played);
    }
}
