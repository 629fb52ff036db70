/*
 * Extends the V2 ability set with light and audio-alarm flags, two reserved character blocks and a
 * single char, and reads individual chars from the first reserved block. Older responses go
 * through the DeviceAbilityInfoV2 constructors and leave the new flags false. The newest response
 * is copied here field by field. The JSON constructor reads the V2 keys through super(json) before
 * reading its own, and getJsonString writes both sets.
 */
package android.zaldefen.media.ipc;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DeviceAbilityInfoV3 extends DeviceAbilityInfoV2 {

    /**
     * The prefix and the key helpers are declared again here because the parent's copies are
     * private and so not visible in this class.
     */
    private static final String PREFIX = "ability_";
    private static final String C_LIGHT_FLAG = PREFIX + "c_light_flag";
    private static final String C_AUDIO_ALARM_DETECTION_FLAG = PREFIX + "c_audio_alarm_detection_flag";
    private static final String RESERVER_DEFAULT_OFF = PREFIX + "reserver_default_off";
    private static final String RESERVER_DEFAULT_ON = PREFIX + "reserver_default_on";
    private static final String ALIGN1 = PREFIX + "align1";

    private boolean c_light_flag;
    private boolean c_audio_alarm_detection_flag;
    /**
     * Both reserved blocks start 32 chars long, so a default instance has a non-null block for the
     * char readers and getJsonString writes both blocks.
     */
    private char[] reserver_default_off = new char[32];
    private char[] reserver_default_on = new char[32];
    private char align1;
    private boolean c_music_flag;

    /**
     * Sets both new flags false; the reserved blocks and align1 keep their defaults.
     */
    public DeviceAbilityInfoV3(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp info) {
        super(info);
        c_light_flag = false;
        c_audio_alarm_detection_flag = false;
    }

    public DeviceAbilityInfoV3(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2 info) {
        super(info);
        c_light_flag = false;
        c_audio_alarm_detection_flag = false;
    }

    /**
     * Runs the parent's no-argument constructor implicitly, then fills the inherited fields the
     * same way the V2 response constructor does, plus the new fields. A null response returns with
     * the defaults, including both 32-char blocks.
     */
    public DeviceAbilityInfoV3(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV3 info) {
        if (info == null)
            return;

        c_device_type = info.c_device_type;
        un_resolution_0_flag = info.un_resolution_0_flag;
        un_resolution_1_flag = info.un_resolution_1_flag;
        un_resolution_2_flag = info.un_resolution_2_flag;
        c_encrypted_ic_flag = info.c_encrypted_ic_flag == 1;
        c_pir_flag = info.c_pir_flag == 1;
        c_ptz_flag = info.c_ptz_flag == 1;
        c_mic_flag = info.c_mic_flag == 1;
        c_speaker_flag = info.c_speaker_flag == 1;
        c_sd_flag = info.c_sd_flag == 1;
        c_temperature_flag = info.c_temperature_flag == 1;
        c_timezone_flag = info.c_timezone_flag == 1;
        c_night_vison_flag = info.c_night_vison_flag == 1;
        ethernet_flag = info.ethernet_flag == 1;
        c_smart_connect_flag = info.c_smart_connect_flag;
        c_motion_detection_flag = info.c_motion_detection_flag == 1;
        c_record_duration_flag = info.c_record_duration_flag == 1;
        c_light_flag = info.c_light_flag == 1;
        c_audio_alarm_detection_flag = info.c_audio_alarm_detection_flag == 1;
        align1 = info.align1;
        // The blocks take the response's arrays as given, so their length follows the response
        // rather than the 32 set at declaration.
        reserver_default_off = info.reserver_default_off;
        reserver_default_on = info.reserver_default_on;
    }

    /**
     * super(json) has already parsed the string once; it is parsed again here to read this class's
     * keys. align1 is never read from JSON, so it keeps its default; a missing reserved block keeps
     * its default too.
     */
    public DeviceAbilityInfoV3(String json) {
        super(json);
        JSONObject jObject;

        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        c_light_flag = getValue(jObject, C_LIGHT_FLAG);
        c_audio_alarm_detection_flag = getValue(jObject, C_AUDIO_ALARM_DETECTION_FLAG);
        // A stored block comes back as the characters of its string, so its length is that
        // string's length, not 32.
        if (jObject.has(RESERVER_DEFAULT_OFF))
            reserver_default_off = jObject.optString(RESERVER_DEFAULT_OFF).toCharArray();
        if (jObject.has(RESERVER_DEFAULT_ON))
            reserver_default_on = jObject.optString(RESERVER_DEFAULT_ON).toCharArray();
    }

    /**
     * The parent returns finished text rather than an object, so the seventeen V2 keys are written
     * again here before the new ones.
     */
    @Override
    public String getJsonString() {
        JSONObject jObject = new JSONObject();
        put(jObject, C_DEVICE_TYPE, c_device_type);
        put(jObject, UN_RESOLUTION_0_FLAG, un_resolution_0_flag);
        put(jObject, UN_RESOLUTION_1_FLAG, un_resolution_1_flag);
        put(jObject, UN_RESOLUTION_2_FLAG, un_resolution_2_flag);
        put(jObject, C_ENCRYPTED_IC_FLAG, c_encrypted_ic_flag);
        put(jObject, C_PIR_FLAG, c_pir_flag);
        put(jObject, C_PTZ_FLAG, c_ptz_flag);
        put(jObject, C_MIC_FLAG, c_mic_flag);
        put(jObject, C_SPEAKER_FLAG, c_speaker_flag);
        put(jObject, C_SD_FLAG, c_sd_flag);
        put(jObject, C_TEMPERATURE_FLAG, c_temperature_flag);
        put(jObject, C_TIMEZONE_FLAG, c_timezone_flag);
        put(jObject, C_NIGHT_VISON_FLAG, c_night_vison_flag);
        put(jObject, ETHERNET_FLAG, ethernet_flag);
        put(jObject, C_SMART_CONNECT_FLAG, c_smart_connect_flag);
        put(jObject, C_MOTION_DETECTION_FLAG, c_motion_detection_flag);
        put(jObject, C_RECORD_DURATION_FLAG, c_record_duration_flag);
        put(jObject, C_LIGHT_FLAG, c_light_flag);
        put(jObject, C_AUDIO_ALARM_DETECTION_FLAG, c_audio_alarm_detection_flag);
        // align1 is a char, so Java picks the int overload and the key holds its numeric code, for
        // example 65 for 'A'.
        put(jObject, ALIGN1, align1);
        // A null or empty block is left out of the JSON, and reading that JSON back then keeps the
        // block's default.
        if (reserver_default_off != null && reserver_default_off.length > 0) {
            put(jObject, RESERVER_DEFAULT_OFF, new String(reserver_default_off));
        }
        if (reserver_default_on != null && reserver_default_on.length > 0) {
            put(jObject, RESERVER_DEFAULT_ON, new String(reserver_default_on));
        }

        return jObject.toString();
    }

    private void put(JSONObject jObject, String key, String value) {
        try {
            jObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void put(JSONObject jObject, String key, boolean value) {
        int i = value ? 1 : 0;

        try {
            jObject.put(key, i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void put(JSONObject jObject, String key, int value) {
        try {
            jObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the parent's reader: only the text "1" is true, and a missing or unreadable key
     * gives false.
     */
    private boolean getValue(JSONObject jObject, String key) {
        if (!jObject.has(key))
            return false;

        String value;

        try {
            value = jObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return value.equals("1");
    }

    private int getInt(JSONObject jObject, String key) {
        if (!jObject.has(key))
            return 0;

        try {
            return jObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isC_light_flag() {
        return c_light_flag;
    }

    public void setC_light_flag(boolean c_light_flag) {
        this.c_light_flag = c_light_flag;
    }

    public boolean isC_audio_alarm_detection_flag() {
        return c_audio_alarm_detection_flag;
    }

    /**
     * Returns the first char of the reserved-off block, or char 0 when the block is null.
     */
    public char getBatteryFlag() {
        if (reserver_default_off == null)
            return 0;

        return reserver_default_off[0];
    }

    /**
     * Reads the third char of the same block, so the block must hold at least three chars; the
     * default 32-char block does.
     */
    public char getManualVideoFlag() {
        if (reserver_default_off == null)
            return 0;

        return reserver_default_off[2];
    }

    public void setC_audio_alarm_detection_flag(boolean c_audio_alarm_detection_flag) {
        this.c_audio_alarm_detection_flag = c_audio_alarm_detection_flag;
    }

    public int getAlign1() {
        return align1;
    }

    /**
     * Reads the same inherited field as isC_temperature_flag.
     */
    public boolean getTemperatureFlag() {
        return c_temperature_flag;
    }
}
