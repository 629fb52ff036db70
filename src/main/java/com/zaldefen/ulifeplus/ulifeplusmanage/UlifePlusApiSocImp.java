/*
 * Sends the account and device commands of Api as JSON over a raw socket. Each public method
 * checks its arguments, builds a JSONObject whose cmdType comes from CMD_ENUM, and passes the
 * bytes to connectService with an endpoint from the DevAndUserManager singleton: device commands
 * use its stored device-manager ip and port, account commands use getIpaddrsss and getPort.
 * connectService runs on a new thread, writes a minimal HTTP-style header and the body, reads the
 * reply through readStream, which stops at the Content-Length boundary, and posts the body to
 * onSuccess on the main looper.
 */
package com.zaldefen.ulifeplus.ulifeplusmanage;

import android.zaldefen.dbg.dbg;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusUserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UlifePlusApiSocImp implements Api {
    /**
     * Created with the looper of the thread that first calls getInstance, so that thread needs
     * one; connectService1 replaces it with a main-looper handler.
     */
    private Handler mHandler = new Handler();
    private Looper mLooper;
    private Socket mSocket;
    /**
     * Connect timeout in milliseconds; only the socket connect call uses it.
     */
    private static final int TIME_OUT_TIME = 5000;
    private static UlifePlusApiSocImp sUlifePlusApiSocImp = null;

    private UlifePlusApiSocImp() {

    }

    public static UlifePlusApiSocImp getInstance() {
        if (sUlifePlusApiSocImp == null) {
            synchronized (UlifePlusApiSocImp.class) {
                if (sUlifePlusApiSocImp == null) {
                    sUlifePlusApiSocImp = new UlifePlusApiSocImp();
                }
            }
        }
        return sUlifePlusApiSocImp;
    }

    @Override
    public void getDevlist(RequestCallBack callback) throws Exception {
        // A null callback is thrown rather than reported, since there is nothing to report to;
        // every other public method does the same.
        if (callback == null) {
            throw new Exception("callback is null");
        }
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = devAndUserManager.getUserInfo();
        if (userInfo == null) {
            callback.onFailed("user info is null");
            return;
        }
        String userId = userInfo.getUserId();
        // An empty user id returns without calling the callback, unlike the null-user case above.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.GET_DEV_LIST_REQ.getValue());
        jsonObject.put("userId", userId);
        connectService(devAndUserManager.getDevManagerIp(), devAndUserManager.getDevManagerPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void addDev(String devid, boolean isMaster, String devName, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(devid)) {
            callback.onFailed("param is null");
            return;
        }
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = devAndUserManager.getUserInfo();
        // Without a logged-in user the call returns and the callback is never invoked; deleteDev
        // and updateDev do the same.
        if (userInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.BIND_DEV_REQ.getValue());
        jsonObject.put("userId", userInfo.getUserId());
        // Prefixes the caller's short id, e.g. "123" becomes "0101010000123" under a Chinese
        // locale; with no locale set the id is sent as is.
        String suf = devAndUserManager.getDevSuf();
        if (suf != null) {
            devid = suf + devid;
        }
        jsonObject.put("devId", devid);
        // userRight is 0 for the master and 1 otherwise.
        jsonObject.put("userRight", (isMaster ? 0 : 1));
        connectService(devAndUserManager.getDevManagerIp(), devAndUserManager.getDevManagerPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void deleteDev(String devid, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(devid)) {
            callback.onFailed("param is null");
            return;
        }
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = devAndUserManager.getUserInfo();
        if (userInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UN_BIND_DEV_REQ.getValue());
        jsonObject.put("userId", userInfo.getUserId());
        // Same prefixing as addDev, so bind and unbind send matching ids.
        String suf = DevAndUserManager.getInstance().getDevSuf();
        if (suf != null) {
            devid = suf + devid;
        }
        jsonObject.put("devId", devid);
        connectService(devAndUserManager.getDevManagerIp(), devAndUserManager.getDevManagerPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void updateDev(String devid, String newDevName, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(devid) || TextUtils.isEmpty(newDevName)) {
            callback.onFailed("param is null");
            return;
        }
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        UlifeplusUserInfo userInfo = devAndUserManager.getUserInfo();
        if (userInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UPDATE_DEV_REQ.getValue());
        jsonObject.put("userId", userInfo.getUserId());
        String suf = devAndUserManager.getDevSuf();
        if (suf != null) {
            devid = suf + devid;
        }
        jsonObject.put("devId", devid);
        // The device is built with fixed login fields and the new name, serialized by fastjson,
        // then re-parsed so it nests under devInfo as an object rather than as a string.
        UlifeplusDevice device = new UlifeplusDevice(devid, "admin", "<DEVICE_PASSWORD>", newDevName, 0);
        jsonObject.put("devInfo", new JSONObject(JSON.toJSONString(device)));
        connectService(devAndUserManager.getDevManagerIp(), devAndUserManager.getDevManagerPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void login(String userName, String pwd, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            callback.onFailed("param is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Only login catches JSONException here; the other builders let it propagate through their
        // throws clause.
        try {
            jsonObject.put("cmdType", CMD_ENUM.LOGIN_REQ.getValue());
            jsonObject.put("userName", userName);
            jsonObject.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        // Account requests go to the configurable account server, not to the device manager.
        connectService(devAndUserManager.getIpaddrsss(), devAndUserManager.getPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void updatePwdByOldPwd(String userName, String newPwd, String oldPwd, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(oldPwd)) {
            callback.onFailed("param is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UPDATE_PWD_BY_OLD_PWD_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("newPwd", newPwd);
        jsonObject.put("oldPwd", oldPwd);
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        connectService(devAndUserManager.getIpaddrsss(), devAndUserManager.getPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void getForgetPwdCheckCode(String userName, int productKey, int expireTime, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(userName)) {
            callback.onFailed("param is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.GET_CHECK_CODE_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("productKey", productKey);
        jsonObject.put("expireTime", expireTime);
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        connectService(devAndUserManager.getIpaddrsss(), devAndUserManager.getPort(), jsonObject.toString().getBytes(), callback);
    }


    @Override
    public void updatePwdByCheckCode(String userName, String newPwd, String checkCode, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(checkCode)) {
            callback.onFailed("param is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.UPDATE_PWD_BY_CHECK_CODE_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("newPwd", newPwd);
        jsonObject.put("checkCode", checkCode);
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        connectService(devAndUserManager.getIpaddrsss(), devAndUserManager.getPort(), jsonObject.toString().getBytes(), callback);
    }

    @Override
    public void register(String userName, String pwd, String email, String productKey, int expireTime, RequestCallBack callback) throws Exception {
        if (callback == null) {
            throw new Exception("callback is null");
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(email)) {
            callback.onFailed("param is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", CMD_ENUM.REGISTER_REQ.getValue());
        jsonObject.put("userName", userName);
        jsonObject.put("pwd", pwd);
        jsonObject.put("email", email);
        // The productKey argument is sent under the key customKey.
        jsonObject.put("expireTime", expireTime);
        jsonObject.put("customKey", productKey);
        DevAndUserManager devAndUserManager = DevAndUserManager.getInstance();
        connectService(devAndUserManager.getIpaddrsss(), devAndUserManager.getPort(), jsonObject.toString().getBytes(), callback);
    }


    private void connectService1(final String ip, final int port, final byte[] datas, final RequestCallBack callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(ip + ":" + port);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setDoOutput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(datas);
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        byte[] data = getBytesByInputStream(inputStream);
                        final String json = new String(data, "utf-8");
                        // Rebuilds the shared handler on the main looper so onSuccess runs on the
                        // UI thread.
                        mLooper = Looper.getMainLooper();
                        mHandler = new Handler(mLooper);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(json);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Copies the stream into memory in 8 KB reads until read returns 0 or -1; returns null if a
     * read fails.
     */
    private byte[] getBytesByInputStream(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bos1 = new BufferedOutputStream(bos);

        int len;
        byte[] buff = new byte[1024 * 8];
        byte[] result;
        try {
            while((len = bis.read(buff)) > 0) {
                bos1.write(buff, 0, len);
            }

            // Flushing the buffered wrapper moves its last bytes into bos before toByteArray; the
            // finally block still closes both streams after this return.
            bos1.flush();
            result = bos.toByteArray();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    private void connectService(final String ip, final int port, final byte[] datas, final RequestCallBack callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh socket per request, so isConnected is false and connect runs with the 5
                // s timeout every time.
                final Socket socket = new Socket();
                try {
                    if (!socket.isConnected()) {
                        socket.connect(new InetSocketAddress(ip, port), TIME_OUT_TIME);
                    }
                    OutputStream outputStream = socket.getOutputStream();
                    InputStream inputStream = socket.getInputStream();
                    // Only Content-Type and Content-Length are sent; the length counts the bytes
                    // of datas, not characters.
                    String headerContent = "POST HTTP/1.1 \r\n" +
                            "Content-Type: text/html;\r\n" +
                            "Content-Length:" + datas.length + "\r\n\r\n";
                    outputStream.write(headerContent.getBytes());
                    outputStream.write(datas);
                    outputStream.flush();
                    byte[] responseDatas = readStream(inputStream);
                    // Decoded with the platform default charset, as the header above was encoded.
                    String result = new String(responseDatas);
                    // An empty reply produces no callback at all.
                    if (!TextUtils.isEmpty(result)) {
                        // Takes the text after the first blank line, up to any further blank line,
                        // as the body; a reply without a blank line throws
                        // ArrayIndexOutOfBoundsException, which the generic catch turns into
                        // onFailed.
                        final String body = result.split("\r\n\r\n")[1];
                        dbg.d("sample connectService:" + body);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(body);
                            }
                        });
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    // Failures call onFailed directly on this worker thread, while success is
                    // posted to the main thread.
                    callback.onFailed(e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing in finally also releases the socket when connect or a write
                        // throws.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 读取完整的响应数据
     *
     * @param inputStream 输入流
     * @return 读取到的数据
     * @throws Exception
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int headerEnd = -1;
        int contentLength = -1;
        int len;
        // Reads until end of stream unless the whole response is already in: once the header end
        // is found, Content-Length decides when to stop; without it, the loop stops as soon as no
        // more bytes are immediately available.
        while ((len = inputStream.read(buff)) != -1) {
            bos.write(buff, 0, len);
            // Rescans the whole buffer after each read, so a header split across reads is still
            // found.
            byte[] data = bos.toByteArray();
            if (headerEnd < 0) {
                headerEnd = findHeaderEnd(data);
                if (headerEnd >= 0) {
                    contentLength = parseContentLength(new String(data, 0, headerEnd));
                }
            }
            if (headerEnd >= 0) {
                // Body bytes are those after the four-byte CRLFCRLF; e.g. header end at 100 and
                // Content-Length 20 stop the loop once 124 bytes are buffered.
                if (contentLength < 0 ? inputStream.available() == 0 : data.length - headerEnd - 4 >= contentLength) {
                    break;
                }
            }
        }
        return bos.toByteArray();
    }

    private static int findHeaderEnd(byte[] data) {
        // Returns the index of the first CR of the first CRLFCRLF, or -1 if there is none or the
        // data is shorter than four bytes.
        for (int i = 0; i + 3 < data.length; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static int parseContentLength(String header) {
        // Matches the header name case-insensitively and uses the first match; a line starting
        // with a colon is skipped because colon must be above 0.
        for (String line : header.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    // A non-numeric value yields -1, which readStream treats as no length given.
                    return Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
