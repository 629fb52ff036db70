/*
 * Stand-in for the maker's native AAC decoder library (zaldefen-oaacd), which cannot be had.
 * It hands each ADTS AAC frame to jcodec's AAC decoder and returns 16-bit little-endian PCM.
 * checkValidApp accepts the call and grants nothing.
 */
package android.goscam.media;

import android.app.Application;

import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AACDecoder {
    private org.jcodec.codecs.aac.AACDecoder decoder;
    private ByteBuffer out;

    public static void checkValidApp(Application app) {
    }

    /** Decodes one ADTS frame; returns its PCM16 samples, or null when the frame does not decode. */
    public synchronized byte[] decode(byte[] aac, int length) {
        try {
            ByteBuffer in = ByteBuffer.wrap(aac, 0, length);
            if (decoder == null) {
                decoder = new org.jcodec.codecs.aac.AACDecoder(in.duplicate());
                out = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
            }
            out.clear();
            AudioBuffer pcm = decoder.decodeFrame(in, out);
            ByteBuffer data = pcm.getData();
            byte[] result = new byte[data.remaining()];
            data.get(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void release() {
        decoder = null;
    }
}
