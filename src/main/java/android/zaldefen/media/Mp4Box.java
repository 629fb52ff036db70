/*
 * Writes H.264 video and audio frames into an MP4 file through a native muxer handle. The
 * constructor creates the file if it is missing and opens the handle. The write methods pass each
 * frame with its presentation time and frame number, and release frees the handle. Video and audio
 * share one start time, taken at the first write of either.
 */
package android.zaldefen.media;

import android.zaldefen.dbg.dbg;

import java.io.File;
import java.io.IOException;

public class Mp4Box {
    /**
     * -1 means no open muxer, and every write then returns -1.
     */
    private long mp4box = -1;
    private int vfrmCount = 0;
    private int afrmCount = 0;
    private long tsStart = -1;

    public Mp4Box(String mp4path, boolean audio, int width, int height, int fps, int iFrameInterval) {
        // A null path leaves the handle at -1, and so does a failed file creation.
        if (mp4path == null)
            return;

        File f = new File(mp4path);
        if (!f.exists())
        {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                dbg.e(e);
                return;
            }
        }
        // Audio is set to 2 channels, with spr and br passed as the sample rate and bit rate, as
        // the log line labels them.
        int spr = 16 * 1000;
        int br = 32 * 1000;

        mp4box = newMp4Box(mp4path, width, height, fps, iFrameInterval, audio ? 1 : 0, 2, spr, br);

        vfrmCount = 0;
        afrmCount = 0;
        tsStart = -1;

        dbg.w("newMp4Box=>" + mp4box, mp4path, width, height, fps, iFrameInterval, "enableAudio:" + audio, "spr=16k,br=" + (br / 1000) + "k");
    }

    public long writeAudioFrame(byte[] data, int ptsSec, int ptsMs) {
        // The counter advances even when the write is refused.
        return writeAudioFrame(data, ptsSec, ptsMs, afrmCount++);
    }

    public long writeAudioFrame(byte[] data, int ptsSec, int ptsMs, int frmno) {
        // Returns -1 with no handle, -2 for null data, and otherwise the native result.
        if (mp4box == -1) {
            return -1;
        }

        if (data == null)
            return -2;

        if (tsStart == -1) {
            tsStart = System.currentTimeMillis();
        }

        return writeOneAudioFrame(mp4box, data, data.length, ptsSec, ptsMs, frmno);
    }

    /**
     * 当ptsSec，ptsMs不可用时，使用这个方法，内部自动计算pts
     */
    public long writeVideoFrame(byte[] data, boolean keyFrame) {
        long now = System.currentTimeMillis();

        if (tsStart == -1) {
            tsStart = now;
        }

        // Milliseconds since the first write, split for the native call, so 2345 ms gives ptsSec 2
        // and ptsMs 345.
        int pt = (int)(now - tsStart);


        return writeVideoFrame(data, keyFrame, pt / 1000, pt % 1000, vfrmCount++);
    }

    public long writeVideoFrame(byte[] data, boolean keyframe, int ptsSec, int ptsMs) {
        return writeVideoFrame(data, keyframe, ptsSec, ptsMs, vfrmCount++);
    }

    public long writeVideoFrame(byte[] data, boolean keyframe, int ptsSec, int ptsMs, int frmno) {
        if (mp4box == -1) {
            return -1;
        }

        if (data == null)
            return -2;

        if (tsStart == -1) {
            tsStart = System.currentTimeMillis();
        }

        return writeOneVideoFrame(mp4box, data, data.length, keyframe ? 1 : 0, ptsSec, ptsMs, frmno);
    }

    /**
     * After release every write returns -1, and a second call does nothing.
     */
    public void release() {
        if (mp4box == -1)
            return;

        freeMp4Box(mp4box);

        mp4box = -1;
    }


    private static native long newMp4Box(String mp4path, int width, int height, int fps, int iFrameInterval, int audioTrackCount, int audioChannels, int aspr, int abr);
    private static native long freeMp4Box(long mp4box);


    private static native long writeOneVideoFrame(long mp4box, byte[] data, int size, int keyFrame, int ptsSec, int ptsMs, int frmno);
    private static native long writeOneAudioFrame(long mp4box, byte[] data, int size, int ptsSec, int ptsMs, int frmno);
}
