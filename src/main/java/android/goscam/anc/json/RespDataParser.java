/*
 * Base for response parsers: the constructor runs parse(String), which skips empty input, strips a
 * leading byte-order mark, URL-decodes the text, builds a JSONObject, copies eventType, dataType,
 * handle, status and userparam into fields, then hands the object to the subclass's
 * parse(JSONObject). checkParseField is the shared typed reader that subclasses also use, turning
 * an absent or mistyped field into null. toJsonString writes the header fields back out and lets
 * subclasses append more through buildExtraJsonStr.
 */
package android.goscam.anc.json;

import android.zaldefen.dbg.dbg;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * anc http 请求的返回结果的父类，所有的json数据的解析都集中于此
 */
public abstract class RespDataParser implements IJsonParser {

	protected static final String ERR_NO_SUCH_FIELD = "json obj doesn't hava field called %s";
	protected static final String ERR_PARSE_ERROR = "parse failed %s to type %d";
	protected static final String ERR_INVALID_JOBJ = "json string can't be parsed to json object...";
	protected static final String ERR_PARSE_FAILED = "parse failed %s";

	public int getEventType() {
		return mEventType;
	}

	/**
	 * Setters return this so calls can be chained.
	 */
	public RespDataParser setEventType(int eventType) {
		mEventType = eventType;
		return this;
	}

	public int getDataType() {
		return mDataType;
	}

	public RespDataParser setDataType(int dataType) {
		mDataType = dataType;
		return this;
	}

	public int getHandle() {
		return mHandle;
	}

	public RespDataParser setHandle(int handle) {
		mHandle = handle;
		return this;
	}

	public int getStatus() {
		return mStatus;
	}

	public RespDataParser setStatus(int status) {
		mStatus = status;
		return this;
	}

	protected int mEventType;
	protected int mDataType;
	protected int mHandle;
	protected int mStatus;
	private int mUserParam;

	/**
	 * parse runs here, before any subclass field initializers execute.
	 */
	public RespDataParser(String json) {
		parse(json);
	}

	@Override
	public void parse(String json) {
		// Empty or null input returns without calling parse(JSONObject), so the subclass gets no
		// object and the header fields keep their current values.
		if (TextUtils.isEmpty(json)) {
			dbg.e("json string from http server is empty!!!");
			return;
		}
		if (json.startsWith("\uFEFF")) {
			dbg.e("json string from http server contains BOM(json file edited in Windows OS?)!!!");
			json = json.substring(1);
		}
		try {
			// Percent escapes in the whole text are decoded before JSON parsing, e.g. "%7B%7D"
			// becomes "{}".
			json = URLDecoder.decode(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			dbg.e("UnsupportedEncodingException", e);
			e.printStackTrace();
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			dbg.e("json string cannot be parsed to json object!!!", e);
			e.printStackTrace();
			dbg.e("json string can't be parsed to json object...");
			// On unparseable text the subclass still receives an empty object, so its accessors
			// find no fields instead of a null object.
			parse(new JSONObject());
			return;
		} catch (Throwable e) {
			dbg.e("json string can't be parsed to json object...");
			parse(new JSONObject());
			return;
		}

		// checkParseField returns null for a missing or mistyped field; such a field keeps its
		// current value.
		mEventType = parseIntField(jsonObj, "eventType", mEventType);
		mDataType = parseIntField(jsonObj, "dataType", mDataType);
		mHandle = parseIntField(jsonObj, "handle", mHandle);
		mStatus = parseIntField(jsonObj, "status", mStatus);
		mUserParam = parseIntField(jsonObj, "userparam", mUserParam);

		parse(jsonObj);
	}

	/**
	 * Selector codes for checkParseField; only their distinctness matters.
	 */
	protected static final byte TYPE_BOOL = 0;
	protected static final byte TYPE_DOUBLE = 1;
	protected static final byte TYPE_INT = 2;
	protected static final byte TYPE_JARR = 3;
	protected static final byte TYPE_JOBJ = 4;
	protected static final byte TYPE_LONG = 5;
	protected static final byte TYPE_STR = 6;

	/**
	 * Returns the field boxed as the requested type, or null when the key is absent or conversion
	 * fails; e.g. {"status":"abc"} read as TYPE_INT throws inside getInt and yields null, while
	 * {"status":"5"} yields 5 because org.json coerces numeric strings.
	 */
	protected Object checkParseField(JSONObject jsonObj, String field, byte type) {
		try {
			if (jsonObj.has(field)) {
				switch (type) {
				case TYPE_BOOL:
					return jsonObj.getBoolean(field);

				case TYPE_DOUBLE:
					return jsonObj.getDouble(field);

				case TYPE_INT:
					return jsonObj.getInt(field);

				case TYPE_JARR:
					return jsonObj.getJSONArray(field);

				case TYPE_JOBJ:
					return jsonObj.getJSONObject(field);

				case TYPE_LONG:
					return jsonObj.getLong(field);

				case TYPE_STR:
					return jsonObj.getString(field);

				// An unknown type code returns the stored value as it is.
				default:
					dbg.e("unfound str for: " + field);
					return jsonObj.get(field);
				}
			} else {
				dbg.e(String.format(ERR_NO_SUCH_FIELD, field));
				return null;
			}
		} catch (JSONException e) {
			dbg.e(String.format(ERR_PARSE_ERROR, field, type));
			e.printStackTrace();
			return null;

		} catch (Exception e) {
			dbg.e(String.format(ERR_PARSE_ERROR, field, type));
			e.printStackTrace();
			return null;
		}
	}

	private int parseIntField(JSONObject jsonObj, String field, int fallback) {
		Object value = checkParseField(jsonObj, field, TYPE_INT);
		// E.g. with fallback 0, a missing "handle" gives 0 and {"handle":12} gives 12.
		return value == null ? fallback : (Integer) value;
	}

	public String toJsonString() {
		StringBuilder jsonBuilder = new StringBuilder();
		jsonBuilder.append("{");
		{
			// Each header value is written as a quoted string, e.g. "status":"0", not as a JSON
			// number.
			jsonBuilder.append("\"eventType\"").append(":\"").append(mEventType).append("\",");
			jsonBuilder.append("\"dataType\"").append(":\"").append(mDataType).append("\",");
			jsonBuilder.append("\"handle\"").append(":\"").append(mHandle).append("\",");
			jsonBuilder.append("\"status\"").append(":\"").append(mStatus).append("\",");
			jsonBuilder.append("\"userparam\"").append(":\"").append(mUserParam).append("\",");

			// Overrides must append entries each ending in a comma; the one trailing comma is then
			// dropped so the object stays well-formed, e.g. ..."userparam":"7"}.
			buildExtraJsonStr(jsonBuilder);
			if (jsonBuilder.charAt(jsonBuilder.length() - 1) == ',') {
				jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
			}
		}
		jsonBuilder.append("}");
		return jsonBuilder.toString();
	}

	@Override
	public String toString() {
		final String prefix = "resp-json: ";

		return prefix + toJsonString();
	}

	protected StringBuilder buildExtraJsonStr(StringBuilder jsonBuilder) {
		return jsonBuilder;
	}

	public int getUserParam() {
		return mUserParam;
	}

	public RespDataParser setUserParam(int userParam) {
		mUserParam = userParam;
		return this;
	}

}
