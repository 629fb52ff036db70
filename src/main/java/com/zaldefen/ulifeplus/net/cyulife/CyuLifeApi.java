/*
 * Wraps the camera endpoints of a remote service as static asynchronous calls. init stores a host
 * prefix and a session key in static fields, and each request method has to run after it, because
 * every URL and body is built from those fields. Each method builds a JSON body that carries the
 * session key as secretKey plus its own fields, posts it with HttpUtils.doPostAsync, and parses
 * the reply content with fastjson. A ret of 0 goes to the callback's onSuccess with the parsed
 * object, and any other ret goes to onFail with the response message. When parsing yields null, a
 * response with ret 10005 and msg "request failed" is used, so the failure reaches onFail.
 */
package com.zaldefen.ulifeplus.net.cyulife;

import com.alibaba.fastjson.JSON;
import com.zaldefen.ulifeplus.net.HttpRet;
import com.zaldefen.ulifeplus.net.HttpUtils;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeBaseResponse;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeGetCameraListResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cyulife api
 */

public class CyuLifeApi {

    /**
     * Prefix for every request URL. It is joined directly to "svc_camera.php", so any path
     * separator must already be part of the stored value.
     */
    public static String mHost;
    /**
     * Sent as secretKey in every request body. authCamera also puts it in the query string.
     */
    public static String mSessionId;

    /**
     * Overwrites both shared values. Each request reads them when it builds its URL and body, so
     * requests already sent keep the old pair and later ones use the new pair.
     */
    public static void init(String host, String sessionId) {
        mHost = host;
        mSessionId = sessionId;
    }

    /**
     * 添加摄像头
     *
     * @param id       摄像头唯一标识
     * @param name     摄像头名称
     * @param callback 回调函数
     */
    public static void addCamera(String id, String name, final GosgamCallBack<CyuLifeBaseResponse> callback) {

        // The URL is built at call time from the current mHost.
        final String url = mHost + "svc_camera.php?&eventID=add.camera";

        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed. The request is still sent with whichever fields were
        // added.
        try {
            jsonObject.put("secretKey", mSessionId);
            jsonObject.put("id", id);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts asynchronously and returns before onResult runs, so the outcome arrives only
        // through the callback.
        HttpUtils.doPostAsync(url, jsonObject.toString(), new NetCallback() {
            @Override
            public void onResult(HttpRet result) {
                CyuLifeBaseResponse response = JSON.parseObject(result.content, CyuLifeBaseResponse.class);
                // Replaces a null parse with a ret 10005 response, so the ret check below never
                // sees null.
                response = getResponseIfNull(response);
                // A null callback is accepted here: the request still runs and its outcome is
                // dropped.
                if (callback == null) {
                    return;
                }
                int ret = response.getRet();
                // ret 0 means success. Any other value, including the local 10005, goes to onFail,
                // which receives only the message text.
                if (ret == 0)
                    callback.onSuccess(response);
                else
                    callback.onFail(response.getMsg());
            }
        });

    }

    /**
     * 查询已添加的摄像头列表
     *
     * @param callBack 回调函数
     */
    public static void queryCameraList(final GosgamCallBack<CyuLifeGetCameraListResponse> callBack) {

        String url = mHost + "svc_camera.php?eventID=query.camera";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secretKey", mSessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.doPostAsync(url, jsonObject.toString(), new NetCallback() {
            @Override
            public void onResult(HttpRet result) {
                CyuLifeGetCameraListResponse response = JSON.parseObject(result.content, CyuLifeGetCameraListResponse.class);
                // Same fallback as getResponseIfNull, written out inline for the list response
                // type.
                if (response == null) {
                    response = new CyuLifeGetCameraListResponse();
                    response.setRet(10005);
                    response.setMsg("request failed");
                }
                if (response.getRet() == 0)
                    callBack.onSuccess(response);
                else
                    callBack.onFail(response.getMsg());
            }
        });
    }

    /**
     * 摄像头鉴权
     *
     * @param cameraId 摄像头唯一标识
     * @param callBack 回调函数
     */
    public static void authCamera(String cameraId, final GosgamCallBack<CyuLifeBaseResponse> callBack) {

        // Unlike the other calls, the session key and camera id travel both in the query string
        // and in the JSON body.
        final String url = mHost + "svc_camera.php?eventID=auth.camera&secretKey=" + mSessionId + "&id=" + cameraId;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secretKey", mSessionId);
            jsonObject.put("id", cameraId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.doPostAsync(url, jsonObject.toString(), new NetCallback() {
            @Override
            public void onResult(HttpRet result) {
                CyuLifeBaseResponse response = JSON.parseObject(result.content, CyuLifeBaseResponse.class);
                response = getResponseIfNull(response);
                if (response.getRet() == 0)
                    callBack.onSuccess(response);
                else
                    callBack.onFail(response.getMsg());
            }
        });
    }

    /**
     * 删除摄像头
     *
     * @param cameraId 摄像头唯一标识
     * @param callBack 回调函数
     */
    public static void delCamera(String cameraId, final GosgamCallBack<CyuLifeBaseResponse> callBack) {

        // Same body shape as authCamera, posted to the del.camera event.
        final String url = mHost + "svc_camera.php?&eventID=del.camera";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secretKey", mSessionId);
            jsonObject.put("id", cameraId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.doPostAsync(url, jsonObject.toString(), new NetCallback() {
            @Override
            public void onResult(HttpRet result) {
                CyuLifeBaseResponse response = JSON.parseObject(result.content, CyuLifeBaseResponse.class);
                response = getResponseIfNull(response);
                if (response.getRet() == 0)
                    callBack.onSuccess(response);
                else
                    callBack.onFail(response.getMsg());
            }
        });
    }

    /**
     * 修改摄像头名称
     *
     * @param id       摄像头唯一标识
     * @param name     摄像头名称
     * @param callBack 回调函数
     */
    public static void modCamera(String id, String name, final GosgamCallBack<CyuLifeBaseResponse> callBack) {

        // Renaming uses the edit.camera event with the same id and name fields that addCamera
        // sends.
        final String url = mHost + "svc_camera.php?&eventID=edit.camera";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secretKey", mSessionId);
            jsonObject.put("id", id);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.doPostAsync(url, jsonObject.toString(), new NetCallback() {
            @Override
            public void onResult(HttpRet result) {
                CyuLifeBaseResponse response = JSON.parseObject(result.content, CyuLifeBaseResponse.class);
                response = getResponseIfNull(response);
                if (response.getRet() == 0)
                    callBack.onSuccess(response);
                else
                    callBack.onFail(response.getMsg());
            }
        });
    }

    /**
     * Returns a non-null response unchanged. For null it returns a new response with ret 10005 and
     * msg "request failed", so the caller's ret check sends "request failed" to onFail.
     */
    private static CyuLifeBaseResponse getResponseIfNull(CyuLifeBaseResponse response) {
        if (response == null) {
            response = new CyuLifeBaseResponse();
            response.setRet(10005);
            response.setMsg("request failed");
        }
        return response;
    }
}
