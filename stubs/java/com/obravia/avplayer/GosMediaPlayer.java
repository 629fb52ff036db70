/*
 * Stand-in for the maker's native player library (com.obravia.avplayer), which cannot be had.
 * putFrame takes a frame header followed by an H.264 Annex-B access unit, decodes it with
 * jcodec's H.264 decoder and hands the picture as planar YUV420 (I420) to the decode callback;
 * capture writes the last picture to a JPEG file.
 */
package com.obravia.avplayer;

import android.goscam.utils.AndroidUtils;
import android.graphics.Bitmap;

import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.jni.AvPlayerCodec;
import com.obravia.avplayer.util.MyBitmapFactory;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class GosMediaPlayer {
    private static final AtomicInteger PORTS = new AtomicInteger();

    private int port = -1;
    private DecType decType = DecType.YUV420;
    private AvPlayerCodec.OnDecCallBack callBack;
    private H264Decoder decoder;
    private byte[][] buffer;
    private Picture last;

    public static void init() {
    }

    public static void unInit() {
    }

    public int getPort() {
        port = PORTS.incrementAndGet();
        return port;
    }

    public void setDecodeType(DecType type) {
        decType = type;
    }

    public void setOnDecCallBack(AvPlayerCodec.OnDecCallBack cb) {
        callBack = cb;
    }

    public synchronized void start(int mode) {
        decoder = new H264Decoder();
        buffer = new byte[3][1920 * 1088];
    }

    /** Returns 0 when a picture came out, -1 otherwise. */
    public int putFrame(byte[] buf, int len, int type) {
        Picture pic;
        synchronized (this) {
            int start = findAccessUnit(buf, len);
            if (decoder == null || start < 0) return -1;
            try {
                pic = decoder.decodeFrame(ByteBuffer.wrap(buf, start, len - start), buffer);
            } catch (RuntimeException e) {
                return -1; // no key frame yet, or a damaged frame
            }
            if (pic == null) return -1;
            pic = pic.cropped();
            last = pic;
        }
        byte[] i420 = toI420(pic);
        AvPlayerCodec.OnDecCallBack cb = callBack;
        if (cb != null) {
            cb.decCallBack(decType, i420, i420.length, pic.getWidth(), pic.getHeight(), 0, port,
                    pic.getWidth(), pic.getHeight(), null);
        }
        return 0;
    }

    /** Writes the last decoded picture to path as a JPEG. */
    public boolean capture(String path) {
        Picture pic;
        synchronized (this) {
            pic = last;
        }
        if (pic == null || path == null) return false;
        Bitmap bmp = MyBitmapFactory.createMyBitmap(toRgb(pic), pic.getWidth(), pic.getHeight());
        return bmp != null && AndroidUtils.saveJpeg(bmp, new File(path));
    }

    /** The picture as RGB888 bytes; jcodec stores each sample less 128, so 128 is added back. */
    public static byte[] toRgb(Picture pic) {
        Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < data.length; i++) data[i] += 128;
        return data;
    }

    public synchronized void stop() {
        decoder = null;
    }

    public synchronized void releasePort() {
        port = -1;
        last = null;
        buffer = null;
    }

    /** The frame header is skipped: the access unit starts at the first start code of a NAL unit. */
    private static int findAccessUnit(byte[] buf, int len) {
        for (int i = 0; i + 4 < len; i++) {
            if (buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 0 && buf[i + 3] == 1) {
                int nal = buf[i + 4] & 0x9f;
                if (nal == 1 || nal == 5 || (nal >= 6 && nal <= 9)) return i;
            }
        }
        return -1;
    }

    private static byte[] toI420(Picture pic) {
        int w = pic.getWidth(), h = pic.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        int pos = 0;
        for (int plane = 0; plane < 3; plane++) {
            int pw = plane == 0 ? w : w / 2, ph = plane == 0 ? h : h / 2;
            byte[] src = pic.getPlaneData(plane);
            int stride = pic.getPlaneWidth(plane);
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) out[pos++] = (byte) (src[y * stride + x] + 128);
            }
        }
        return out;
    }
}
