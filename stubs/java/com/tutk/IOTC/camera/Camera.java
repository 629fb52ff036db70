/*
 * Part of the stand-in cameras (CameraServer): one camera, its abilities, settings, recordings,
 * alarm pictures and the sessions the app holds with it.
 */
package com.tutk.IOTC.camera;

import android.goscam.qrcode.QRCodec;

import org.jcodec.api.SequenceEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Camera {
    public final String uid;
    /** What the camera has, as named after its UID: "pir", "manual", "battery", "temperature". */
    final String abilities;
    final List<Connection> connections = new CopyOnWriteArrayList<>();

    // settings
    String user = "admin";
    String password = "zaldefen123";
    int quality = 1;
    int videoMode;
    int motionSensitivity = 60;
    int pirMode;
    int manualRecord;
    int recordSeconds = 60;
    int audioAlarmLevel;
    int alarmControl = 1;
    int alarmRingNo = 25;
    boolean ringPlaying;
    int lightState;
    int lightPirTime = 5, lightManTime = 5;
    int[] batteryAlarm = {1, 1, 1, 1};
    int tempAlarmBits, tempUnit;
    double tempHigh = 40, tempLow = 0;
    int ntpOpen = 1, euroTime, ntpRefTime = 24, ntpPort = 123;
    String ntpServer = "pool.ntp.org";
    int utcSeconds, zoneHours;
    boolean sdCard = true;
    String wifiSsid = "HomeWifi", wifiPassword = "";
    /** On the home network: it answers the LAN scan. A reset camera waits for its Wi-Fi. */
    boolean onNetwork = true;
    int lastPtz = -1;
    /** Bytes received as talk audio and as an uploaded alarm ring. */
    public volatile int talkBytes, ringBytes;

    /** The number of the frame it streams now. */
    volatile int frame;
    /** The address CameraServer serves its alarm pictures under, and the pictures by name. */
    String pictureUrl;
    final Map<String, byte[]> alarmPictures = new ConcurrentHashMap<>();

    /** name -> content; the names start with yyyyMMdd. */
    private Map<String, byte[]> mRecordings;

    Camera(String uid, String abilities) {
        this.uid = uid;
        this.abilities = abilities;
    }

    /** 1 when the camera has the ability, else 0. */
    byte has(String ability) {
        return (byte) (abilities.contains(ability) ? 1 : 0);
    }

    /**
     * Takes its picture of the moment and sends the motion alarm (964) with that picture's address
     * to every app session that has the camera open.
     */
    public void sendAlarm(int alarmType) throws IOException {
        String name = System.currentTimeMillis() + ".jpg";
        alarmPictures.put(name, snapshot());
        byte[] data = CameraServer.reply(260, alarmType, CameraServer.str(pictureUrl + name, 256));
        for (Connection c : connections) c.sendIoctrl(964, data);
    }

    /** The reset button: the camera forgets its Wi-Fi and leaves the network until set up again. */
    public void factoryReset() {
        onNetwork = false;
    }

    /**
     * Joins the Wi-Fi of a smart-config text ("W#uid#ssid#password", see QRCodec) for this camera,
     * sent over the air or read from a QR code the phone shows.
     */
    public boolean joinWifi(String text) {
        QRCodec code = QRCodec.newRecognizedQRC(text);
        if (code == null || !code.isSmartConfig() || !CameraServer.key(uid).equals(CameraServer.key(code.szDevID))) {
            return false;
        }
        wifiSsid = code.ssid;
        wifiPassword = code.pwd;
        onNetwork = true;
        return true;
    }

    void closeAll() {
        for (Connection c : connections) c.close();
    }

    synchronized Map<String, byte[]> recordings() {
        if (mRecordings == null) {
            mRecordings = new LinkedHashMap<>();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            long now = System.currentTimeMillis();
            try {
                mRecordings.put(f.format(new Date(now - 3600_000L)) + ".mp4", clip());
                mRecordings.put(f.format(new Date(now - 86400_000L)) + ".mp4", clip());
                mRecordings.put(f.format(new Date(now - 1800_000L)) + ".jpg", snapshot());
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return mRecordings;
    }

    /** A two-second MP4 of the camera's picture, made with jcodec. */
    private byte[] clip() throws IOException {
        File tmp = File.createTempFile("clip", ".mp4");
        try {
            SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(tmp, 5);
            for (int i = 0; i < 10; i++) enc.encodeNativeFrame(Pictures.rgb(320, 240, i));
            enc.finish();
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }

    /** The JPEG of what the camera streams now. */
    private byte[] snapshot() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(Pictures.image(quality == 0 ? 512 : 320, quality == 0 ? 288 : 240, frame), "jpg", out);
        return out.toByteArray();
    }

    /** "yyyyMMdd" of the days that have recordings. */
    List<String> months() {
        List<String> days = new ArrayList<>();
        for (String name : recordings().keySet()) {
            String day = name.substring(0, 8);
            if (!days.contains(day)) days.add(day);
        }
        return days;
    }

    /** "name@size" of the day's videos (0) or pictures (1). */
    List<String> files(String day, int kind) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : recordings().entrySet()) {
            if (e.getKey().startsWith(day) && e.getKey().endsWith(kind == 1 ? ".jpg" : ".mp4")) {
                list.add(e.getKey() + "@" + e.getValue().length);
            }
        }
        return list;
    }
}
