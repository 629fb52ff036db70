/*
 * Shows a list of push-message records for one device. onCreate reads the user and P2P uid from
 * the launching intent's extras and binds a ListView to a private adapter. The adapter starts
 * empty and shows only what is handed to update. Each row is a description-style CommonItemView
 * with a motion-detection icon, a name resolved through the activity's database helper and the
 * message's display timestamp. The back button leaves through onBackPressed.
 */
package com.zaldefen.ulifeplus.activity;

import android.zaldefen.dbg.dbg;
import android.zaldefen.view.CommonItemView;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.AdapterBase;
import com.zaldefen.ulifeplus.db.PushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PushMessageListActivityBase extends ActivityBase {

    private Adapter mAdapter;
    private ListView mListView;

    private String mUser;
    private String mUid;

    private CommonItemView mItemPushCtrl;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_push_message_list;
    }

    @Override
    public void preOnCreateContentView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_backspace).setOnClickListener(this);

        // With no extras, mUser and mUid stay null; they are only logged here.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            mUser = bundle.getString("extra_user");
            mUid = bundle.getString("extra_p2p_uid");
        }

        dbg.i(mUser, mUid);

        // The adapter starts with an empty list, so the ListView shows nothing until update is
        // called.
        mAdapter = new Adapter(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.btn_delete).setOnClickListener(this);

        mItemPushCtrl = (CommonItemView) findViewById(R.id.item_apns);

    }

    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the adapter reference before the base class runs its own teardown.
        mAdapter = null;
        super.onDestroy();
    }

    /**
     * Static nested class, so the activity is reached only through AdapterBase's getBaseActivity.
     */
    private static class Adapter extends AdapterBase<PushMessageListActivityBase> {

        /**
         * Owned by the adapter. update replaces its whole contents and getView reads it by
         * position.
         */
        private List<PushMessage> mList = new ArrayList<>();

        /**
         * 24-hour pattern with second precision. One instance per adapter is reused for every row
         * that getView formats.
         */
        private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public Adapter(PushMessageListActivityBase activity) {
            super(activity);
        }

        /**
         * Copies the entries into the adapter's own list and then clears the caller's list, so the
         * caller is left holding an empty list. Passing null simply empties the display.
         */
        public void update(List<PushMessage> pushMsgList) {

            mList.clear();

            if (null != pushMsgList) {
                mList.addAll(pushMsgList);
                pushMsgList.clear();
            }

            notifyDataSetChanged();

        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across calls to update.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final PushMessage mMsg = mList.get(position);

            CommonItemView itemView;

            // The tag holds the item view itself, so a recycled convertView is cast back and
            // refilled rather than rebuilt.
            if (null == convertView) {
                itemView = new CommonItemView(this.getBaseActivity());
                itemView.setTag(itemView);
                convertView = itemView;
            } else {
                itemView = (CommonItemView) convertView.getTag();
            }

            // The displayed name comes from the database helper, which works from the message's
            // type, uid and stored name.
            String camName = this.getBaseActivity().getDbHelper().parsePushMessage(mMsg.type, mMsg.uid, mMsg.name);

            itemView.setType(CommonItemView.TYPE_DESCRIPTION);
            itemView.setIcon(R.drawable.motion_detection);
            itemView.setName(camName);
            itemView.setDescription(mSimpleDateFormat.format(mMsg.tsDisplay));

            return convertView;
        }
    }
}
