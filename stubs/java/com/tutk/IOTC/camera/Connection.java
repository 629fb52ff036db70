/*
 * Part of the stand-in cameras (CameraServer): one app session with a camera. It answers IO
 * controls with the layouts of com.tutk.IOTC.AVIOCTRLDEFs, streams video and audio on the AV
 * channel the app opened, takes talk and ring-upload audio, and sends recordings as file packets
 * on channel 3.
 */
package com.tutk.IOTC.camera;

import com.tutk.IOTC.AVIOCTRLDEFs.Msg;
import com.tutk.IOTC.Link;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.tutk.IOTC.camera.CameraServer.reply;
import static com.tutk.IOTC.camera.CameraServer.str;

class Connection {
    /** Frame rate of the SD stream (4:3); the HD stream (16:9) runs at 8. */
    static final int FPS = 10;
    static final int DOWNLOAD_CHANNEL = 3;
    static final int FILE_PACKET = 10240 - 28;
    /** A silent AAC-LC frame (ADTS header, 16 kHz mono, then one raw block with no spectrum). */
    static final byte[] AAC_SILENCE = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, 0x7F, (byte) 0xFC, 0, 0, 0, 7};

    private static final long START = System.currentTimeMillis();

    private final Camera mCamera;
    private final Link mLink;
    private int mAvChannel = -1;
    private volatile boolean mVideoOn, mAudioOn;
    private int mTalkChannel = -1, mRingChannel = -1;
    private volatile String mDownloadName;
    private volatile boolean mDownloading;

    Connection(Camera camera, Link link) {
        mCamera = camera;
        mLink = link;
    }

    void run() {
        mCamera.connections.add(this);
        try {
            while (true) {
                Link.Message m = mLink.receive();
                switch (m.kind) {
                    case Link.AV_START:
                        avStart(m);
                        break;
                    case Link.AV_STOP:
                        if (m.channel == mAvChannel) {
                            mVideoOn = mAudioOn = false;
                            mAvChannel = -1;
                        } else if (m.channel == DOWNLOAD_CHANNEL) {
                            mDownloading = false;
                        }
                        break;
                    case Link.IOCTRL:
                        ioctrl(m.value, new Msg(m.data));
                        break;
                    case Link.AUDIO:
                        if (m.channel == mTalkChannel) mCamera.talkBytes += m.data.length;
                        else if (m.channel == mRingChannel) mCamera.ringBytes += m.data.length;
                        break;
                }
            }
        } catch (IOException e) {
            // session closed by the app
        } finally {
            close();
        }
    }

    void close() {
        mVideoOn = mAudioOn = mDownloading = false;
        mCamera.connections.remove(this);
        mLink.close();
    }

    private void send(int kind, int channel, int value, byte[] head, byte[] data) {
        try {
            mLink.send(kind, channel, value, head, data);
        } catch (IOException e) {
            close();
        }
    }

    void sendIoctrl(int type, byte[] data) {
        if (mAvChannel >= 0) send(Link.IOCTRL, mAvChannel, type, null, data);
    }

    private void avStart(Link.Message m) {
        String[] account = new String(m.data, StandardCharsets.UTF_8).split("\0", 2);
        int result;
        if (m.channel == DOWNLOAD_CHANNEL) {
            result = mDownloadName != null ? 0 : -20011;
        } else {
            result = account.length == 2 && account[0].equals(mCamera.user) && account[1].equals(mCamera.password)
                    ? 0 : -20009;
        }
        send(Link.AV_START, m.channel, result, null, null);
        if (result == 0 && m.channel == DOWNLOAD_CHANNEL) {
            startDownload(mDownloadName, null);
        } else if (result == 0) {
            mAvChannel = m.channel;
        }
    }

    private void ioctrl(int type, Msg m) {
        Camera c = mCamera;
        switch (type) {
            case 511:
                startVideo();
                break;
            case 767:
                mVideoOn = false;
                break;
            case 768:
                startAudio();
                break;
            case 769:
                mAudioOn = false;
                break;
            case 800:
                m.buf.getInt();
                c.quality = m.buf.getInt();
                sendIoctrl(801, reply(8, 0, 0));
                break;
            case 804:
                m.buf.getInt();
                c.motionSensitivity = m.buf.getInt();
                sendIoctrl(805, reply(4, 0));
                break;
            case 806:
                sendIoctrl(807, reply(8, 0, c.motionSensitivity));
                break;
            case 816:
                sendIoctrl(817, reply(160, str(c.uid, 32), str("00:11:22:33:44:55", 32), str("1.0.0", 32),
                        str("2.0.0", 32), str("IPC-StandIn", 32)));
                break;
            case 834:
                c.wifiSsid = m.getStr(32);
                c.wifiPassword = m.getStr(32);
                sendIoctrl(835, reply(4, 0));
                break;
            case 836:
                sendIoctrl(837, reply(68, str(c.wifiSsid, 32), str(c.wifiPassword, 32), (byte) 0, (byte) 0,
                        (byte) 100, (byte) 1));
                break;
            case 848:
                mTalkChannel = m.buf.getInt();
                sendIoctrl(850, reply(4, 0));
                break;
            case 849:
                mTalkChannel = -1;
                break;
            case 880:
                m.buf.getInt();
                c.videoMode = m.buf.get();
                sendIoctrl(881, reply(8, 0, 0));
                break;
            case 882:
                sendIoctrl(883, reply(8, 0, c.videoMode));
                break;
            case 946:
                m.buf.getInt();
                c.alarmControl = m.buf.getInt();
                sendIoctrl(947, reply(4, 0));
                break;
            case 948:
                sendIoctrl(949, reply(8, 0, c.alarmControl));
                break;
            case 950:
                c.alarmRingNo = m.buf.getInt();
                sendIoctrl(951, reply(4, 0));
                break;
            case 952:
                sendIoctrl(953, reply(8, c.alarmRingNo, new byte[]{1, 0, 0, 0}));
                break;
            case 954:
                mRingChannel = m.buf.getInt();
                sendIoctrl(955, reply(4, 0));
                break;
            case 956:
                mRingChannel = -1;
                break;
            case 957:
            case 959:
                c.ringPlaying = type == 957;
                sendIoctrl(958, reply(8, 0, new byte[]{(byte) (c.ringPlaying ? 1 : 0), 0, 0, 0}));
                break;
            case 960:
                sendIoctrl(961, reply(216, str(c.uid, 32), str("00:11:22:33:44:55", 32), str("1.0.0", 32),
                        str("2.0.0", 32), str("IPC-StandIn", 32), str(c.wifiSsid, 32), c.quality, c.videoMode,
                        c.manualRecord, c.motionSensitivity, c.pirMode, c.audioAlarmLevel));
                break;
            case 962:
                sendIoctrl(963, reply(4, 0));
                break;
            case 965:
                c.user = m.getStr(32);
                c.password = m.getStr(64);
                sendIoctrl(966, reply(4, 0));
                break;
            case 967:
                sendIoctrl(968, reply(4, 0));
                break;
            case 969:
                sendAbilities();
                break;
            case 971: {
                Msg msg = new Msg(1024);
                msg.buf.putInt(c.sdCard ? 0 : 3); // 3: no card
                sendIoctrl(972, msg.putList(c.months()).bytes());
                break;
            }
            case 973:
                sendDayList(m.getStr(16), m.buf.getInt());
                break;
            case 975: {
                m.buf.getInt();
                String name = m.getStr(64);
                boolean known = c.recordings().containsKey(name);
                mDownloadName = known ? name : null;
                sendIoctrl(976, reply(4, known ? 0 : 2));
                break;
            }
            case 977:
                mDownloadName = null;
                mDownloading = false;
                sendIoctrl(978, reply(4, 0));
                break;
            case 981:
                sendIoctrl(982, reply(4, c.recordings().remove(m.getStr(64)) != null ? 0 : -1));
                break;
            case 983:
                m.buf.getInt();
                c.manualRecord = m.buf.getInt();
                sendIoctrl(984, reply(4, 0));
                break;
            case 985: {
                int used = 0;
                for (byte[] f : c.recordings().values()) used += f.length;
                sendIoctrl(986, reply(12, 0, (used + 1048575) / 1048576, 7800));
                break;
            }
            case 987:
                c.recordings().clear();
                sendIoctrl(988, reply(4, 0));
                break;
            case 989:
                resend(m);
                break;
            case 991:
                m.buf.getInt();
                c.pirMode = m.buf.getInt();
                sendIoctrl(992, reply(4, 0));
                break;
            case 993:
                sendIoctrl(994, reply(8, 0, c.pirMode));
                break;
            case 995:
                c.utcSeconds = m.buf.getInt();
                c.ntpOpen = m.buf.getInt();
                c.euroTime = m.buf.getInt();
                c.ntpRefTime = m.buf.getInt();
                c.zoneHours = m.buf.getInt();
                sendIoctrl(996, reply(4, 0));
                break;
            case 997:
                sendIoctrl(998, reply(80, c.ntpOpen, c.euroTime, c.ntpRefTime, str(c.ntpServer, 64), c.ntpPort));
                break;
            case 999:
                c.tempAlarmBits = m.buf.getInt();
                c.tempUnit = m.buf.getInt();
                m.buf.getDouble();
                c.tempHigh = m.buf.getDouble();
                c.tempLow = m.buf.getDouble();
                sendIoctrl(1000, reply(4, 0));
                break;
            case 1001:
                sendIoctrl(1002, reply(32, c.tempAlarmBits, c.tempUnit, 24.5, c.tempHigh, c.tempLow));
                break;
            case 1003:
                c.lightState = m.buf.getInt();
                sendIoctrl(1004, reply(4, 0));
                break;
            case 1005:
                sendIoctrl(1006, reply(4, c.lightState));
                break;
            case 1007:
                c.audioAlarmLevel = m.buf.getInt();
                sendIoctrl(1008, reply(4, 0));
                break;
            case 1011:
                c.lightPirTime = m.buf.getInt();
                c.lightManTime = m.buf.getInt();
                sendIoctrl(1012, reply(4, 0));
                break;
            case 1013:
                sendIoctrl(1014, reply(8, c.lightPirTime, c.lightManTime));
                break;
            case 1015:
                c.quality = 1;
                c.videoMode = 0;
                c.motionSensitivity = 60;
                c.pirMode = 0;
                sendIoctrl(1016, reply(4, 0));
                break;
            case 1136:
                sendIoctrl(1137, reply(8, 0, 1));
                break;
            case 1138:
                for (int i = 0; i < 4; i++) c.batteryAlarm[i] = m.buf.getInt();
                sendIoctrl(1139, reply(4, 0));
                break;
            case 1140:
                sendIoctrl(1141, reply(16, c.batteryAlarm[0], c.batteryAlarm[1], c.batteryAlarm[2], c.batteryAlarm[3]));
                break;
            case 788:
                m.buf.getInt();
                m.buf.getInt();
                c.recordSeconds = m.buf.getInt();
                sendIoctrl(789, reply(4, 0));
                break;
            case 790:
                sendIoctrl(791, reply(12, 0, 0, c.recordSeconds));
                break;
            case 4097:
                c.lastPtz = m.buf.get();
                break;
        }
    }

    /** 1287: V3 abilities of a camera with PTZ, mic, speaker, SD card, motion, light and its own (Camera.has). */
    private void sendAbilities() {
        Camera c = mCamera;
        byte[] flags = {0, c.has("pir"), 1, 1, 1, 1, c.has("temperature"), 1, 1, 0, 1, 1, 1};
        byte[] off = new byte[32];
        off[0] = c.has("battery");
        off[2] = c.has("manual");
        sendIoctrl(1287, reply(112, 0, 512 << 16 | 288, 320 << 16 | 240, 0, flags, (byte) 1, (byte) 1, (byte) 4,
                off, new byte[32]));
    }

    /** 974 in parts of at most 1024 bytes. */
    private void sendDayList(String day, int kind) {
        List<String> files = mCamera.files(day, kind);
        int perPart = 20;
        int parts = Math.max(1, (files.size() + perPart - 1) / perPart);
        for (int p = 0; p < parts; p++) {
            List<String> part = files.subList(p * perPart, Math.min(files.size(), (p + 1) * perPart));
            Msg msg = new Msg(1024);
            msg.buf.putInt(files.isEmpty() ? 0 : parts).putInt(p + 1);
            sendIoctrl(974, msg.putList(part).bytes());
        }
    }

    private void startVideo() {
        if (mVideoOn) return;
        mVideoOn = true;
        final int channel = mAvChannel;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                H264Encoder encoder = null;
                ByteBuffer out = null;
                int quality = -1, frameNo = 0, w = 0, h = 0;
                while (mVideoOn) {
                    long start = System.currentTimeMillis();
                    if (quality != mCamera.quality || encoder == null) {
                        quality = mCamera.quality;
                        encoder = H264Encoder.createH264Encoder();
                        encoder.setKeyInterval(2 * FPS);
                        w = quality == 0 ? 512 : 320;
                        h = quality == 0 ? 288 : 240;
                        out = ByteBuffer.allocate(w * h * 2);
                    }
                    Picture pic = Pictures.draw(w, h, mCamera.frame = frameNo);
                    out.clear();
                    VideoEncoder.EncodedFrame ef = encoder.encodeFrame(pic, out);
                    ByteBuffer data = ef.getData();
                    byte[] bytes = new byte[data.remaining()];
                    data.get(bytes);
                    send(Link.FRAME, channel, frameNo++, header(0x4E, ef.isKeyFrame() ? 1 : 0, bytes.length, quality), bytes);
                    sleep(1000 / (quality == 0 ? 8 : FPS) - (System.currentTimeMillis() - start));
                }
            }
        }, "camera-video");
        t.setDaemon(true);
        t.start();
    }

    private void startAudio() {
        if (mAudioOn) return;
        mAudioOn = true;
        final int channel = mAvChannel;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int frameNo = 0;
                while (mAudioOn) {
                    send(Link.AUDIO, channel, frameNo++, header(0x90, 3 << 2, AAC_SILENCE.length, 0), AAC_SILENCE);
                    sleep(64);
                }
            }
        }, "camera-audio");
        t.setDaemon(true);
        t.start();
    }

    static byte[] header(int codec, int flags, int size, int reserve2) {
        Msg m = new Msg(24);
        m.buf.putShort((short) codec).put((byte) flags).put((byte) 0).put((byte) 1).put(new byte[3]);
        m.buf.putInt(size).putInt(0).putInt(reserve2).putInt((int) (System.currentTimeMillis() - START));
        return m.bytes();
    }

    /** Sends the file on channel 3, every packet or only the listed ones. */
    private void startDownload(final String name, final List<Integer> only) {
        final byte[] file = mCamera.recordings().get(name);
        if (file == null) return;
        mDownloading = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int total = Math.max(1, (file.length + FILE_PACKET - 1) / FILE_PACKET);
                for (int no = 1; no <= total && mDownloading; no++) {
                    if (only != null && !only.contains(no)) continue;
                    int off = (no - 1) * FILE_PACKET, len = Math.min(FILE_PACKET, file.length - off);
                    byte[] data = new byte[len];
                    System.arraycopy(file, off, data, 0, len);
                    byte[] head = reply(28, total, no, file.length, len, off, 0, 0);
                    send(Link.FRAME, DOWNLOAD_CHANNEL, no, head, data);
                    sleep(5);
                }
            }
        }, "camera-download");
        t.setDaemon(true);
        t.start();
    }

    private void resend(Msg m) {
        m.buf.getInt();
        boolean resend = m.buf.getInt() != 0;
        int n = m.buf.getInt();
        List<Integer> packets = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) packets.add(m.buf.getInt());
        sendIoctrl(990, reply(4, mDownloadName != null ? 0 : -1));
        if (resend && mDownloadName != null && !packets.isEmpty()) startDownload(mDownloadName, packets);
    }

    private static void sleep(long ms) {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
