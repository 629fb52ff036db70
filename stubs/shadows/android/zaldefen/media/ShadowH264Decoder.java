/*
 * Robolectric shadow standing in for the native library behind android.zaldefen.media.H264Decoder,
 * which cannot be had. Each decoder handle is a jcodec H.264 decoder; decoderNal decodes one
 * Annex-B access unit and writes the picture as packed RGB888 (top row first) into the VoutFrame,
 * with its width and height in resolution. checkValidApp accepts the call and grants nothing.
 */
package android.zaldefen.media;

import android.app.Application;

import com.obravia.avplayer.GosMediaPlayer;

import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(H264Decoder.class)
public class ShadowH264Decoder {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Decoder> DECODERS = new ConcurrentHashMap<>();

    private static final class Decoder {
        final org.jcodec.codecs.h264.H264Decoder h264 = new org.jcodec.codecs.h264.H264Decoder();
        final byte[][] buffer = new byte[3][1920 * 1088];
    }

    @Implementation
    protected static long newDecoder2(int width, int height) {
        long handle = HANDLES.incrementAndGet();
        DECODERS.put(handle, new Decoder());
        return handle;
    }

    @Implementation
    protected static int freeDecoder(long codec) {
        return DECODERS.remove(codec) == null ? -1 : 0;
    }

    /** Returns 1 when a picture came out, 0 when none did (no key frame yet), -1 for a bad handle. */
    @Implementation
    protected static int decoderNal(long codec, byte[] in, int insize, VoutFrame vframe, int[] resolution) {
        Decoder decoder = DECODERS.get(codec);
        if (decoder == null) return -1;
        Picture pic;
        try {
            pic = decoder.h264.decodeFrame(ByteBuffer.wrap(in, 0, insize), decoder.buffer);
        } catch (RuntimeException e) {
            return 0;
        }
        if (pic == null) return 0;
        pic = pic.cropped();
        vframe.data = GosMediaPlayer.toRgb(pic);
        resolution[0] = pic.getWidth();
        resolution[1] = pic.getHeight();
        return 1;
    }

    @Implementation
    protected static void checkValidApp(Application app) {
    }
}
