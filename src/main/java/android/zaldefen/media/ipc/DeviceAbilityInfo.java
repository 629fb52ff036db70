/*
 * Holds a device's basic abilities as five on/off flags and two resolution numbers, filled from a
 * device ability response or from a JSON string. getJsonString writes the same keys the JSON
 * constructor reads, with flags stored as 1 or 0, so an instance can be saved as text and rebuilt
 * later.
 */
package android.zaldefen.media.ipc;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAbilityInfo {

	private final String PREFIX = "ability_";
	public final String PRI = PREFIX + "pri";
	public final String PTZ = PREFIX + "ptz";
	public final String MIC = PREFIX + "mic";
	public final String SPEAKER = PREFIX + "speaker";
	public final String TEMPERATURE = PREFIX + "temperature";
	public final String RESOLUTION = PREFIX + "resolution";
	public final String RESOLUTION_SD = PREFIX + "resolution_sd";

	private boolean pir;
	private boolean ptz;
	private boolean mic;
	private boolean speaker;
	private boolean temperature;
	private int resolution;
	private int resolution_sd;

	/**
	 * A null response leaves every flag false and both resolutions 0. Only a raw flag of exactly 1
	 * counts as true, so 0, 2 or any other value gives false, while the resolution values are
	 * copied unchanged.
	 */
	public DeviceAbilityInfo(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp info) {
		if (info == null)
			return;

		pir = info.pir_flag == 1 ? true : false;
		ptz = info.ptz_flag == 1 ? true : false;
		mic = info.mic_flag == 1 ? true : false;
		speaker = info.speaker_flag == 1 ? true : false;
		temperature = info.temperature_flag == 1 ? true : false;
		resolution = info.resolution_flag;
		resolution_sd = info.resolution_sub_flag;
	}

	public DeviceAbilityInfo(String json) {
	    JSONObject jObject;

        // Text that is not a JSON object ends the constructor here, so every field keeps its
        // default and the resolutions are 0, not the 720 that getInt gives for missing keys.
        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

	    // For {"ability_pri":"1","ability_resolution":1080} this yields pir true, the other flags
	    // false, resolution 1080 and resolution_sd 720.
	    pir = getValue(jObject, PRI);
        ptz = getValue(jObject, PTZ);
        mic = getValue(jObject, MIC);
        speaker = getValue(jObject, SPEAKER);
        temperature = getValue(jObject, TEMPERATURE);
        resolution = getInt(jObject, RESOLUTION);
        resolution_sd = getInt(jObject, RESOLUTION_SD);
    }

    public String getJsonString() {
        JSONObject jObject = new JSONObject();
        put(jObject, PRI, pir);
        put(jObject, PTZ, ptz);
        put(jObject, MIC, mic);
        put(jObject, SPEAKER, speaker);
        put(jObject, TEMPERATURE, temperature);
        put(jObject, RESOLUTION, resolution);
        put(jObject, RESOLUTION_SD, resolution_sd);

        return jObject.toString();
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
     * A missing key, a read failure, or any text other than exactly "1", such as "true" or "01",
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
            return 720;

        try {
            return jObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return 720;
        }
    }

	public boolean hasPir() {
		return pir;
	}

	public boolean hasPtz() {
		return ptz;
	}

	public boolean hasMic() {
		return mic;
	}

	public boolean hasSpeaker() {
		return speaker;
	}

	public boolean hasTemperature() {
		return temperature;
	}

	public int getResolution() {
		return resolution;
	}

	public int getResolutionSD() {
		return resolution_sd;
	}
}
