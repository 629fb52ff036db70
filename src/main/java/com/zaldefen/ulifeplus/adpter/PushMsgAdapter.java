/*
 * Feeds a list view of push messages, each row wrapped in a SliderView whose inner content view
 * deletes that message when tapped. update copies a new message list into the adapter's own
 * synchronized list, empties the caller's list and refreshes the view. getView inflates or
 * recycles a row and binds the unread dot, an icon chosen by alarm type, the formatted time and
 * text built by DbHelper. A tap reads the row position from the view tag, removes the message from
 * the database and reloads the whole list through update.
 */
package com.zaldefen.ulifeplus.adpter;

import android.annotation.SuppressLint;
import android.zaldefen.dbg.dbg;
import android.zaldefen.view.SliderView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.ulifeplus.NotificationHelper;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.AdapterBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.PushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息页面的适配器
 * 
 */
public class PushMsgAdapter extends AdapterBase<ActivityBase> implements View.OnClickListener
{
    private DbHelper            mDbHelper;
    /**
     * Synchronized wrapper: update swaps contents under its lock, while getCount, getItem and
     * getView rely on the wrapper's per-call locking.
     */
    private final List<PushMessage> mList;
    private final SimpleDateFormat    mSimpleDateFormat;

    @SuppressLint("SimpleDateFormat")
    public PushMsgAdapter(ActivityBase activity)
    {
        super(activity);
        mDbHelper = activity.getDbHelper();
        mList = Collections.synchronizedList(new ArrayList<PushMessage>());
        // Fixed 24-hour pattern used for every row's time.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A null list empties the adapter. The passed list is cleared after copying, so the caller's
     * list is empty on return while the items remain in mList.
     */
    public void update(List<PushMessage> list)
    {
        synchronized (mList)
        {
            mList.clear();
            if (list != null) { mList.addAll(list); }
        }

        // Debug log of ids with a trailing comma, e.g. ids 3 and 7 log as "3,7,".
        StringBuffer sb = new StringBuffer();
        for (PushMessage m : mList)
        {
            sb.append(m.id + ",");
        }
        dbg.d("删除后的数据集合:" + sb.toString());

        if (list != null) { list.clear(); }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the position itself, so ids shift after a deletion.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PushMessage pm = mList.get(position);
        ViewHolder holder = null;
        ViewGroup content = null;
        if (convertView == null && mWeakActivity.get() != null)
        {
            View item = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.item_push_message, parent, false);
            holder = new ViewHolder(item);
            // The item layout is wrapped in a SliderView; the holder is stored on the slider's tag
            // and the clickable content view on the holder's tag, so a recycled row recovers both.
            SliderView list_item = new SliderView(getBaseActivity());
            list_item.setContentView(item);
            content = (ViewGroup) list_item.findViewById(R.id.holder);
            content.setOnClickListener(this);
            /* 把holder保存到converView上以便重用 */
            list_item.setTag(holder);
            holder.setTag(content);
            convertView = list_item;
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            content = (ViewGroup) holder.getTag();
        }
        ((SliderView) convertView).shrink();

        /* 数据绑定 */
        // 小圆点(未读消息or已读消息)
        holder.mImgFlag.setVisibility(pm.isRead ? View.GONE : View.VISIBLE);

        // 消息的UID,取前5个字符，超出的做省略处理
        String uid = null;
        // Example: uid "ABCDEFG" becomes "ABCDE..."; five characters or fewer stay unchanged.
        uid = (pm.uid.length() > 5 ? pm.uid.substring(0, 5) + "..." : pm.uid);

        // 按消息的类型，区分消息的种类(报警，温度，电量等)
        NotificationHelper.AlarmType alarmType = NotificationHelper.AlarmType.parse(pm.type);
        // Unrecognized types are shown as video motion.
        if (alarmType == NotificationHelper.AlarmType.UNKNOWN) alarmType = NotificationHelper.AlarmType.VIDEO_MOTION;

        // 报警消息，使用什么样的图标
        int typeId = R.drawable.motion_detection;// 默认是移动侦测
        switch (alarmType)
        {
        case BATTERY_FULL:// 电量满
            typeId = R.drawable.battery_high;
            break;
        case BATTERY_LOW:// 低电量
            typeId = R.drawable.battery_low;
            break;
        case AUDIO_MOTION:// 异常音
            typeId = R.drawable.sound_detection;
            break;
        case HIGH_TEMP_ALARM:// 高温报警
        case LOW_TEMP_ALARM:// 低温报警
            typeId = R.drawable.temperature_alarm;
            break;
        case PIR_MOTION:// 红外侦测
        case VIDEO_PIR_MOTION:
            typeId = R.drawable.infrared_detection;
            break;
        case BATTERY_DEEP_LOW:// 即将关机
            typeId = R.drawable.battery_off;
            break;
        }

        // 解析消息，按类型解析出消息的内容
        String info = getBaseActivity().getDbHelper().parsePushMessage(pm.type, uid, pm.name);

        // 数据绑定
        holder.mTxtTime.setText(mSimpleDateFormat.format(pm.tsDisplay));// 消息时间
        holder.mTxtContent.setText(info);// 消息内容
        holder.mImgType.setImageResource(typeId);// 消息类型
        // Rebinding refreshes the position, since a recycled content view can now belong to a
        // different row.
        content.setTag(position);

        /* 返回绑定好数据的item */
        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        // The tag is the position stored in getView on the content view, the only view given this
        // listener.
        int pos = (Integer) view.getTag();
        switch (view.getId())
        {
        case R.id.holder:
            // The code treats the content view's parent as the row's SliderView.
            ViewParent parent = view.getParent();
            if (parent != null)
            {
                SliderView item = (SliderView) parent;
                item.shrink();
            }
            // Deletion reloads the list and notifies the view before the row's scroller is
            // stopped.
            deleteMessage(pos);
            ((SliderView) parent).mScroller.forceFinished(true);
            
            break;
        }
    }

    /**
     * Deletes by message id; on success it reloads the full list for getDevices(true) and replaces
     * the adapter contents via update, otherwise the list stays as it was.
     */
    private void deleteMessage(int position)
    {
        PushMessage pm = mList.get(position);
        dbg.d("要删除的数据:" + pm.id);

        StringBuffer sb = new StringBuffer();
        for (PushMessage m : mList)
        {
            sb.append(m.id + ",");
        }
        dbg.d("删除前的数据集合:" + sb.toString());
        // A count above zero from removePushMessage is taken as success.
        if (mDbHelper.removePushMessage(pm.id) > 0)
        {
            List<PushMessage> pushList = mDbHelper.getPushMessageList(getBaseActivity().getDevices(true));
            this.update(pushList);
        }
    }

    /** 私有辅助类 */
    private class ViewHolder
    {
        public ImageView mImgFlag;// 小圆点(未读消息or已读消息)
        public ImageView mImgType;// 消息的图标(报警，温度，电量...)
        public TextView mTxtContent;// 消息内容
        public TextView mTxtTime;// 消息时间

        /**
         * Holds the row's clickable content view, set in getView.
         */
        private Object tag;

        public ViewHolder(View view)
        {
            mImgFlag = (ImageView) view.findViewById(R.id.iv_push_flag);
            mImgType = (ImageView) view.findViewById(R.id.iv_push_type);
            mTxtTime = (TextView) view.findViewById(R.id.txt_item_time);
            mTxtContent = (TextView) view.findViewById(R.id.txt_item_content);
        }

        public void setTag(Object obj)
        {
            this.tag = obj;
        }

        public Object getTag()
        {
            return this.tag;
        }
    }
}
