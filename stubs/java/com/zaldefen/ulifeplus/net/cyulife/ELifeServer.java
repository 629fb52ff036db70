package com.zaldefen.ulifeplus.net.cyulife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the E-Life partner's camera server that CyuLifeApi calls (svc_camera.php with
 * eventID query.camera, add.camera, auth.camera, edit.camera, del.camera; a JSON body holding
 * secretKey, id, name). It listens on 127.0.0.1 only and keeps each account's cameras in memory.
 * A reply is {"ret":0,"msg":"ok"} on success (query adds "camera_list":[{"id","name"}]); ret 1 is
 * an unknown secretKey, 2 a camera already added, 3 a camera the account doesn't have, 4 a bad
 * request.
 *
 * Run: java com.zaldefen.ulifeplus.net.cyulife.ELifeServer [port] [secretKey [uid=name ...]]
 * The app then starts with the extras host=http://127.0.0.1:port/ and secretKey.
 */
public class ELifeServer {
    public static final int DEFAULT_PORT = 8880;
    private static final String[] MESSAGES = {"ok", "unknown secretKey", "camera already added", "no such camera",
            "bad request"};

    /** secretKey -> (camera id -> name). */
    private final Map<String, Map<String, String>> mAccounts = new HashMap<>();
    private HttpServer mServer;

    /** Makes the account of a secretKey, if new, and puts a camera in it. */
    public synchronized void putCamera(String secretKey, String id, String name) {
        Map<String, String> cams = mAccounts.get(secretKey);
        if (cams == null) {
            cams = new LinkedHashMap<>();
            mAccounts.put(secretKey, cams);
        }
        cams.put(id, name);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/svc_camera.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String event = null;
                String query = ex.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String part : query.split("&")) {
                        if (part.startsWith("eventID="))
                            event = part.substring("eventID=".length());
                    }
                }
                byte[] reply = answer(event, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        mServer.start();
        log("listening on 127.0.0.1:" + mServer.getAddress().getPort());
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized String answer(String event, String body) {
        JSONObject req;
        try {
            req = JSONObject.parseObject(body);
        } catch (RuntimeException e) {
            req = null;
        }
        JSONObject resp = new JSONObject();
        int ret = 0;
        Map<String, String> cams = req == null ? null : mAccounts.get(req.getString("secretKey"));
        String id = req == null ? null : req.getString("id");
        if (req == null || event == null) {
            ret = 4;
        } else if (cams == null) {
            ret = 1;
        } else if ("query.camera".equals(event)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : cams.entrySet()) {
                JSONObject cam = new JSONObject();
                cam.put("id", e.getKey());
                cam.put("name", e.getValue());
                list.add(cam);
            }
            resp.put("camera_list", list);
        } else if (id == null) {
            ret = 4;
        } else if ("add.camera".equals(event)) {
            if (cams.containsKey(id))
                ret = 2;
            else
                cams.put(id, req.getString("name"));
        } else if (!cams.containsKey(id)) {
            ret = 3;
        } else if ("edit.camera".equals(event)) {
            cams.put(id, req.getString("name"));
        } else if ("del.camera".equals(event)) {
            cams.remove(id);
        } else if (!"auth.camera".equals(event)) {
            ret = 4;
        }
        resp.put("ret", ret);
        resp.put("msg", MESSAGES[ret]);
        log(event + " " + (id == null ? "" : id) + " -> " + ret);
        return resp.toJSONString();
    }

    private static void log(String msg) {
        System.out.println("[ELifeServer] " + msg);
    }

    public static void main(String[] args) throws Exception {
        ELifeServer server = new ELifeServer();
        if (args.length > 1)
            server.mAccounts.put(args[1], new LinkedHashMap<String, String>());
        for (int i = 2; i < args.length; i++) {
            String[] cam = args[i].split("=", 2);
            server.putCamera(args[1], cam[0], cam.length > 1 ? cam[1] : cam[0]);
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }
}
