package android.zaldefen.media.ipc;

import android.zaldefen.dbg.dbg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GMB, the app's own recording box: a 16-byte file head (magic "GMB1", video width, height and
 * frame rate, little-endian ints), then each frame as its 28-byte DATA_HEAD followed by its data.
 * IpCamera writes it while recording live video and audio; GosMediaBoxPlayer reads it back.
 */
public class GosMediaBox {
    private static final byte[] MAGIC = {'G', 'M', 'B', '1'};
    private static final int HEAD_SIZE = 16;

    public interface OnGosMediaBoxCallback {
        void onNewVideoFrame(GMBFrame frame);

        void onNewAudioFrame(GMBFrame frame);
    }

    /** Frame head: key frame, data size, data type (0 video, 1 audio), frame rate or sample rate, time (ms), frame number, reserved (quality). */
    public static class DATA_HEAD {
        public static final int SIZE = 28;
        public int iKeyFrame;
        public int iDataSize;
        public int iDataType;
        public int gs_frameRate_samplingRate;
        public long lTime;
        public int gs_video_cap;
        public int gs_reserved;

        public static byte[] toBytes(DATA_HEAD h) {
            ByteBuffer b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(h.iKeyFrame).putInt(h.iDataSize).putInt(h.iDataType).putInt(h.gs_frameRate_samplingRate)
                    .putInt((int) h.lTime).putInt(h.gs_video_cap).putInt(h.gs_reserved);
            return b.array();
        }

        static void read(DATA_HEAD h, byte[] bytes) {
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            h.iKeyFrame = b.getInt();
            h.iDataSize = b.getInt();
            h.iDataType = b.getInt();
            h.gs_frameRate_samplingRate = b.getInt();
            h.lTime = b.getInt() & 0xFFFFFFFFL;
            h.gs_video_cap = b.getInt();
            h.gs_reserved = b.getInt();
        }
    }

    /** A frame read back, with the box's video size. */
    public static class GMBFrame extends DATA_HEAD {
        public boolean isKeyFrame;
        public byte[] dataBuf;
        public int width;
        public int height;
    }

    public int vwidth;
    public int vheight;
    public int vfps;
    /** Times of the first and last video frame, in seconds. */
    public int vtsBegin;
    public int vtsEnd;

    private final String mPath;
    private OutputStream mOut;
    private DataInputStream mIn;

    /** Opens a new box for writing. */
    public GosMediaBox(String path, int width, int height, int fps) {
        mPath = path;
        vwidth = width;
        vheight = height;
        vfps = fps;
        try {
            mOut = new BufferedOutputStream(new FileOutputStream(path));
            ByteBuffer b = ByteBuffer.allocate(HEAD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            b.put(MAGIC).putInt(width).putInt(height).putInt(fps);
            mOut.write(b.array());
        } catch (IOException e) {
            dbg.e(e);
            mOut = null;
        }
    }

    /** Opens a box for reading; its time span is found by a first pass over the frames. */
    public GosMediaBox(String path) {
        mPath = path;
        vfps = 1;
        try {
            DataInputStream in = open();
            if (in == null) return;
            DATA_HEAD h = new DATA_HEAD();
            boolean first = true;
            while (next(in, h, false) != null) {
                if (h.iDataType != 0) continue;
                int sec = (int) (h.lTime / 1000);
                if (first) vtsBegin = sec;
                vtsEnd = sec;
                first = false;
            }
            in.close();
            mIn = open();
        } catch (IOException e) {
            dbg.e(e);
        }
    }

    private DataInputStream open() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mPath)));
        byte[] head = new byte[HEAD_SIZE];
        try {
            in.readFully(head);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        for (byte m : MAGIC) {
            if (b.get() != m) {
                in.close();
                return null;
            }
        }
        vwidth = b.getInt();
        vheight = b.getInt();
        vfps = Math.max(1, b.getInt());
        return in;
    }

    private static byte[] next(InputStream in, DATA_HEAD h, boolean keep) throws IOException {
        byte[] head = new byte[DATA_HEAD.SIZE];
        try {
            ((DataInputStream) in).readFully(head);
        } catch (EOFException e) {
            return null;
        }
        DATA_HEAD.read(h, head);
        byte[] data = new byte[h.iDataSize];
        try {
            ((DataInputStream) in).readFully(data);
        } catch (EOFException e) {
            return null;
        }
        return keep ? data : head;
    }

    public synchronized void writeMediaFrame(byte[] head, int headLen, byte[] data, int len) {
        if (mOut == null) return;
        try {
            mOut.write(head, 0, headLen);
            mOut.write(data, 0, len);
        } catch (IOException e) {
            dbg.e(e);
        }
    }

    /** The next frame, or null at the end of the box. */
    public synchronized GMBFrame readMediaFrame() {
        if (mIn == null) return null;
        GMBFrame f = new GMBFrame();
        try {
            f.dataBuf = next(mIn, f, true);
        } catch (IOException e) {
            dbg.e(e);
            f.dataBuf = null;
        }
        if (f.dataBuf == null) return null;
        f.isKeyFrame = f.iKeyFrame == 1;
        f.width = vwidth;
        f.height = vheight;
        return f;
    }

    public synchronized void close() {
        try {
            if (mOut != null) mOut.close();
            if (mIn != null) mIn.close();
        } catch (IOException e) {
            dbg.e(e);
        }
        mOut = null;
        mIn = null;
    }
}
