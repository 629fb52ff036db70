/*
 * Robolectric shadow standing in for the native AAC encoder behind android.zaldefen.media.AACEncoder
 * (zaldefen-oaace), which cannot be had; no package served here encodes AAC. So this is a plain
 * stand-in that does NOT encode: each frame is a 7-byte ADTS header (AAC-LC, 16 kHz, mono) whose
 * length field covers the frame, followed by the PCM block unchanged. The frames are self-delimiting
 * (a stream of them can be split again, as the camera must do with uploaded talk audio), but no AAC
 * decoder can play them. checkValidApp accepts the call and grants nothing.
 */
package android.zaldefen.media;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AACEncoder.class)
public class ShadowAACEncoder {
    private static final int HEADER = 7;
    private static final int SAMPLING_INDEX_16K = 8;

    private boolean open;

    @Implementation
    protected int init(int encodeType, int samplerate) {
        open = true;
        return 0;
    }

    @Implementation
    protected int free() {
        open = false;
        return 0;
    }

    @Implementation
    protected byte[] encode(byte[] pcm) {
        if (!open || pcm == null) return null;
        int len = HEADER + pcm.length;
        byte[] frame = new byte[len];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;                                  // MPEG-4, no CRC
        frame[2] = (byte) ((1 << 6) | (SAMPLING_INDEX_16K << 2)); // AAC-LC, 16 kHz, channel bits 0
        frame[3] = (byte) ((1 << 6) | ((len >> 11) & 0x3));      // mono
        frame[4] = (byte) ((len >> 3) & 0xFF);
        frame[5] = (byte) (((len & 0x7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        System.arraycopy(pcm, 0, frame, HEADER, pcm.length);
        return frame;
    }

    @Implementation
    protected static void checkValidApp(Application app) {
    }
}
