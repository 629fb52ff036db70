/*
 * Wraps a native H.264 decoder handle: the constructor creates it, decode passes NAL data and a
 * VoutFrame to native code, and release frees it, with -1 meaning no handle.
 */
package android.zaldefen.media;

import android.app.Application;
import android.zaldefen.dbg.dbg;

public class H264Decoder {
    private long codec = -1;


    @Deprecated
    public H264Decoder() {
        // Passes 0 for both sizes to newDecoder2.
        this(0,0);
    }

    public H264Decoder(int width,int height) {
      codec=newDecoder2(width,height);
        dbg.w("codec="+codec);
    }

    @Deprecated
    private static native long newDecoder();

    private static native long newDecoder2(int width,int height);
    private static native int freeDecoder(long codec);
    private static native int decoderNal(long codec, byte[] in, int insize, VoutFrame vframe,int[] resolution);

    public int decode(byte[] in, VoutFrame vframe) {
        if (codec == -1)
            return -1;

        return decode(in, in.length, vframe);
    }

    /**
     * inoffset is handed to native code as the input size, which is why decode(in, vframe) passes
     * in.length; vframe must not be null because its resolution array is read.
     */
    public int decode(byte[] in, int inoffset, VoutFrame vframe) {
        if (codec == -1)
            return -1;

        return decoderNal(codec, in, inoffset, vframe,vframe.resolution);
    }

    /**
     * A second call does nothing, since the handle is reset to -1.
     */
    public void release() {
        if (codec != -1) {
            freeDecoder(codec);
            codec = -1;
        }
    }

    /**
     *app：Application对象
     * */
    public static native void checkValidApp(Application app);
}
