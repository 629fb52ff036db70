/*
 * Lists stored push messages for the activity's devices, reloading them from the database on every
 * resume. Tapping a message marks it read, in the database only if it was unread and in memory
 * always, then opens PictureDialog with its URL. A click on the push-control item is not handled
 * here: its view id goes to the MainPageViewClickListener given through setViewClickListener, if
 * one is set.
 */
package com.zaldefen.ulifeplus.fragment;

import android.zaldefen.view.CommonItemView;
import android.zaldefen.view.SilderListView;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.AdapterView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.adpter.PushMsgAdapter;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.FragmentBase;
import com.zaldefen.ulifeplus.db.PushMessage;
import com.zaldefen.ulifeplus.dialog.PictureDialog;
import com.zaldefen.ulifeplus.listener.MainPageViewClickListener;

public class PushMessageFragment extends FragmentBase<ActivityBase> implements AdapterView.OnItemClickListener {

    /**
     * Same key string as FAQFragment.EXTRA_URL; PictureDialog gets the message URL under it.
     */
    public static String EXTRA_URL = "extra_url";
    public static String EXTRA_ID = "extra_id";

    private String     mUser;
    private String     mUid;
    private PushMsgAdapter mAdapter;
    private SilderListView mListView;
    private CommonItemView mItemPushCtrl;

    private MainPageViewClickListener mViewClickListener;


    public static PushMessageFragment newInstance(Bundle argument) {
        PushMessageFragment f = new PushMessageFragment();
        f.setArguments(argument);
        return f;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUser = getBaseActivity().getUser_2();
        // The inherited mDbHelper is set here, before onResume's updateList reads from it.
        mDbHelper = getBaseActivity().getDbHelper();

        mAdapter = new PushMsgAdapter(getBaseActivity());
        mListView = (SilderListView) view.findViewById(R.id.list_pushlist);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        mItemPushCtrl = (CommonItemView) view.findViewById(R.id.item_apns);
        mItemPushCtrl.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushMessage pm = (PushMessage) mAdapter.getItem(position);
        // Passing !isRead means only an unread message causes a database write; the in-memory flag
        // is then set so the row redraws as read without reloading.
        openUrl(pm.id, pm.url, !pm.isRead);
        pm.isRead = true;
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (mViewClickListener != null) {
            mViewClickListener.onViewClick(id, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();

        ActivityBase baseActivity = getBaseActivity();
        // showMessageFlag is called only when the host is a MainActivity; other hosts skip it.
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).showMessageFlag();
        }
    }

    public void updateList() {
        // Replaces the adapter's rows with the stored messages for the devices returned by
        // getDevices(true).
        mAdapter.update(mDbHelper.getPushMessageList(getBaseActivity().getDevices(true)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    /**
     * Callable from outside the list; with markRead false it skips the database write but still
     * opens the dialog.
     */
    public void openUrl(long id, String url, boolean markRead) {
        if (markRead) {
            mDbHelper.setPushMessageToRead(id);
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        PictureDialog.show(getBaseActivity(), bundle);
    }

    /**
     * May stay null, in which case onClick does nothing beyond super.onClick.
     */
    public void setViewClickListener(MainPageViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.fragment_push_message_list;
    }
}
