/*
 * Posts one status-bar notice per device for push messages, keyed by p2pid in mDevNoticeMap.
 * showPushNotification goes through notifyClient, which creates the channel on API 26+ and holds a
 * partial wake lock. Under that lock, setNotification builds the notice and setLEDNotification
 * adds the light settings, then the notice is posted under the device's id. A repeat message for a
 * device bumps its count and reuses its id, so the notice is replaced rather than added.
 * clearNotification cancels that id and forgets the device, so its next message starts over at
 * count 1 with a new id.
 */
package com.zaldefen.ulifeplus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.fragment.PushMessageFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationHelper {

    private NotificationManager mNotificationMGR;

    private String notifChannel;

    private int mNotificationCount = 0;

    /**
     * Maps a device uid to its notice id and message count. setNotification creates and updates
     * entries; resetNotificationCounter removes them.
     */
    private Map<String, DeviceMessageNotice> mDevNoticeMap = new HashMap<>(20);

    /**
     * Shared by setNotification, setLEDNotification and notifyClient, so setNotification must run
     * first in each cycle.
     */
    private Notification mNotification;

    private static final int MAX_TICKER_MSG_LEN = 50;

    /**
     * Pre-incremented in setNotification, so the first device's notice gets id 3 and each new
     * device gets the next id.
     */
    private int lastNotificationId = 2;

    private String mAppName;

    private AppLocal mApp;

    private Vibrator mVibrator;

    protected PowerManager.WakeLock mWakeLock;

    NotificationHelper(AppLocal app, String appName) {
        mApp = app;
        mNotificationMGR = (NotificationManager) mApp
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifChannel = mApp.getPackageName();
        mVibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);

        PowerManager mPMR = (PowerManager) app
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPMR.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "ulife-push-notice-lock");

        mAppName = appName;
    }

    public void showPushNotification(String user, String p2pid,
                                     long publishTime, String tickerMsg, String url) {

        notifyClient(user, p2pid, publishTime, mAppName, tickerMsg, url, true);
    }

    protected void notifyClient(String user, String p2pid, long publishTime,
                                String appName, String tickerMsg, String url, boolean reset) {
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(mApp,
                RingtoneManager.TYPE_NOTIFICATION);

        // With reset false, only the default notification sound plays; nothing is posted and no
        // count changes.
        if (!reset) {
            Ringtone r = RingtoneManager.getRingtone(mApp, alarm);
            r.play();
            return;
        }

        // 检查通知渠道Channel是否建立，Android8.0必须实现
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(notifChannel,
                    notifChannel, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationMGR.createNotificationChannel(channel);
        }

        // Keeps the CPU awake while the notice is built and posted; it is released right after
        // notify.
        mWakeLock.acquire();
        // setup notification Intent and contents

        setNotification(user, p2pid, publishTime, appName, tickerMsg, url,
                notifChannel);
        setLEDNotification();

        mNotification.sound = alarm;

        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        // Each device has one notice, updated with its count, which clearNotification cancels.
        mNotificationMGR.notify(mDevNoticeMap.get(p2pid).noteId, mNotification);
        mWakeLock.release();
    }

    public void resetNotificationCounter(String uid) {
        // Dropping the entry gives this uid's next message a fresh id, and its count restarts at
        // 1.
        mDevNoticeMap.remove(uid);
    }

    public void clearNotification(String uid) {
        if (mDevNoticeMap.containsKey(uid)) {
            DeviceMessageNotice dnt = mDevNoticeMap.get(uid);
            mNotificationMGR.cancel(dnt.noteId);
        }
        resetNotificationCounter(uid);
    }

    public void clearAllNotification(List<String> uidList) {
        if (uidList == null || uidList.size() < 1) {
            return;
        }
        for (int i = 0; i < uidList.size(); i++) {
            clearNotification(uidList.get(i));
        }
    }

    /**
     * Static and only ever incremented, so each PendingIntent gets a distinct request code and
     * FLAG_UPDATE_CURRENT never overwrites the extras of an earlier notice.
     */
    private static int sNotificationIndex;

    private void setNotification(String user, String p2pid, long publishTime,
                                 String appName, String tickerMsg, String url, String channelId) {
        DeviceMessageNotice dnt;
        if (mDevNoticeMap.containsKey(p2pid)) {
            dnt = mDevNoticeMap.get(p2pid);
        } else {
            dnt = new DeviceMessageNotice();
            dnt.noteId = ++lastNotificationId;
        }

        dnt.count++;

        mDevNoticeMap.put(p2pid, dnt);

        String devdisplayName = mAppName;

        // 显示的消息大概以字母50个为限，以\n结尾时将使用\n
        int index = tickerMsg.indexOf('\n');
        if (index < 0) {
            index = 0;
        }
        // Example: an 80-char message with '\n' at 20 keeps index 20 here, but its length is over
        // 50, so it is cut at 50. A 30-char message with '\n' at 10 is cut at 10. A 30-char
        // message with no '\n' keeps index 0 and is shown whole.
        if (index > MAX_TICKER_MSG_LEN) {
            index = MAX_TICKER_MSG_LEN;
        } else if (tickerMsg.length() > MAX_TICKER_MSG_LEN) {
            index = MAX_TICKER_MSG_LEN;
        }

        // 在串尾加上" [...]"已提醒
        String tickerText = devdisplayName
                + ":\n"
                + (index > 0 ? (tickerMsg.substring(0, index) + " [...]")
                : (tickerMsg));

        // Setting the uid as intent data makes intents for different devices unequal under
        // Intent.filterEquals.
        Uri nuri = Uri.parse(p2pid);
        Intent intent = new Intent(mApp, MainActivity.class);
        intent.setData(nuri);
        intent.putExtra("extra_p2p_uid", p2pid);
        intent.putExtra("extra_user", user);
        intent.putExtra("current_tag", 2);
        intent.putExtra(PushMessageFragment.EXTRA_URL, url);
        intent.putExtra(PushMessageFragment.EXTRA_ID, publishTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sNotificationIndex++;
        PendingIntent contentIntent = PendingIntent.getActivity(mApp,
                sNotificationIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mApp, channelId);
        builder.setChannelId(notifChannel);
        builder.setTicker(tickerText);
        builder.setContentTitle(mAppName);
        builder.setContentText(tickerMsg);
        // Glide loads asynchronously; if it finishes after build() below, the icon only changes
        // the builder, not mNotification. The synchronous decodeResource call below sets the icon
        // that is actually used.
        Glide.with(mApp).load(R.drawable.app_logo).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        builder.setLargeIcon(resource);
                    }
                });
        // status bar
        builder.setLargeIcon(BitmapFactory.decodeResource(mApp
                .getResources(), R.drawable.app_logo));
        builder.setSmallIcon(R.drawable.app_logo_notification);
        builder.setContentIntent(contentIntent);
        mNotification = builder.build();
        // 只有超过1条时数字才有意义
        if (dnt.count > 1) {
            mNotification.number = dnt.count; // status bar
        }
        // This assignment replaces any flags the builder set. setLEDNotification then ORs in
        // FLAG_SHOW_LIGHTS, so it has to run after this line.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    public enum AlarmType {
        /**
         * VIDEO_MOTION's code is UNKNOWN.CODE + 1, which is 1, so the codes run from 0 to 21 in
         * declaration order.
         */
        UNKNOWN(0), VIDEO_MOTION(UNKNOWN.CODE + 1), PIR_MOTION(2), VIDEO_PIR_MOTION(
                3), AUDIO_MOTION(4), IO_ALARM(5), LOW_TEMP_ALARM(6), HIGH_TEMP_ALARM(
				7), LOW_HUM_ALARM(8), HIGH_HUM_ALARM(9), LOW_WBGT_ALARM(10), HIGH_WBGT_ALARM(
				11), CALLING(12), DOOR_ALARM(13), DOOR_LOWPOWER(14), REMOTE_ALARM_ON(
				15), REMOTE_ALARM_OFF(16), REMOTE_SOS(17), ONLINE(18), BATTERY_FULL(
				19), BATTERY_LOW(20), BATTERY_DEEP_LOW(21);

        private AlarmType(int code) {
            CODE = code;
        }

        public final int CODE;

        /**
         * Linear scan over all values; a code with no match, such as 99, gives UNKNOWN.
         */
        public static AlarmType parse(int code) {
            for (AlarmType alarmType : AlarmType.values()) {
                if (alarmType.CODE == code) {
                    return alarmType;
                }
            }
            return UNKNOWN;
        }

        /**
         * valueOf is case-sensitive and throws on null or an unknown name; both cases fall back to
         * UNKNOWN.
         */
        public static AlarmType parse(String name) {
            try {
                return AlarmType.valueOf(name);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Per-device notice state: the id passed to notify and cancel, and the number of messages it
     * stands for.
     */
    static class DeviceMessageNotice {
        int noteId = 0;
        int count = 0;
    }

    public void setLEDNotification() {
        // Opaque magenta LED that blinks 300 ms on and 1000 ms off; flags is ORed so the flags set
        // earlier stay.
        mNotification.ledARGB = 0xffff00ff; // argb
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }
}
