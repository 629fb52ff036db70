/*
 * Client for an account server and a device manager server. Each public call checks its arguments,
 * builds a JSON command tagged with a CMD_ENUM cmdType, sends it from a new background thread
 * through the native UlifeSocket, and passes the parsed reply to a RequestCallBack on the main
 * thread. Account commands go to DevAndUserManager.getIpaddrsss/getPort. Device commands go to the
 * device manager address that a successful login stores in DevAndUserManager, so login must
 * succeed before any device call. Device IDs carry the devSuf prefix on the wire and are given to
 * callers without it.
 */
package com.zaldefen.ulifeplus.ulifeplusmanage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obravia.ulifesocket.jni.UlifeSocket;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusUserInfo;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BaseResp;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BindDevResp;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.GetDevListResp;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.LoginResp;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.UnBindDevResp;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.UpdateDevResp;
import com.tutk.IOTC.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton with no per-request state of its own: every request keeps its JSON and
 * callback in its own thread closures, and shared user and server data lives in DevAndUserManager.
 */
public class UlifeplusApi implements Api {

    /**
     * volatile so the double-checked locking in getInstance never lets another thread see a
     * reference to a half-built instance.
     */
    private static volatile UlifeplusApi sUlifeplusApi;
    /**
     * Bound to the main looper when the instance is built, so every callback posted through it
     * runs on the main thread, whichever thread made the request.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Socket mSocket;
    private static final int TIME_OUT_TIME = 5000;

    private UlifeplusApi() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second one, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static UlifeplusApi getInstance() {
        if (sUlifeplusApi == null) {
            synchronized (UlifeplusApi.class) {
                if (sUlifeplusApi == null) {
                    sUlifeplusApi = new UlifeplusApi();
                }
            }
        }
        return sUlifeplusApi;
    }

    /**
     * Fetches the logged-in user's devices from the device manager, removes the devSuf prefix from
     * each ID, stores the list in DevAndUserManager, then reports the reply. It needs a prior
     * successful login, because both the user ID and the manager address come from it.
     */
    @Override
    public void getDevlist(final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }
        // No user info or an empty user ID ends the call quietly: neither onSuccess nor onFailed
        // is ever called, so a caller waiting on the callback gets nothing back.
        final DevAndUserManager instance = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = instance.getUserInfo();//获取用户信息
        if (userInfo == null) {
            return;
        }

        String userId = userInfo.getUserId();//获取用户ID
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // JSONObject.put can throw the checked JSONException here; it is not caught and leaves
        // through the method's throws clause before any thread starts.
        final JSONObject jsonObject = new JSONObject();//构建JSON对象
        jsonObject.put("cmdType", CMD_ENUM.GET_DEV_LIST_REQ.getValue());
        jsonObject.put("userId", userId);

        // connectService blocks until the server replies, so it runs on a throwaway thread; a new
        // thread is started for each call, with no queue or pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resp = connectService(instance.getDevManagerIp(), instance.getDevManagerPort(), jsonObject.toString());
                // Parsing, storing and the callback all happen inside this posted block, so the
                // device list in DevAndUserManager is only written on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null reply from the socket layer is the only case reported
                        // as a connection failure; any non-empty text goes on to parsing.
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                            return;
                        }
                        GetDevListResp resp1 = JSON.parseObject(resp, GetDevListResp.class);
                        List<UlifeplusDevice> devs = resp1 != null ? resp1.getDevs() : null;
                        // Device IDs are stored on the server with this prefix. For example, with
                        // devSuf "AB" and a server ID "AB123", the caller sees "123". An ID that
                        // does not start with the prefix is left as it is.
                        String devSuf = instance.getDevSuf();
                        if (devs != null && devs.size() > 0) {
                            for (UlifeplusDevice device : devs) {
                                String devId = device.getDevId();
                                if (devSuf != null && devId.startsWith(devSuf)) {
                                    devId = devId.substring(devSuf.length());
                                }
                                device.setDevId(devId);
                            }
                        }
                        // The list is stored whenever the reply parses, even if it holds no
                        // devices, so an empty or null list replaces any earlier one.
                        if (resp1 != null) {
                            instance.setUlifeplusDevices(devs);
                            callBack.onSuccess(resp1);
                        } else {
                            callBack.onFailed("get devices failed");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Binds a device to the current user. The caller's short ID gets the devSuf prefix, and a
     * device description object is sent with the request. Empty devId fails at once, on the
     * calling thread rather than the main thread.
     */
    @Override
    public void addDev(String devId, boolean shared, String devName, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(devId)) {
            callBack.onFailed("param is null");
            return;
        }

        final DevAndUserManager instance = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = instance.getUserInfo();//获取用户信息
        // Same quiet return as in getDevlist when no user is logged in: the callback is not
        // invoked.
        if (userInfo == null) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType",CMD_ENUM.BIND_DEV_REQ.getValue());
        jsonObject.put("userId", userInfo.getUserId());
        // Reverses the stripping done in getDevlist: "123" with devSuf "AB" is sent as "AB123". A
        // null devSuf sends the ID unchanged.
        String devSuf = instance.getDevSuf();
        devId = devSuf != null ? devSuf + devId : devId;
        jsonObject.put("devId", devId);
        // The flag is inverted on the wire: shared true sends userRight 0 and shared false sends
        // 1. The device object built next carries the same value.
        jsonObject.put("userRight", shared ? 0 : 1);
        UlifeplusDevice device = new UlifeplusDevice(devId, "admin", "<device-password>",
                devName, shared ? 0 : 1);
        // The device is turned into a JSON string by fastjson and parsed back into an org.json
        // object, so it nests as a JSON object under devInfo rather than as a quoted string.
        jsonObject.put("devInfo", new JSONObject(JSON.toJSONString(device)));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resp = connectService(instance.getDevManagerIp(), instance.getDevManagerPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            BindDevResp resp1 = JSON.parseObject(resp, BindDevResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("bind device failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds a device from the current user. It uses the same prefixing as addDev, so callers
     * pass the short ID that getDevlist returned.
     */
    @Override
    public void deleteDev(String devId, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(devId)) {
            callBack.onFailed("param is null");
            return;
        }

        final DevAndUserManager instance = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = instance.getUserInfo();//获取用户信息
        if (userInfo == null) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType",CMD_ENUM.UN_BIND_DEV_REQ.getValue());
        jsonObject.put("userId", userInfo.getUserId());
        // Goes back to DevAndUserManager.getInstance() instead of using instance; both refer to
        // the same singleton.
        String devSuf = DevAndUserManager.getInstance().getDevSuf();
        devId = devSuf != null ? devSuf + devId : devId;
        jsonObject.put("devId", devId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resp = connectService(instance.getDevManagerIp(), instance.getDevManagerPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            UnBindDevResp resp1 = JSON.parseObject(resp, UnBindDevResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("unbind device failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Renames a device through the device manager. devName must be non-empty as well as devId,
     * otherwise onFailed runs at once on the calling thread.
     */
    @Override
    public void updateDev(String devId, final String devName, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(devName)) {
            callBack.onFailed("param is null");
            return;
        }

        final DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = devAndUserManager.getUserInfo();//获取用户信息
        if (userInfo == null) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UPDATE_DEV_REQ.getValue());
        jsonObject.put("userId", userInfo.getUserId());
        String devSuf = devAndUserManager.getDevSuf();
        devId = devSuf != null ? devSuf + devId : devId;
        jsonObject.put("devId", devId);
        // The description sent here always carries a userRight of 0, whatever the device was bound
        // with.
        UlifeplusDevice device = new UlifeplusDevice(devId, "admin", "<device-password-update>",
                devName, 0);
        jsonObject.put("devInfo", new JSONObject(JSON.toJSONString(device)));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resp = connectService(devAndUserManager.getDevManagerIp(), devAndUserManager.getDevManagerPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            UpdateDevResp resp1 = JSON.parseObject(resp, UpdateDevResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("update device failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Logs in to the account server. Only when the reply's resultCode is 0 does it save the user
     * and the device manager address, and every device method depends on that step.
     */
    @Override
    public void login(final String userName, final String pwd, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            callBack.onFailed("param is null");
            return;
        }

        // Unlike the other methods, this catches JSONException from put, so a failed put still
        // sends whatever fields were added.
        final JSONObject js = new JSONObject();
        try {
            js.put("cmdType", CMD_ENUM.LOGIN_REQ.getValue());
            js.put("userName", userName);
            js.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final DevAndUserManager instance = DevAndUserManager.getInstance();
                // Login always goes to the account server address, because the device manager
                // address is not known until this reply arrives.
                final String resp = connectService(instance.getIpaddrsss(),
                        instance.getPort(), js.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            LoginResp resp1 = JSON.parseObject(resp, LoginResp.class);
                            if (resp1 != null) {
                                // A parsed reply with a non-zero resultCode still goes to
                                // onSuccess, with nothing stored, so callers must check the result
                                // code themselves.
                                if (resp1.getResultCode() == 0) {
                                    LoginResp.MDSBean mds = resp1.getMDS();
                                    String userId = resp1.getUserId();
                                    // The plain password is kept in the stored user info together
                                    // with the name and the server-assigned user ID.
                                    UlifeplusUserInfo info = new UlifeplusUserInfo(userName, userId, pwd);
                                    instance.setUserInfo(info);
                                    instance.setDevManagerUrl(mds.getIP() + ":" + mds.getPort());
                                    instance.setDevManagerIp(mds.getIP());
                                    // Integer.valueOf throws NumberFormatException if the port
                                    // text is not a decimal number, and that would happen on the
                                    // main thread.
                                    instance.setDevManagerPort(Integer.valueOf(mds.getPort()) + 1);
                                }
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("login failed");
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Changes a password by sending the old and new passwords to the account server; all three
     * strings must be non-empty. No login state is needed.
     */
    @Override
    public void updatePwdByOldPwd(final String userName, final String newPwd, final String oldPwd, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(oldPwd)) {
            callBack.onFailed("param is null");
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UPDATE_PWD_BY_OLD_PWD_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("newPwd", newPwd);
        jsonObject.put("oldPwd", oldPwd);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final DevAndUserManager instance = DevAndUserManager.getInstance();
                // Account address is read on the worker thread at send time, so a change made in
                // DevAndUserManager after the call is made but before the thread runs is picked
                // up.
                final String resp = connectService(instance.getIpaddrsss(), instance.getPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            BaseResp resp1 = JSON.parseObject(resp, BaseResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("update pwd by pwd failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the account server to send a check code for password recovery. productKey and
     * expireTime go unchecked into the request as given.
     */
    @Override
    public void getForgetPwdCheckCode(final String userName, final int productKey, final int expireTime, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(userName)) {
            callBack.onFailed("param is null");
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.GET_CHECK_CODE_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("productKey", productKey);
        jsonObject.put("expireTime", expireTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final DevAndUserManager instance = DevAndUserManager.getInstance();
                final String resp = connectService(instance.getIpaddrsss(), instance.getPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            BaseResp resp1 = JSON.parseObject(resp, BaseResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("send check code failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets a new password using a check code obtained through getForgetPwdCheckCode, so that call
     * is expected to come first.
     */
    @Override
    public void updatePwdByCheckCode(final String userName, final String newPwd, final String checkCode, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(checkCode)) {
            callBack.onFailed("param is null");
            return;
        }

        final DevAndUserManager instance = DevAndUserManager.getInstance();
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UPDATE_PWD_BY_CHECK_CODE_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("newPwd", newPwd);
        jsonObject.put("checkCode", checkCode);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resp = connectService(instance.getIpaddrsss(), instance.getPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            BaseResp resp1 = JSON.parseObject(resp, BaseResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("update pwd by check code failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Creates an account on the account server. customKey is not checked for emptiness and is sent
     * even if null, while userName, pwd and email must be non-empty.
     */
    @Override
    public void register(final String userName, final String pwd, final String email, final String customKey, final int expireTime, final RequestCallBack callBack) throws Exception {
        if (callBack == null) {
            throw new Exception("callback is null");
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(email)) {
            callBack.onFailed("param is null");
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType",CMD_ENUM.REGISTER_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("pwd", pwd);
        jsonObject.put("email", email);
        jsonObject.put("expireTime", expireTime);
        jsonObject.put("customKey", customKey);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final DevAndUserManager instance = DevAndUserManager.getInstance();
                final String resp = connectService(instance.getIpaddrsss(), instance.getPort(), jsonObject.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(resp)) {
                            callBack.onFailed("Connect Failed");
                        } else {
                            BaseResp resp1 = JSON.parseObject(resp, BaseResp.class);
                            if (resp1 != null) {
                                callBack.onSuccess(resp1);
                            } else {
                                callBack.onFailed("register failed");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private String connectService1(String host, int port, byte[] data) {
        String dataStr = null;
        try {
            // No path is added, so the request targets the server root; a host with a scheme or
            // path already in it gives a wrong URL.
            URL url = new URL("http://" + host + ":" + port); //@1:生成访问的URL
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(); //@2:得到HttpURLConnection
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(data);
            // getResponseCode is what actually sends the request and waits, so the body written
            // above is sent by this point.
            int responseResult = connection.getResponseCode(); //@3:通过http方式得到http的请求的结果码，请求成功返回200
            if (responseResult == HttpURLConnection.HTTP_OK) { //@4:通过http方式访问成功,返回值为200
                InputStream is = connection.getInputStream();
                byte[] bytes = getBytesByInputStream(is);
                dataStr = new String(bytes, "utf-8");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * 发送请求
     */
    private String connectService(String ip, int port, String body) {
        // Sends the JSON text over the native UlifeSocket and returns its reply text, passed
        // through unchanged; every public method treats a null or empty result as "Connect
        // Failed".
        String resp = null;
        // A one-element array passed to the native call; its contents are not read afterwards.
        int[] bufferSize = new int[1];
        resp = UlifeSocket.getInstance().connectServer(ip, String.valueOf(port), 15, body,
                bufferSize);
        return resp;
    }

    /**
     * 从输入流读取数据，并转为字节数组
     */
    private byte[] getBytesByInputStream(InputStream is) {
        // Stays null if reading fails, so callers get null instead of a partial array.
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        byte[] buffer = new byte[1024 * 8];
        int length = 0;
        try {
            // Copies up to 8 KB per read until read returns -1 at end of stream. Because the
            // buffer is never empty, read returns 0 only in edge cases, which also stop the loop.
            while ((length = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            // bos is flushed first because BufferedOutputStream keeps up to 8 KB of its own;
            // without the flush, the tail of the data would be missing from baos.
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even after a read error. Closing bis also closes the stream
            // passed in, so the caller must not use it afterwards.
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Builds a fixed 20-byte header around a payload length: bytes 0–3 are the ASCII tag, 4–7 a
     * zero int, 8–11 the length, 12–13 the short 1, bytes 14 and 15 are each 1, and 16–19 another
     * zero int.
     */
    private byte[] getHeader(int length) {
        byte[] data = new byte[20];
        // Takes exactly four bytes from the tag; getBytes uses the platform charset, which gives
        // one byte per character for this ASCII text.
        System.arraycopy("gsmp".getBytes(), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Big(0), 0, data, 4, 4);
        // The only field that changes between calls; for a 100-byte body, the result of
        // Packet.intToByteArray_Big(100) goes into bytes 8 to 11.
        System.arraycopy(Packet.intToByteArray_Big(length), 0, data, 8, 4);
        System.arraycopy(Packet.shortToByteArray_Big((short) 1), 0, data, 12, 2);
        // Bytes 14 and 15 are set directly, which fills the gap between the short at 12–13 and the
        // final int at 16–19.
        data[14] = (byte) 1;
        data[15] = (byte) 1;
        System.arraycopy(Packet.intToByteArray_Big(0), 0, data, 16, 4);
        return data;
    }
}
