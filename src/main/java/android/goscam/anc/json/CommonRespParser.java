/*
 * Wraps a generic server response: the String constructor passes the text to RespDataParser, whose
 * parse(String) reads the header fields and then calls parse(JSONObject) here to keep the whole
 * object for the typed accessors. The private int constructors build JSON text with genResp and
 * send it through that same path, so locally built responses are parsed like server ones.
 * Accessors read only the stored object.
 */
package android.goscam.anc.json;

import android.goscam.anc.AncApi;
import android.goscam.anc.bin.AncDevice;
import android.zaldefen.dbg.dbg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用响应结果，所有的接口返回时解析都依赖此类
 */
public class CommonRespParser extends RespDataParser {
	private CommonRespParser(int eventType, int dataType, int handle, int status, int userparam) {
		this(eventType, dataType, handle, status,userparam, null, null);
	}

	private CommonRespParser(int eventType, int dataType, int handle, int status,int userparam, String evtName, String desc) {
		this(genResp(eventType, dataType, handle, status, userparam, evtName, desc));
	}

	public CommonRespParser(String json) {
		super(json);
	}

	/**
	 * Has no initializer because the superclass constructor assigns it through parse(JSONObject)
	 * before this class's field initializers run, and an explicit "= null" would wipe that value
	 * afterwards.
	 */
	private JSONObject mJSONObject;

	@Override
	public void parse(JSONObject jsonObj) {
		mJSONObject = jsonObj;
	}

	@Override
	protected StringBuilder buildExtraJsonStr(StringBuilder jsonBuilder) {
		super.buildExtraJsonStr(jsonBuilder);

		return jsonBuilder;
	}

	public Object[] parseCreateAccountPrepare() {
		return new Object[] { (String) checkParseField(mJSONObject, "userid", TYPE_STR), (String) checkParseField(mJSONObject, "code", TYPE_STR) };
	}

	/** 解析出属于该用户的ipc列表 */
	public AncDevice[] parseDeviceList() {
		JSONArray ancDevArray = (JSONArray) checkParseField(mJSONObject, "iRouterList", TYPE_JARR);
		// Null rather than an empty array when "iRouterList" is missing, not an array or empty.
		if (ancDevArray == null || ancDevArray.length() == 0)
			return null;

		AncDevice[] ancDevs = new AncDevice[ancDevArray.length()];
		JSONObject ancDevJsonObject = null;
		for (int i = 0; i < ancDevs.length; i++) {
			try {
				ancDevJsonObject = ancDevArray.getJSONObject(i);
				String p2pIp = (String) checkParseField(ancDevJsonObject, "p2pIp", TYPE_STR);
				String devId = (String) checkParseField(ancDevJsonObject, "devId", TYPE_STR);
				String devName = (String) checkParseField(ancDevJsonObject, "devName", TYPE_STR);
				String devUsr = (String) checkParseField(ancDevJsonObject, "devUsr", TYPE_STR);
				String devPasswd = (String) checkParseField(ancDevJsonObject, "devPasswd", TYPE_STR);
				Integer service = (Integer) checkParseField(ancDevJsonObject, "service", TYPE_INT);
				Integer enable = (Integer) checkParseField(ancDevJsonObject, "enable", TYPE_INT);
				Integer rights = (Integer) checkParseField(ancDevJsonObject, "rights", TYPE_INT);
				// An entry missing any of the three integer fields leaves its slot null; e.g.
				// three entries where the second lacks "rights" yield [device, null, device], so
				// callers must skip nulls.
				if (service == null || enable == null || rights == null)
					continue;
				ancDevs[i] = new AncDevice(p2pIp, devId, devName, devUsr, devPasswd, service, enable, rights);
			} catch (JSONException e) {
				dbg.e(e);
				e.printStackTrace();
			}
		}
		return ancDevs;
	}

	/**
	 * 生成响应结果的 json 字符串
	 */
	private static final String genResp(int eventType, int dataType, int handle, int status, int execMethodCode, String evtname, String desc) {
		JSONObject respJObj = new JSONObject();
		try {

			respJObj.put("eventType", eventType);
			respJObj.put("dataType", dataType);
			respJObj.put("handle", handle);
			respJObj.put("status", status);
			respJObj.put("userparam", execMethodCode);
			// org.json removes the key when put is given null, so a null evtname or desc is absent
			// from the output.
			respJObj.put("evtname", evtname);
			respJObj.put("desc", desc);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return respJObj.toString();

	}

	/** 生成忘记密码时验证码错误的响应结果 */
	public final static CommonRespParser genForgetPassVerifiErrResp() {
		// Header values: eventType 9999008, dataType and handle -271, status 0, userparam the
		// ForgetPasswd code, with no evtname or desc.
		return new CommonRespParser(9999008, -271, -271, 0,
				AncApi.EAncApi.ForgetPasswd.CODE);
	}
}
