/*
 * Robolectric shadow standing in for the native MP4 writer behind android.zaldefen.media.Mp4Box,
 * which cannot be had. Each handle is a jcodec MP4 muxer: H.264 Annex-B access units (SPS/PPS in
 * key frames) and AAC frames are stored unchanged at their pts (ms); freeMp4Box writes the header
 * and closes the file.
 */
package android.zaldefen.media;

import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(Mp4Box.class)
public class ShadowMp4Box {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Box> BOXES = new ConcurrentHashMap<>();

    private static final class Box {
        SeekableByteChannel channel;
        MP4Muxer muxer;
        MuxerTrack video;
        MuxerTrack audio;
        int frameMs;
        long lastVideoPts = -1;
        long lastAudioPts = -1;
    }

    @Implementation
    protected static long newMp4Box(String path, int width, int height, int fps, int iFrameInterval,
                                    int audioTrackCount, int audioChannels, int aspr, int abr) {
        Box box = new Box();
        try {
            box.channel = NIOUtils.writableChannel(new File(path));
            box.muxer = MP4Muxer.createMP4MuxerToChannel(box.channel);
            box.video = box.muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            if (audioTrackCount > 0) {
                box.audio = box.muxer.addCompressedAudioTrack(Codec.AAC,
                        new AudioFormat(aspr, 16, audioChannels, true, false));
            }
        } catch (IOException e) {
            return -1;
        }
        box.frameMs = 1000 / Math.max(1, fps);
        long handle = HANDLES.incrementAndGet();
        BOXES.put(handle, box);
        return handle;
    }

    @Implementation
    protected static long writeOneVideoFrame(long handle, byte[] data, int size, int keyFrame, int ptsSec,
                                             int ptsMs, int frmno) {
        Box box = BOXES.get(handle);
        if (box == null) return -1;
        long pts = Math.max(ptsSec * 1000L + ptsMs, box.lastVideoPts + 1);
        box.lastVideoPts = pts;
        return add(box.video, data, size, pts, box.frameMs, frmno, keyFrame != 0);
    }

    @Implementation
    protected static long writeOneAudioFrame(long handle, byte[] data, int size, int ptsSec, int ptsMs,
                                             int frmno) {
        Box box = BOXES.get(handle);
        if (box == null || box.audio == null) return -1;
        long pts = Math.max(ptsSec * 1000L + ptsMs, box.lastAudioPts + 1);
        box.lastAudioPts = pts;
        return add(box.audio, data, size, pts, 64, frmno, true);
    }

    private static long add(MuxerTrack track, byte[] data, int size, long pts, int duration, int frmno,
                            boolean key) {
        try {
            track.addFrame(Packet.createPacket(ByteBuffer.wrap(Arrays.copyOf(data, size)), pts, 1000, duration,
                    frmno, key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            return size;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static long freeMp4Box(long handle) {
        Box box = BOXES.remove(handle);
        if (box == null) return -1;
        try {
            box.muxer.finish();
            box.channel.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
