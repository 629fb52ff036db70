/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.AVIOCTRLDEFs (outside code that can't be had): the
 * IO-control request builders and reply parsers that the app calls, with the spellings it uses.
 * Standard TUTK messages keep the public header's layout; the vendor messages (946 and up) use a
 * layout of this stand-in that the stand-in cameras (com.tutk.IOTC.camera) write and read.
 * All numbers are little-endian; strings are NUL-terminated in fixed-size fields, string lists
 * are an int count followed by NUL-terminated strings.
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public interface AVIOCTRLDEFs {

    /** Byte writer and reader for the message layouts. */
    final class Msg {
        public final ByteBuffer buf;

        public Msg(int size) {
            buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        public Msg(byte[] data) {
            buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }

        public static byte[] ints(int... values) {
            Msg m = new Msg(values.length * 4);
            for (int v : values) m.buf.putInt(v);
            return m.bytes();
        }

        public Msg putStr(String s, int size) {
            byte[] b = new byte[size];
            if (s != null) {
                byte[] src = s.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(src, 0, b, 0, Math.min(src.length, size - 1));
            }
            buf.put(b);
            return this;
        }

        public String getStr(int size) {
            byte[] b = new byte[size];
            buf.get(b);
            int n = 0;
            while (n < size && b[n] != 0) n++;
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }

        public byte[] getBytes(int size) {
            byte[] b = new byte[size];
            buf.get(b);
            return b;
        }

        public Msg putList(List<String> list) {
            buf.putInt(list.size());
            for (String s : list) {
                buf.put(s.getBytes(StandardCharsets.UTF_8)).put((byte) 0);
            }
            return this;
        }

        public String[] getList() {
            String[] list = new String[Math.max(0, buf.getInt())];
            for (int i = 0; i < list.length; i++) {
                int start = buf.position();
                while (buf.get() != 0) ;
                list[i] = new String(buf.array(), start, buf.position() - start - 1, StandardCharsets.UTF_8);
            }
            return list;
        }

        public byte[] bytes() {
            byte[] b = new byte[buf.position()];
            System.arraycopy(buf.array(), 0, b, 0, b.length);
            return b;
        }
    }

    /** PTZ control codes of SMsgAVIoctrlPtzCmd. */
    enum ENUM_PTZCMD {
        AVIOCTRL_PTZ_UP(1), AVIOCTRL_PTZ_DOWN(2), AVIOCTRL_PTZ_LEFT(3), AVIOCTRL_PTZ_RIGHT(6),
        AVIOCTRL_PTZ_SET_POINT(36), AVIOCTRL_PTZ_GOTO_POINT(37);
        public final byte CODE;

        ENUM_PTZCMD(int code) {
            CODE = (byte) code;
        }
    }

    /** Base of every reply; the camera sets uid to the camera that sent it. */
    class SMsgAVIoctrlBaseResp {
        public String uid;
    }

    /**
     * The 28-byte header put before a video frame for the player: key frame, data size, data type
     * (0 video, 1 audio), frame rate, timestamp (ms, u32), frame number, reserve2 (quality); the
     * layout of GosMediaBox.DATA_HEAD.
     */
    class RecoderVideoFrameHeader {
        public static byte[] parse(android.zaldefen.media.AVFrame f, int fps, boolean video) {
            return Msg.ints(f.isKeyFrame() ? 1 : 0, f.frmSize, video ? 0 : 1, fps, f.timestamp, f.frmNo, f.reserve2);
        }
    }
    class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch, 0);
        }
    }
    class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int ch, byte quality) {
            return Msg.ints(ch, quality & 0xFF);
        }
    }
    class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] gen(int ch, int sensitivity) {
            return Msg.ints(ch, sensitivity);
        }
    }
    class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch, 0);
        }
    }
    class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }
    class SMsgAVIoctrlSetWifiReq {
        public static byte[] gen(String ssid, String password, int mode, int enctype) {
            Msg m = new Msg(76).putStr(ssid, 32).putStr(password, 32);
            m.buf.put((byte) mode).put((byte) enctype).put(new byte[10]);
            return m.bytes();
        }
    }
    class SMsgAVIoctrlGetWifiReq {
        public static byte[] gen() {
            return new byte[4];
        }
    }
    class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int ch, byte mode) {
            return Msg.ints(ch, mode & 0xFF);
        }
    }
    class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch, 0);
        }
    }
    class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed) {
            return new byte[]{control, speed, 0, 0, 0, 0, 0, 0};
        }
    }
    class SMsgAVIoctrlSetRcdDurationReq {
        public static byte[] parseContent(int durasecond) {
            return Msg.ints(0, 0, durasecond);
        }
    }
    class SMsgAVIoctrlSetAlarmControlReq {
        public static byte[] parseContent(int ch, int on) {
            return Msg.ints(ch, on);
        }
    }
    class SMsgAVIoctrlGetAlarmControlReq {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlSetAlarmRingReq {
        public static byte[] parseContent(int ringNo) {
            return Msg.ints(ringNo);
        }
    }
    class SMsgAVIoctrlGetAlarmRingReq {
        public static byte[] parseContent() {
            return Msg.ints(0);
        }
    }
    class SMsgAVIoctrlPlayAlarmRingReq {
        public static byte[] parseContent() {
            return Msg.ints(0);
        }
    }
    class SMsgAVIoctrlStopAlarmRingReq {
        public static byte[] parseContent() {
            return Msg.ints(0);
        }
    }
    class SMsgAVIoctrlGetAllParamReq {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlSetAndriodAlarmMsgReq {
        public static byte[] gen(int clientType) {
            return Msg.ints(clientType);
        }
    }
    class SMsgAVIoctrlSetDeviceAuthenticationInfoReq {
        public static byte[] gen(String user, String password) {
            return new Msg(96).putStr(user, 32).putStr(password, 64).bytes();
        }
    }
    class SMsgAVIoctrlGetDeviceAuthenticationInfoReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlGetDeviceAbilityReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlGetMonthedEventListReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlGetDayEventListReq {
        public static byte[] gen(String day, int eventClass) {
            Msg m = new Msg(20).putStr(day, 16);
            m.buf.putInt(eventClass);
            return m.bytes();
        }
    }
    class SMsgAVIoctrlGetRecordFileStartReq {
        public static byte[] gen(int ch, String fileName, int mode) {
            Msg m = new Msg(72);
            m.buf.putInt(ch);
            m.putStr(fileName, 64).buf.putInt(mode);
            return m.bytes();
        }
    }
    class SMsgAVIoctrlGetRecordFileStopReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlDelRecordFileReq {
        public static byte[] gen(String fileName) {
            return new Msg(64).putStr(fileName, 64).bytes();
        }
    }
    class SMsgAVIoctrlSetManualRecordReq {
        public static byte[] gen(int ch, int on) {
            return Msg.ints(ch, on);
        }
    }
    class SMsgAVIoctrlGetStorageInfoReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlFormatStorageReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlFileRetransportReq {
        public static byte[] gen(int ch, boolean resend, List<Integer> packets) {
            int n = packets == null ? 0 : Math.min(100, packets.size());
            Msg m = new Msg(12 + 4 * n);
            m.buf.putInt(ch).putInt(resend ? 1 : 0).putInt(n);
            for (int i = 0; i < n; i++) m.buf.putInt(packets.get(i));
            return m.bytes();
        }
    }
    class RSMsgAVIoctrlRetransmissionReq {
        public static byte[] gen(int packetNo) {
            return Msg.ints(packetNo);
        }
    }
    class SMsgAVIoctrlSetPirDetectReq {
        public static byte[] gen(int ch, int mode) {
            return Msg.ints(ch, mode);
        }
    }
    class SMsgAVIoctrlGetPirDetectReq {
        public static byte[] gen(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlGetTimeParamReq {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlSetTimeParamReq {
        public static byte[] parseContent(int utcSeconds, int ntpOpen, int euroTime, int ntpRefTime, int zoneHours, String ntpServer, int ntpPort) {
            Msg m = new Msg(88);
            m.buf.putInt(utcSeconds).putInt(ntpOpen).putInt(euroTime).putInt(ntpRefTime).putInt(zoneHours);
            m.putStr(ntpServer, 64).buf.putInt(ntpPort);
            return m.bytes();
        }
    }
    class SMsgAVIoctrlSetAudioAlarmReq {
        public static byte[] parseContent(int level) {
            return Msg.ints(level);
        }
    }
    class SMsgAVIoctrlGetTemperatureAlarmParamReq {
        public static byte[] parseContent(int ch) {
            return Msg.ints(ch);
        }
    }
    class SMsgAVIoctrlSetTemperatureAlarmParamReq {
        public static byte[] parseContent(int alarmEnable, int temperatureType, double current, double maxAlarm, double minAlarm) {
            Msg m = new Msg(32);
            m.buf.putInt(alarmEnable).putInt(temperatureType).putDouble(current).putDouble(maxAlarm).putDouble(minAlarm);
            return m.bytes();
        }
    }
    class SMsgAVIoctrlGetLightReq {
        public static byte[] parseContent() {
            return Msg.ints(0);
        }
    }
    class SMsgAVIoctrlSetLightReq {
        public static byte[] parseContent(int state) {
            return Msg.ints(state);
        }
    }
    class SMsgAVIoctrlSetLightTimeReq {
        public static byte[] parseContent(int pirTime, int manTime) {
            return Msg.ints(pirTime, manTime);
        }
    }
    class SMsgAVIoctrlGetbatteryReq {
        public static byte[] gen() {
            return Msg.ints(0);
        }
    }
    class SMsgAVIoctrlSetbatteryAlarmReq {
        public static byte[] gen(int msgPush, int full, int low, int deepLow) {
            return Msg.ints(msgPush, full, low, deepLow);
        }
    }
    class SMsgAVIoctrlSetRcdDurationResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetRcdDurationResp parse(byte[] data) {
            SMsgAVIoctrlSetRcdDurationResp r = new SMsgAVIoctrlSetRcdDurationResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetWifiResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetWifiResp parse(byte[] data) {
            SMsgAVIoctrlSetWifiResp r = new SMsgAVIoctrlSetWifiResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSpeakerProcessResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSpeakerProcessResp parse(byte[] data) {
            SMsgAVIoctrlSpeakerProcessResp r = new SMsgAVIoctrlSpeakerProcessResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetAlarmRingDataResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlGetAlarmRingDataResp parse(byte[] data) {
            SMsgAVIoctrlGetAlarmRingDataResp r = new SMsgAVIoctrlGetAlarmRingDataResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetAlarmRingResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetAlarmRingResp parse(byte[] data) {
            SMsgAVIoctrlSetAlarmRingResp r = new SMsgAVIoctrlSetAlarmRingResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetRecordFileStartResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlGetRecordFileStartResp parse(byte[] data) {
            SMsgAVIoctrlGetRecordFileStartResp r = new SMsgAVIoctrlGetRecordFileStartResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlDelRecordFileResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlDelRecordFileResp parse(byte[] data) {
            SMsgAVIoctrlDelRecordFileResp r = new SMsgAVIoctrlDelRecordFileResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlFormatStorageResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlFormatStorageResp parse(byte[] data) {
            SMsgAVIoctrlFormatStorageResp r = new SMsgAVIoctrlFormatStorageResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlFileRetransportResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlFileRetransportResp parse(byte[] data) {
            SMsgAVIoctrlFileRetransportResp r = new SMsgAVIoctrlFileRetransportResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetTimeParamResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetTimeParamResp parse(byte[] data) {
            SMsgAVIoctrlSetTimeParamResp r = new SMsgAVIoctrlSetTimeParamResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetTemperatureAlarmParamResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetTemperatureAlarmParamResp parse(byte[] data) {
            SMsgAVIoctrlSetTemperatureAlarmParamResp r = new SMsgAVIoctrlSetTemperatureAlarmParamResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetbatteryAlarmResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetbatteryAlarmResp parse(byte[] data) {
            SMsgAVIoctrlSetbatteryAlarmResp r = new SMsgAVIoctrlSetbatteryAlarmResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetManualRecordResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetManualRecordResp prese(byte[] data) {
            SMsgAVIoctrlSetManualRecordResp r = new SMsgAVIoctrlSetManualRecordResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetAudioAlarmResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetAudioAlarmResp parseContent(byte[] data) {
            SMsgAVIoctrlSetAudioAlarmResp r = new SMsgAVIoctrlSetAudioAlarmResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetLightTimeResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetLightTimeResp parseContent(byte[] data) {
            SMsgAVIoctrlSetLightTimeResp r = new SMsgAVIoctrlSetLightTimeResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlResetResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlResetResp parseContent(byte[] data) {
            SMsgAVIoctrlResetResp r = new SMsgAVIoctrlResetResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSetLightResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetLightResp parseContent(byte[] data) {
            return new SMsgAVIoctrlSetLightResp();
        }
    }
    class SMsgAVIoctrlGetLightResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetLightResp parseContent(byte[] data) {
            return new SMsgAVIoctrlGetLightResp();
        }
    }
    class SMsgAVIoctrlSetStreamCtrlResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetStreamCtrlResp parse(byte[] data) {
            return new SMsgAVIoctrlSetStreamCtrlResp();
        }
    }
    class SMsgAVIoctrlGetStreamCtrlResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetStreamCtrlResp parse(byte[] data) {
            return new SMsgAVIoctrlGetStreamCtrlResp();
        }
    }
    class SMsgAVIoctrlSetMotionDetectResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetMotionDetectResp parse(byte[] data) {
            return new SMsgAVIoctrlSetMotionDetectResp();
        }
    }
    class SMsgAVIoctrlGetWifiResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetWifiResp parse(byte[] data) {
            return new SMsgAVIoctrlGetWifiResp();
        }
    }
    class SMsgAVIoctrlGetVideoModeResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetVideoModeResp parse(byte[] data) {
            return new SMsgAVIoctrlGetVideoModeResp();
        }
    }
    class SMsgAVIoctrlSetAlarmControlResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetAlarmControlResp parse(byte[] data) {
            return new SMsgAVIoctrlSetAlarmControlResp();
        }
    }
    class SMsgAVIoctrlGetAlarmControlResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetAlarmControlResp parse(byte[] data) {
            return new SMsgAVIoctrlGetAlarmControlResp();
        }
    }
    class SMsgAVIoctrlSetAndriodAlarmMsgResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetAndriodAlarmMsgResp parse(byte[] data) {
            return new SMsgAVIoctrlSetAndriodAlarmMsgResp();
        }
    }
    class SMsgAVIoctrlSetDeviceAuthenticationInfoResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetDeviceAuthenticationInfoResp parse(byte[] data) {
            return new SMsgAVIoctrlSetDeviceAuthenticationInfoResp();
        }
    }
    class SMsgAVIoctrlGetDeviceAuthenticationInfoResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetDeviceAuthenticationInfoResp parse(byte[] data) {
            return new SMsgAVIoctrlGetDeviceAuthenticationInfoResp();
        }
    }
    class SMsgAVIoctrlGetRecordFileStopResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetRecordFileStopResp parse(byte[] data) {
            return new SMsgAVIoctrlGetRecordFileStopResp();
        }
    }
    class SMsgAVIoctrlLockRecordFileResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlLockRecordFileResp parse(byte[] data) {
            return new SMsgAVIoctrlLockRecordFileResp();
        }
    }
    class SMsgAVIoctrlSetPirDetectResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlSetPirDetectResp parse(byte[] data) {
            return new SMsgAVIoctrlSetPirDetectResp();
        }
    }
    class SMsgAVIoctrlGetPirDetectResp extends SMsgAVIoctrlBaseResp {
        public static SMsgAVIoctrlGetPirDetectResp parse(byte[] data) {
            return new SMsgAVIoctrlGetPirDetectResp();
        }
    }
    class SMsgAVIoctrlGetRcdDurationResp extends SMsgAVIoctrlBaseResp {
        public int durasecond;

        public static SMsgAVIoctrlGetRcdDurationResp parse(byte[] data) {
            SMsgAVIoctrlGetRcdDurationResp r = new SMsgAVIoctrlGetRcdDurationResp();
            Msg m = new Msg(data);
            m.buf.position(8);
            r.durasecond = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetMotionDetectResp extends SMsgAVIoctrlBaseResp {
        public int sensitivity;

        public static SMsgAVIoctrlGetMotionDetectResp parse(byte[] data) {
            SMsgAVIoctrlGetMotionDetectResp r = new SMsgAVIoctrlGetMotionDetectResp();
            Msg m = new Msg(data);
            m.buf.position(4);
            r.sensitivity = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlDeviceInfoResp extends SMsgAVIoctrlBaseResp {
        public byte[] device_id;
        public byte[] macaddr;
        public byte[] soft_ver;
        public byte[] firm_ver;
        public byte[] model_num;

        public static SMsgAVIoctrlDeviceInfoResp parse(byte[] data) {
            SMsgAVIoctrlDeviceInfoResp r = new SMsgAVIoctrlDeviceInfoResp();
            Msg m = new Msg(data);
            r.device_id = m.getBytes(32);
            r.macaddr = m.getBytes(32);
            r.soft_ver = m.getBytes(32);
            r.firm_ver = m.getBytes(32);
            r.model_num = m.getBytes(32);
            return r;
        }
    }
    class SMsgAVIoctrlSetVideoModeResp extends SMsgAVIoctrlBaseResp {
        public int result;

        public static SMsgAVIoctrlSetVideoModeResp parse(byte[] data) {
            SMsgAVIoctrlSetVideoModeResp r = new SMsgAVIoctrlSetVideoModeResp();
            Msg m = new Msg(data);
            m.buf.position(4);
            r.result = m.buf.get();
            return r;
        }
    }
    class SMsgAVIoctrlGetAlarmRingResp extends SMsgAVIoctrlBaseResp {
        public int alarm_ring_no;
        public byte[] reserved;

        public static SMsgAVIoctrlGetAlarmRingResp parse(byte[] data) {
            SMsgAVIoctrlGetAlarmRingResp r = new SMsgAVIoctrlGetAlarmRingResp();
            Msg m = new Msg(data);
            r.alarm_ring_no = m.buf.getInt();
            r.reserved = m.getBytes(4);
            return r;
        }
    }
    class SMsgAVIoctrlPlayAlarmRingResp extends SMsgAVIoctrlBaseResp {
        public int result;
        public byte[] reserved;

        public static SMsgAVIoctrlPlayAlarmRingResp parse(byte[] data) {
            SMsgAVIoctrlPlayAlarmRingResp r = new SMsgAVIoctrlPlayAlarmRingResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            r.reserved = m.getBytes(4);
            return r;
        }
    }
    class SMsgAVIoctrlGetAllParamResq extends SMsgAVIoctrlBaseResp {
        public String device_id;
        public String macaddr;
        public String soft_ver;
        public String firm_ver;
        public String model_num;
        public String wifi_ssid;
        public int video_quality;
        public int video_mirror_mode;
        public int manual_record_switch;
        public int motion_detect_sensitivity;
        public int pir_detect_switch;
        public int audio_alarm_sensitivity;

        public static SMsgAVIoctrlGetAllParamResq parse(byte[] data) {
            SMsgAVIoctrlGetAllParamResq r = new SMsgAVIoctrlGetAllParamResq();
            Msg m = new Msg(data);
            r.device_id = m.getStr(32);
            r.macaddr = m.getStr(32);
            r.soft_ver = m.getStr(32);
            r.firm_ver = m.getStr(32);
            r.model_num = m.getStr(32);
            r.wifi_ssid = m.getStr(32);
            r.video_quality = m.buf.getInt();
            r.video_mirror_mode = m.buf.getInt();
            r.manual_record_switch = m.buf.getInt();
            r.motion_detect_sensitivity = m.buf.getInt();
            r.pir_detect_switch = m.buf.getInt();
            r.audio_alarm_sensitivity = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlSendAndriodAlarmMsg extends SMsgAVIoctrlBaseResp {
        public int alarmType;
        public String picUrl;

        public static SMsgAVIoctrlSendAndriodAlarmMsg parse(byte[] data) {
            SMsgAVIoctrlSendAndriodAlarmMsg r = new SMsgAVIoctrlSendAndriodAlarmMsg();
            Msg m = new Msg(data);
            r.alarmType = m.buf.getInt();
            r.picUrl = m.getStr(256);
            return r;
        }
    }
    class SMsgAVIoctrlGetDeviceAbilityResp extends SMsgAVIoctrlBaseResp {
        public int pir_flag;
        public int ptz_flag;
        public int mic_flag;
        public int speaker_flag;
        public int temperature_flag;
        public int resolution_flag;
        public int resolution_sub_flag;

        public static SMsgAVIoctrlGetDeviceAbilityResp parse(byte[] data) {
            SMsgAVIoctrlGetDeviceAbilityResp r = new SMsgAVIoctrlGetDeviceAbilityResp();
            Msg m = new Msg(data);
            r.pir_flag = m.buf.getInt();
            r.ptz_flag = m.buf.getInt();
            r.mic_flag = m.buf.getInt();
            r.speaker_flag = m.buf.getInt();
            r.temperature_flag = m.buf.getInt();
            r.resolution_flag = m.buf.getInt();
            r.resolution_sub_flag = m.buf.getInt();
            return r;
        }
    }
    /** 1285: four ints, then one byte per flag. */
    class SMsgAVIoctrlGetDeviceAbilityRespV2 extends SMsgAVIoctrlBaseResp {
        public int c_device_type;
        public int un_resolution_0_flag;
        public int un_resolution_1_flag;
        public int un_resolution_2_flag;
        public byte c_encrypted_ic_flag;
        public byte c_pir_flag;
        public byte c_ptz_flag;
        public byte c_mic_flag;
        public byte c_speaker_flag;
        public byte c_sd_flag;
        public byte c_temperature_flag;
        public byte c_timezone_flag;
        public byte c_night_vison_flag;
        public byte ethernet_flag;
        public byte c_smart_connect_flag;
        public byte c_motion_detection_flag;
        public byte c_record_duration_flag;

        public static SMsgAVIoctrlGetDeviceAbilityRespV2 parse(byte[] data) {
            SMsgAVIoctrlGetDeviceAbilityRespV2 r = new SMsgAVIoctrlGetDeviceAbilityRespV2();
            r.read(new Msg(data));
            return r;
        }

        void read(Msg m) {
            c_device_type = m.buf.getInt();
            un_resolution_0_flag = m.buf.getInt();
            un_resolution_1_flag = m.buf.getInt();
            un_resolution_2_flag = m.buf.getInt();
            c_encrypted_ic_flag = m.buf.get();
            c_pir_flag = m.buf.get();
            c_ptz_flag = m.buf.get();
            c_mic_flag = m.buf.get();
            c_speaker_flag = m.buf.get();
            c_sd_flag = m.buf.get();
            c_temperature_flag = m.buf.get();
            c_timezone_flag = m.buf.get();
            c_night_vison_flag = m.buf.get();
            ethernet_flag = m.buf.get();
            c_smart_connect_flag = m.buf.get();
            c_motion_detection_flag = m.buf.get();
            c_record_duration_flag = m.buf.get();
        }
    }

    /** 1287: the V2 layout, then light and audio-alarm flags, align1, and two 32-byte blocks. */
    class SMsgAVIoctrlGetDeviceAbilityRespV3 extends SMsgAVIoctrlGetDeviceAbilityRespV2 {
        public byte c_light_flag;
        public byte c_audio_alarm_detection_flag;
        public char align1;
        public char[] reserver_default_off = new char[32];
        public char[] reserver_default_on = new char[32];

        public static SMsgAVIoctrlGetDeviceAbilityRespV3 parse(byte[] data) {
            SMsgAVIoctrlGetDeviceAbilityRespV3 r = new SMsgAVIoctrlGetDeviceAbilityRespV3();
            Msg m = new Msg(data);
            r.read(m);
            r.c_light_flag = m.buf.get();
            r.c_audio_alarm_detection_flag = m.buf.get();
            r.align1 = (char) (m.buf.get() & 0xFF);
            for (int i = 0; i < 32; i++) r.reserver_default_off[i] = (char) (m.buf.get() & 0xFF);
            for (int i = 0; i < 32; i++) r.reserver_default_on[i] = (char) (m.buf.get() & 0xFF);
            return r;
        }
    }
    class SMsgAVIoctrlGetMonthedEventListResp extends SMsgAVIoctrlBaseResp {
        public int result;
        public String[] monthevent_list;

        public static SMsgAVIoctrlGetMonthedEventListResp parse(byte[] data) {
            SMsgAVIoctrlGetMonthedEventListResp r = new SMsgAVIoctrlGetMonthedEventListResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            r.monthevent_list = m.getList();
            return r;
        }
    }
    class SMsgAVIoctrlGetDayEventListResp extends SMsgAVIoctrlBaseResp {
        public int total_num;
        public int curr_no;
        public String[] fileList;

        public static SMsgAVIoctrlGetDayEventListResp parse(byte[] data) {
            SMsgAVIoctrlGetDayEventListResp r = new SMsgAVIoctrlGetDayEventListResp();
            Msg m = new Msg(data);
            r.total_num = m.buf.getInt();
            r.curr_no = m.buf.getInt();
            r.fileList = m.getList();
            return r;
        }
    }
    class SMsgAVIoctrlGetStorageInfoResp extends SMsgAVIoctrlBaseResp {
        public int result;
        public int used_value;
        public int unuse_value;

        public static SMsgAVIoctrlGetStorageInfoResp parse(byte[] data) {
            SMsgAVIoctrlGetStorageInfoResp r = new SMsgAVIoctrlGetStorageInfoResp();
            Msg m = new Msg(data);
            r.result = m.buf.getInt();
            r.used_value = m.buf.getInt();
            r.unuse_value = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetTimeParamResp extends SMsgAVIoctrlBaseResp {
        public int NtpOpen;
        public int EuroTime;
        public int NtpRefTime;
        public String NtpServer;
        public int NtpPort;

        public static SMsgAVIoctrlGetTimeParamResp parse(byte[] data) {
            SMsgAVIoctrlGetTimeParamResp r = new SMsgAVIoctrlGetTimeParamResp();
            Msg m = new Msg(data);
            r.NtpOpen = m.buf.getInt();
            r.EuroTime = m.buf.getInt();
            r.NtpRefTime = m.buf.getInt();
            r.NtpServer = m.getStr(64);
            r.NtpPort = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetTemperatureAlarmParamResp extends SMsgAVIoctrlBaseResp {
        public int alarm_enale;
        public int temperature_type;
        public double max_alarm_value;
        public double min_alarm_value;

        public static SMsgAVIoctrlGetTemperatureAlarmParamResp parse(byte[] data) {
            SMsgAVIoctrlGetTemperatureAlarmParamResp r = new SMsgAVIoctrlGetTemperatureAlarmParamResp();
            Msg m = new Msg(data);
            r.alarm_enale = m.buf.getInt();
            r.temperature_type = m.buf.getInt();
            m.buf.getDouble();
            r.max_alarm_value = m.buf.getDouble();
            r.min_alarm_value = m.buf.getDouble();
            return r;
        }
    }
    class SMsgAVIoctrlGetLightTimeResp extends SMsgAVIoctrlBaseResp {
        public int un_pir_time;
        public int un_man_time;

        public static SMsgAVIoctrlGetLightTimeResp parseContent(byte[] data) {
            SMsgAVIoctrlGetLightTimeResp r = new SMsgAVIoctrlGetLightTimeResp();
            Msg m = new Msg(data);
            r.un_pir_time = m.buf.getInt();
            r.un_man_time = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetbatteryResp extends SMsgAVIoctrlBaseResp {
        public int un_charge_state;
        public int un_battery_state;

        public static SMsgAVIoctrlGetbatteryResp parse(byte[] data) {
            SMsgAVIoctrlGetbatteryResp r = new SMsgAVIoctrlGetbatteryResp();
            Msg m = new Msg(data);
            r.un_charge_state = m.buf.getInt();
            r.un_battery_state = m.buf.getInt();
            return r;
        }
    }
    class SMsgAVIoctrlGetbatteryAlarmResp extends SMsgAVIoctrlBaseResp {
        public int battery_alarm_msgpush_switch;
        public int battery_full_alarm_switch;
        public int battery_low_alarm_switch;
        public int battery_deeplow_alarm_switch;

        public static SMsgAVIoctrlGetbatteryAlarmResp parse(byte[] data) {
            SMsgAVIoctrlGetbatteryAlarmResp r = new SMsgAVIoctrlGetbatteryAlarmResp();
            Msg m = new Msg(data);
            r.battery_alarm_msgpush_switch = m.buf.getInt();
            r.battery_full_alarm_switch = m.buf.getInt();
            r.battery_low_alarm_switch = m.buf.getInt();
            r.battery_deeplow_alarm_switch = m.buf.getInt();
            return r;
        }
    }
}
