/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.AVAPIs (outside code that can't be had): AV channels
 * over the sessions of IOTCAPIs. An AV index names one channel of one session; IO controls,
 * frames and audio go through the loopback link to the stand-in camera.
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {
    static final int AV_ER_INVALID_SID = -20010;
    static final int AV_ER_TIMEOUT = -20011;
    static final int AV_ER_DATA_NOREADY = -20012;
    static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;

    private static class Index {
        final Session session;
        final int channel;

        Index(Session session, int channel) {
            this.session = session;
            this.channel = channel;
        }
    }

    private static final AtomicInteger sNextIndex = new AtomicInteger(0);
    private static final Map<Integer, Index> sIndexes = new ConcurrentHashMap<>();

    private static int open(Index idx) {
        int index = sNextIndex.getAndIncrement();
        sIndexes.put(index, idx);
        return index;
    }

    private static Index get(int avIndex) {
        return sIndexes.get(avIndex);
    }

    private static int send(Index idx, int kind, int value, byte[] head, byte[] data) {
        if (idx == null) return AV_ER_INVALID_SID;
        if (idx.session.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        try {
            idx.session.link.send(kind, idx.channel, value, head, data);
            return 0;
        } catch (IOException e) {
            idx.session.close();
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    public static int avClientStart2(int sid, String user, String password, int timeoutSec, int[] servType,
                                     int channel, int[] resend) {
        Session session = IOTCAPIs.sSessions.get(sid);
        if (session == null || session.closed) return AV_ER_INVALID_SID;
        session.resetChannel(channel);
        byte[] account = (user + "\0" + password).getBytes(StandardCharsets.UTF_8);
        Index idx = new Index(session, channel);
        int ret = send(idx, Link.AV_START, 0, null, account);
        if (ret < 0) return ret;
        Link.Message reply = Session.poll(session.channel(channel).started, Math.min(timeoutSec, 5) * 1000L);
        if (reply == null) return session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
        if (reply.value < 0) return reply.value;
        if (servType != null && servType.length > 0) servType[0] = 0;
        return open(idx);
    }

    public static int avClientStop(int avIndex) {
        Index idx = sIndexes.remove(avIndex);
        if (idx != null) send(idx, Link.AV_STOP, 0, null, null);
        return 0;
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data) {
        return send(get(avIndex), Link.IOCTRL, ioType, null, data);
    }

    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int bufSize, int timeoutMs) {
        Index idx = get(avIndex);
        if (idx == null) return AV_ER_INVALID_SID;
        Link.Message m = Session.poll(idx.session.channel(idx.channel).ioctrl, timeoutMs);
        if (m == null) return idx.session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
        int n = Math.min(bufSize, m.data.length);
        System.arraycopy(m.data, 0, buf, 0, n);
        ioType[0] = m.value;
        return n;
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameIdx) {
        Index idx = get(avIndex);
        if (idx == null) return AV_ER_INVALID_SID;
        Link.Message m = Session.poll(idx.session.channel(idx.channel).frames, 20);
        if (m == null) return idx.session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        return copyFrame(m, buf, bufSize, frameInfo, frameInfoSize, outBufSize, outFrameSize, outFrameInfoSize, frameIdx);
    }

    private static int copyFrame(Link.Message m, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
                                 int[] outBufSize, int[] outFrameSize, int[] outFrameInfoSize, int[] frameIdx) {
        int n = Math.min(bufSize, m.data.length);
        System.arraycopy(m.data, 0, buf, 0, n);
        System.arraycopy(m.head, 0, frameInfo, 0, Math.min(frameInfoSize, m.head.length));
        if (outBufSize != null && outBufSize.length > 0) outBufSize[0] = n;
        if (outFrameSize != null && outFrameSize.length > 0) outFrameSize[0] = m.data.length;
        if (outFrameInfoSize != null && outFrameInfoSize.length > 0) outFrameInfoSize[0] = m.head.length;
        if (frameIdx != null && frameIdx.length > 0) frameIdx[0] = m.value;
        return n;
    }

    public static int avCheckAudioBuf(int avIndex) {
        Index idx = get(avIndex);
        if (idx == null) return AV_ER_INVALID_SID;
        if (idx.session.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        return idx.session.channel(idx.channel).audio.size();
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
                                      int[] frameIdx) {
        Index idx = get(avIndex);
        if (idx == null) return AV_ER_INVALID_SID;
        Link.Message m = idx.session.channel(idx.channel).audio.poll();
        if (m == null) return idx.session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        return copyFrame(m, buf, bufSize, frameInfo, frameInfoSize, null, null, null, frameIdx);
    }

    public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int frameInfoSize) {
        byte[] head = new byte[frameInfoSize];
        System.arraycopy(frameInfo, 0, head, 0, frameInfoSize);
        byte[] payload = new byte[size];
        System.arraycopy(data, 0, payload, 0, size);
        int ret = send(get(avIndex), Link.AUDIO, 0, head, payload);
        return ret < 0 ? ret : size;
    }

    public static int avServStart(int sid, byte[] user, byte[] password, int timeoutSec, int servType, int channel) {
        Session session = IOTCAPIs.sSessions.get(sid);
        if (session == null || session.closed) return AV_ER_INVALID_SID;
        Index idx = new Index(session, channel);
        int ret = send(idx, Link.SERV_START, 0, null, null);
        return ret < 0 ? ret : open(idx);
    }

    public static void avServStop(int avIndex) {
        Index idx = sIndexes.remove(avIndex);
        if (idx != null) send(idx, Link.SERV_STOP, 0, null, null);
    }

    public static void avServExit(int sid, int channel) {
    }
}
