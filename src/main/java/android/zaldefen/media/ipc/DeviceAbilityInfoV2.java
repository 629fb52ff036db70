/*
 * Holds a device's extended ability set as five integers and twelve on/off flags. It can be filled
 * from either generation of device ability response, from a JSON string, or field by field through
 * the no-argument constructor and the setters. getJsonString writes every field under its key,
 * with flags as 1 or 0, and the string constructor reads the same keys back, so the JSON form
 * round-trips. toString returns that JSON. Fields and key names are protected so that
 * DeviceAbilityInfoV3 can fill them directly and write them under the same keys.
 */
package android.zaldefen.media.ipc;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DeviceAbilityInfoV2 {

    /**
     * These keys share the prefix used by DeviceAbilityInfo, but none of them equals one of its
     * keys. JSON written by either class therefore reads back in the other as all defaults.
     */
    private static final String PREFIX = "ability_";
    protected static final String C_DEVICE_TYPE = PREFIX + "c_device_type";
    protected static final String UN_RESOLUTION_0_FLAG = PREFIX + "un_resolution_0_flag";
    protected static final String UN_RESOLUTION_1_FLAG = PREFIX + "un_resolution_1_flag";
    protected static final String UN_RESOLUTION_2_FLAG = PREFIX + "un_resolution_2_flag";
    protected static final String C_ENCRYPTED_IC_FLAG = PREFIX + "c_encrypted_ic_flag";
    protected static final String C_PIR_FLAG = PREFIX + "c_pir_flag";
    protected static final String C_PTZ_FLAG = PREFIX + "c_ptz_flag";
    protected static final String C_MIC_FLAG = PREFIX + "c_mic_flag";
    protected static final String C_SPEAKER_FLAG = PREFIX + "c_speaker_flag";
    protected static final String C_SD_FLAG = PREFIX + "c_sd_flag";
    protected static final String C_TEMPERATURE_FLAG = PREFIX + "c_temperature_flag";
    protected static final String C_TIMEZONE_FLAG = PREFIX + "c_timezone_flag";
    protected static final String C_NIGHT_VISON_FLAG = PREFIX + "c_night_vison_flag";
    protected static final String ETHERNET_FLAG = PREFIX + "ethernet_flag";
    protected static final String C_SMART_CONNECT_FLAG = PREFIX + "c_smart_connect_flag";
    protected static final String C_MOTION_DETECTION_FLAG = PREFIX + "c_motion_detection_flag";
    protected static final String C_RECORD_DURATION_FLAG = PREFIX + "c_record_duration_flag";

    /**
     * Integer fields keep the raw numbers. Boolean fields hold the result of a flag == 1 test, so
     * any other raw value is lost once stored.
     */
    protected int c_device_type;
    protected int un_resolution_0_flag;
    protected int un_resolution_1_flag;
    protected int un_resolution_2_flag;
    protected boolean c_encrypted_ic_flag;
    protected boolean c_pir_flag;
    protected boolean c_ptz_flag;
    protected boolean c_mic_flag;
    protected boolean c_speaker_flag;
    protected boolean c_sd_flag;
    protected boolean c_temperature_flag;
    protected boolean c_timezone_flag;
    protected boolean c_night_vison_flag;
    protected boolean ethernet_flag;
    protected int c_smart_connect_flag;
    protected boolean c_motion_detection_flag;
    protected boolean c_record_duration_flag;

    /**
     * Maps the older response onto this layout. Fields it lacks get fixed values: timezone, Ethernet
     * and encryption off; SD, night vision, motion detection and record duration on; smart connect
     * 1; device type 0.
     */
    public DeviceAbilityInfoV2(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp info) {
        // With a null response every field stays false or 0, unlike the fixed values set below.
        if (info == null)
            return;

        c_device_type = 0;
        un_resolution_0_flag = info.resolution_flag;
        un_resolution_1_flag = info.resolution_sub_flag;
        // Slots 1 and 2 both take resolution_sub_flag, so after this constructor they always hold
        // the same value.
        un_resolution_2_flag = info.resolution_sub_flag;
        c_encrypted_ic_flag = false;
        c_pir_flag = (info.pir_flag == 1);
        c_ptz_flag = (info.ptz_flag == 1);
        c_mic_flag = (info.mic_flag == 1);
        c_speaker_flag = (info.speaker_flag == 1);
        c_sd_flag = true;
        c_temperature_flag = (info.temperature_flag == 1);
        c_timezone_flag = false;
        c_night_vison_flag = true;
        ethernet_flag = false;
        c_smart_connect_flag = 1;
        c_motion_detection_flag = true;
        c_record_duration_flag = true;
    }

    /**
     * Copies the newer response field for field. The five integers pass through unchanged, and
     * each flag is true only when its raw value is exactly 1. A null response leaves every field
     * false or 0.
     */
    public DeviceAbilityInfoV2(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2 info) {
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
        // Smart connect stays an integer, so values other than 0 and 1 survive here, unlike the
        // flags.
        c_smart_connect_flag = info.c_smart_connect_flag;
        c_motion_detection_flag = info.c_motion_detection_flag == 1;
        c_record_duration_flag = info.c_record_duration_flag == 1;
    }

    /**
     * Leaves every flag false and every integer 0, for callers that fill the fields through the
     * setters.
     */
    public DeviceAbilityInfoV2() {
    }

    /**
     * DeviceAbilityInfoV3's string constructor runs this first. Invalid JSON returns early with
     * every field false or 0.
     */
    public DeviceAbilityInfoV2(String json) {
        JSONObject jObject;

        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A missing integer key reads as 0 here, where DeviceAbilityInfo's reader uses 720. For
        // {"ability_c_pir_flag":"1","ability_un_resolution_0_flag":3} the result is c_pir_flag
        // true, un_resolution_0_flag 3, and every other field false or 0.
        c_device_type = getInt(jObject, C_DEVICE_TYPE);
        un_resolution_0_flag = getInt(jObject, UN_RESOLUTION_0_FLAG);
        un_resolution_1_flag = getInt(jObject, UN_RESOLUTION_1_FLAG);
        un_resolution_2_flag = getInt(jObject, UN_RESOLUTION_2_FLAG);
        c_encrypted_ic_flag = getValue(jObject, C_ENCRYPTED_IC_FLAG);
        c_pir_flag = getValue(jObject, C_PIR_FLAG);
        c_ptz_flag = getValue(jObject, C_PTZ_FLAG);
        c_mic_flag = getValue(jObject, C_MIC_FLAG);
        c_speaker_flag = getValue(jObject, C_SPEAKER_FLAG);
        c_sd_flag = getValue(jObject, C_SD_FLAG);
        c_temperature_flag = getValue(jObject, C_TEMPERATURE_FLAG);
        c_timezone_flag = getValue(jObject, C_TIMEZONE_FLAG);
        c_night_vison_flag = getValue(jObject, C_NIGHT_VISON_FLAG);
        ethernet_flag = getValue(jObject, ETHERNET_FLAG);
        c_smart_connect_flag = getInt(jObject, C_SMART_CONNECT_FLAG);
        c_motion_detection_flag = getValue(jObject, C_MOTION_DETECTION_FLAG);
        c_record_duration_flag = getValue(jObject, C_RECORD_DURATION_FLAG);
    }

    /**
     * Writes all seventeen keys even when a field holds its default, so the output always has the
     * full key set. A no-argument instance, for example, gives seventeen entries, each 0.
     */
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

        return jObject.toString();
    }

    /**
     * Stores a flag as the number 1 or 0 rather than a JSON boolean, in line with the 1-means-true
     * test of the response constructors.
     */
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
     * A missing key, a value getString cannot read, or any text other than exactly "1" gives
     * false, so "true" and "01" both read as off.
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

    /**
     * A missing or non-integer value reads as 0, the same value an unset field has after the other
     * constructors.
     */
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

    public int getC_device_type() {
        return c_device_type;
    }

    /**
     * Setters store values without checks, so any integer is accepted and getJsonString writes it
     * out unchanged.
     */
    public void setC_device_type(int c_device_type) {
        this.c_device_type = c_device_type;
    }

    public int getUn_resolution_0_flag() {
        return un_resolution_0_flag;
    }

    public void setUn_resolution_0_flag(int un_resolution_0_flag) {
        this.un_resolution_0_flag = un_resolution_0_flag;
    }

    public int getUn_resolution_1_flag() {
        return un_resolution_1_flag;
    }

    public void setUn_resolution_1_flag(int un_resolution_1_flag) {
        this.un_resolution_1_flag = un_resolution_1_flag;
    }

    public int getUn_resolution_2_flag() {
        return un_resolution_2_flag;
    }

    public void setUn_resolution_2_flag(int un_resolution_2_flag) {
        this.un_resolution_2_flag = un_resolution_2_flag;
    }

    public boolean isC_encrypted_ic_flag() {
        return c_encrypted_ic_flag;
    }

    public void setC_encrypted_ic_flag(boolean c_encrypted_ic_flag) {
        this.c_encrypted_ic_flag = c_encrypted_ic_flag;
    }

    public boolean isC_pir_flag() {
        return c_pir_flag;
    }

    public void setC_pir_flag(boolean c_pir_flag) {
        this.c_pir_flag = c_pir_flag;
    }

    public boolean isC_ptz_flag() {
        return c_ptz_flag;
    }

    public void setC_ptz_flag(boolean c_ptz_flag) {
        this.c_ptz_flag = c_ptz_flag;
    }

    public boolean isC_mic_flag() {
        return c_mic_flag;
    }

    public void setC_mic_flag(boolean c_mic_flag) {
        this.c_mic_flag = c_mic_flag;
    }

    public boolean isC_speaker_flag() {
        return c_speaker_flag;
    }

    public void setC_speaker_flag(boolean c_speaker_flag) {
        this.c_speaker_flag = c_speaker_flag;
    }

    public boolean isC_sd_flag() {
        return c_sd_flag;
    }

    public void setC_sd_flag(boolean c_sd_flag) {
        this.c_sd_flag = c_sd_flag;
    }

    public boolean isC_temperature_flag() {
        return c_temperature_flag;
    }

    public void setC_temperature_flag(boolean c_temperature_flag) {
        this.c_temperature_flag = c_temperature_flag;
    }

    public boolean isC_timezone_flag() {
        return c_timezone_flag;
    }

    public void setC_timezone_flag(boolean c_timezone_flag) {
        this.c_timezone_flag = c_timezone_flag;
    }

    public boolean isC_night_vison_flag() {
        return c_night_vison_flag;
    }

    public void setC_night_vison_flag(boolean c_night_vison_flag) {
        this.c_night_vison_flag = c_night_vison_flag;
    }

    public boolean isEthernet_flag() {
        return ethernet_flag;
    }

    public void setEthernet_flag(boolean ethernet_flag) {
        this.ethernet_flag = ethernet_flag;
    }

    /**
     * Returns the raw integer from the response, JSON or setter, not a boolean. The older-response
     * constructor sets it to 1.
     */
    public int isC_smart_connect_flag() {
        return c_smart_connect_flag;
    }

    public void setC_smart_connect_flag(int c_smart_connect_flag) {
        this.c_smart_connect_flag = c_smart_connect_flag;
    }

    public boolean isC_motion_detection_flag() {
        return c_motion_detection_flag;
    }

    public void setC_motion_detection_flag(boolean c_motion_detection_flag) {
        this.c_motion_detection_flag = c_motion_detection_flag;
    }

    public boolean isC_record_duration_flag() {
        return c_record_duration_flag;
    }

    public void setC_record_duration_flag(boolean c_record_duration_flag) {
        this.c_record_duration_flag = c_record_duration_flag;
    }

    /**
     * Because getJsonString is called through the object's own class, a DeviceAbilityInfoV3 prints
     * its extra keys here as well.
     */
    @Override
    public String toString() {
        return getJsonString();
    }
}
