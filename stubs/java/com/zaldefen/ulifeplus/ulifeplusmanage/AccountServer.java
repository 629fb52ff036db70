package com.zaldefen.ulifeplus.ulifeplusmanage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's account and device server that UlifeplusApi talks to (through the
 * native UlifeSocket, whose Robolectric shadow carries each JSON body here over TCP). It listens
 * on 127.0.0.1 only and keeps users, check codes and device bindings in memory. A connection
 * carries one request: the JSON body, then the client closes its sending side; the reply is the
 * JSON body, then the server closes. The same port answers the account requests and, as the
 * device manager ("MDS", whose port the app takes as MDS.Port + 1), the device requests.
 * A check code is "mailed" by printing it in this server's log.
 *
 * Run: java com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer [port]   (default 20003)
 */
public class AccountServer {
    public static final int DEFAULT_PORT = 20003;

    private static class User {
        String userId;
        String pwd;
        String email;
        String checkCode;
        long checkCodeExpiry;
    }

    private static class Binding {
        int userRight;
        String devName;
        String streamName;
        String streamPwd;
    }

    private final Map<String, User> mUsers = new HashMap<>();
    /** devId -> (userId -> binding), in binding order. */
    private final Map<String, Map<String, Binding>> mBindings = new LinkedHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextUserId = 1;
    private ServerSocket mServer;
    private Thread mAcceptThread;

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        serve(mServer.accept());
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "AccountServer");
        t.setDaemon(true);
        t.start();
        log("listening on 127.0.0.1:" + mServer.getLocalPort());
        return mServer.getLocalPort();
    }

    /** Returns once the accept thread has ended, so the port refuses from then on. */
    public void stop() throws IOException {
        mServer.close();
        try {
            mAcceptThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last check code mailed to the user, as the user would read it in the mail. */
    public synchronized String getMailedCheckCode(String userName) {
        User user = mUsers.get(userName);
        return user == null ? null : user.checkCode;
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(15000);
            String reply = handle(new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        } catch (IOException e) {
            log("connection failed: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** Answers one request body. */
    public synchronized String handle(String body) {
        JSONObject req;
        try {
            req = JSONObject.parseObject(body);
        } catch (RuntimeException e) {
            req = null;
        }
        JSONObject resp = new JSONObject();
        if (req == null) {
            resp.put("resultCode", DevAndUserManager.ULIFE20_JSON_FIELD_ERR);
            return resp.toJSONString();
        }
        String cmd = req.getString("cmdType");
        resp.put("cmdType", cmd);
        resp.put("resultCode", answer(cmd, req, resp));
        log(cmd + " " + req.getString(req.containsKey("userName") ? "userName" : "userId") + " -> " + resp.getIntValue("resultCode"));
        return resp.toJSONString();
    }

    private int answer(String cmd, JSONObject req, JSONObject resp) {
        Api.CMD_ENUM kind = null;
        for (Api.CMD_ENUM c : Api.CMD_ENUM.values()) {
            if (c.getValue().equals(cmd))
                kind = c;
        }
        if (kind == null)
            return DevAndUserManager.ULIFE20_JSON_FIELD_ERR;
        String userName = req.getString("userName");
        User user = userName == null ? null : mUsers.get(userName);
        switch (kind) {
            case REGISTER_REQ: {
                if (userName == null || req.getString("pwd") == null)
                    return DevAndUserManager.ULIFE20_JSON_FIELD_ERR;
                if (user != null)
                    return DevAndUserManager.ULIFE20_USERNAME_IS_USED;
                user = new User();
                user.userId = String.valueOf(mNextUserId++);
                user.pwd = req.getString("pwd");
                user.email = req.getString("email");
                mUsers.put(userName, user);
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case LOGIN_REQ: {
                if (user == null)
                    return DevAndUserManager.ULIFE20_USER_NOT_EXIST;
                if (!user.pwd.equals(req.getString("pwd")))
                    return DevAndUserManager.ULIFE20_PSWD_ERR;
                resp.put("userName", userName);
                resp.put("userId", user.userId);
                JSONObject mds = new JSONObject();
                mds.put("IP", "127.0.0.1");
                // The app adds one to this port.
                mds.put("Port", String.valueOf(mServer.getLocalPort() - 1));
                resp.put("MDS", mds);
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case GET_CHECK_CODE_REQ: {
                if (user == null)
                    return DevAndUserManager.ULIFE20_USER_NOT_EXIST;
                user.checkCode = String.format("%06d", mRandom.nextInt(1000000));
                user.checkCodeExpiry = System.currentTimeMillis() + req.getIntValue("expireTime") * 1000L;
                log("mail to " + user.email + ": check code for " + userName + " is " + user.checkCode);
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case UPDATE_PWD_BY_CHECK_CODE_REQ: {
                if (user == null)
                    return DevAndUserManager.ULIFE20_USER_NOT_EXIST;
                if (user.checkCode == null || !user.checkCode.equals(req.getString("checkCode")))
                    return DevAndUserManager.ULIFE20_CHECKCODE_ERR;
                if (System.currentTimeMillis() > user.checkCodeExpiry)
                    return DevAndUserManager.ULIFE20_CHECKCODE_TIMEOUT;
                user.pwd = req.getString("newPwd");
                user.checkCode = null;
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case UPDATE_PWD_BY_OLD_PWD_REQ: {
                if (user == null)
                    return DevAndUserManager.ULIFE20_USER_NOT_EXIST;
                if (!user.pwd.equals(req.getString("oldPwd")))
                    return DevAndUserManager.ULIFE20_PSWD_ERR;
                user.pwd = req.getString("newPwd");
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            default:
                return answerDevice(kind, req, resp);
        }
    }

    private int answerDevice(Api.CMD_ENUM kind, JSONObject req, JSONObject resp) {
        String userId = req.getString("userId");
        if (!userIdExists(userId))
            return DevAndUserManager.ULIFE20_USER_NOT_EXIST;
        String devId = req.getString("devId");
        Map<String, Binding> users = devId == null ? null : mBindings.get(devId);
        switch (kind) {
            case GET_DEV_LIST_REQ: {
                JSONArray devs = new JSONArray();
                for (Map.Entry<String, Map<String, Binding>> e : mBindings.entrySet()) {
                    Binding b = e.getValue().get(userId);
                    if (b == null)
                        continue;
                    JSONObject dev = new JSONObject();
                    dev.put("devId", e.getKey());
                    dev.put("devName", b.devName);
                    dev.put("streamName", b.streamName);
                    dev.put("streamPwd", b.streamPwd);
                    dev.put("userRight", b.userRight);
                    devs.add(dev);
                }
                resp.put("devs", devs);
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case BIND_DEV_REQ: {
                if (devId == null)
                    return DevAndUserManager.ULIFE20_JSON_FIELD_ERR;
                int right = req.getIntValue("userRight");
                if (users != null && users.containsKey(userId))
                    return DevAndUserManager.ULIFE20_DEVICE_BINDED_BY_SELF;
                boolean hasOwner = false;
                if (users != null) {
                    for (Binding b : users.values())
                        hasOwner |= b.userRight == 0;
                }
                if (right == 0 && hasOwner)
                    return DevAndUserManager.ULIFE20_DEVICE_OWNER_OTHER;
                if (right != 0 && !hasOwner)
                    return DevAndUserManager.ULIFE20_DEVICE_NO_OWNER;
                Binding b = new Binding();
                b.userRight = right;
                JSONObject info = req.getJSONObject("devInfo");
                if (info != null) {
                    b.devName = info.getString("devName");
                    b.streamName = info.getString("streamName");
                    b.streamPwd = info.getString("streamPwd");
                }
                if (users == null) {
                    users = new LinkedHashMap<>();
                    mBindings.put(devId, users);
                }
                users.put(userId, b);
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case UN_BIND_DEV_REQ: {
                if (users == null)
                    return DevAndUserManager.ULIFE20_DEVICE_NOT_FOND;
                if (users.remove(userId) == null)
                    return DevAndUserManager.ULIFE20_DEVICE_NOT_BINDED_BY_SELF;
                if (users.isEmpty())
                    mBindings.remove(devId);
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            case UPDATE_DEV_REQ: {
                Binding b = users == null ? null : users.get(userId);
                if (b == null)
                    return DevAndUserManager.ULIFE20_DEVICE_NOT_BINDED_BY_SELF;
                JSONObject info = req.getJSONObject("devInfo");
                if (info != null && info.getString("devName") != null)
                    b.devName = info.getString("devName");
                return DevAndUserManager.ULIFE20_SUCCESS;
            }
            default:
                return DevAndUserManager.ULIFE20_JSON_FIELD_ERR;
        }
    }

    private boolean userIdExists(String userId) {
        for (User u : mUsers.values()) {
            if (u.userId.equals(userId))
                return true;
        }
        return false;
    }

    private static void log(String msg) {
        System.out.println("[AccountServer] " + msg);
    }

    public static void main(String[] args) throws Exception {
        new AccountServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Thread.currentThread().join();
    }
}
