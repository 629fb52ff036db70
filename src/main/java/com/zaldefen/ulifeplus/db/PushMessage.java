/*
 * Represents one stored push notification. The constructor takes a database row's values and
 * unpacks the JSON detail string into name, type and url. toJsonString builds that same JSON from
 * its parts, so its output is what the constructor expects as detail.
 */
package com.zaldefen.ulifeplus.db;

import android.zaldefen.dbg.dbg;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    public int id;

    public String uid;

    public String detail;

    public boolean isRead;

    public String name;

    public int type;

    public String url;

    public long tsArrived;
    public long tsDisplay;

    /**
     * 推送信息
     *
     * @param detail    为PushMessage中detail字段
     * @param tsDisplay 表示客户端显示时间
     */
    public PushMessage(int id, String uid, String detail, int isRead, long tsDisplay, long tsArrived) {
        this.id = id;
        this.uid = uid;
        this.detail = detail;
        // Only the value 1 counts as read; 0 or any other number gives false.
        this.isRead = (isRead == 1) ? true : false;
        try {
            // Keys are read in the order n, t, url. If one is missing or detail is not JSON, the
            // fields read before it stay set and the rest keep their defaults (null or 0).
            // Construction still completes.
            JSONObject obj = new JSONObject(detail);
            name = obj.getString("n");
            type = obj.getInt("t");
            url = obj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            dbg.e(e);
        }

        this.tsArrived = tsArrived;
        this.tsDisplay = tsDisplay;
    }

    public static String toJsonString(String nickname, int type, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("n", nickname);
            obj.put("t", type);
            obj.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
            dbg.e(e);
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        String str = getClass().getSimpleName() + ": uid=" + uid;
        str += ",detail=" + detail;
        str += ",tsDisplay=" + tsDisplay;
        return str;
    }

}
