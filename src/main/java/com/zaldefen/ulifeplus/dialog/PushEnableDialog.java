/*
 * Lists the current user's push notification switches, one per device id, and saves each change.
 * The list and adapter are built empty in onViewCreated, filled from the database in
 * onActivityCreated and redrawn in onResume, and the filling step relies on the list already
 * existing. Each row is a toggle tagged with its PushEnable entry. Flipping a toggle updates that
 * entry, the AppLocal switch and the database value for this user and device id.
 */
package com.zaldefen.ulifeplus.dialog;

import android.content.Context;
import android.zaldefen.dbg.dbg;
import android.zaldefen.view.CommonItemView;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推送详情
 *
 */
public class PushEnableDialog<T extends ActivityBase> extends DialogBase<T> implements CommonItemView.OnCheckedChangeListener, View.OnClickListener {

    private ListView mLvPushEnable;
    /**
     * Shared with the adapter by reference, so entries added here show up once the adapter is
     * notified.
     */
    private List<PushEnable> mData;
    private BaseAdapter mAdapter;

    public static <T extends ActivityBase> PushEnableDialog<T> show(T activity, Bundle args) {
        PushEnableDialog<T> dlg = new PushEnableDialog<T>();
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), PushEnableDialog.class.getSimpleName());
        return dlg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 绑定button点击事件
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txt_device_info)).setText(R.string.push_message);
        mLvPushEnable = (ListView) view.findViewById(R.id.lv_push_enable);
        mData = new ArrayList<PushEnable>();
        mAdapter = new PushAdapter(getBaseActivity(), mData, this);
        mLvPushEnable.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the user's switches as a map of device id to enabled. A null result leaves the
        // list empty.
        Map<String, Boolean> map = getBaseActivity().getDbHelper().getPushNoticeEnable(getBaseActivity().getUser_2());
        if (null == map) // 该用户没有推送设置时直接返回
            return;
        // Row order follows the key iteration order of whatever Map the database helper returns.
        for (String key : map.keySet()) {
            PushEnable enable = new PushEnable();
            enable.id = key;
            enable.enable = map.get(enable.id);
            mData.add(enable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.btn_backspace:
            dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list so the entries added in onActivityCreated appear.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CommonItemView view, boolean isChecked) {
        // The tag is the row's PushEnable, set in getView, so the model entry changes together
        // with the switch and a recycled row keeps pointing at the right entry.
        PushEnable enable = (PushEnable) view.getTag();
        enable.enable = isChecked;
        // 更新本地的推送开关
        AppLocal.setPushEnable(enable.id, isChecked);
        // 保存到数据库：该用户(user)下每个设备(id)是否开启推送
        boolean res = getBaseActivity().getDbHelper().setPushNoticeEnable(getBaseActivity().getUser_2(), enable.id, isChecked);
        dbg.d("york", "insert flag=" + res);
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_push_enable;
    }

    /**
     * One row: a device id and whether pushes are enabled for it.
     */
    static class PushEnable {
        public String id;
        public boolean enable;
    }

    static class PushAdapter extends BaseAdapter {

        private List<PushEnable> mData;
        private CommonItemView.OnCheckedChangeListener listener;
        /**
         * Context held weakly; it is used only to create new row views.
         */
        private WeakReference<Context> weak;

        public PushAdapter(Context context, List<PushEnable> data, CommonItemView.OnCheckedChangeListener listener) {
            mData = data;
            this.listener = listener;
            this.weak = new WeakReference<Context>(context);
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonItemView view;
            if (convertView == null) {
                view = new CommonItemView(weak.get());
                view.setType(CommonItemView.TYPE_TOGGLE);
                // The listener is attached only when a row is first created; recycled rows keep
                // the one they already have.
                view.setOnCheckedChangeListener(listener);
            } else {
                view = (CommonItemView) convertView;
            }
            PushEnable enable = (PushEnable) getItem(position);
            // The row label is the raw device id from the map key.
            view.setName(enable.id);
            // Tagged first: setChecked reaches onCheckedChanged, which reads the tag.
            view.setTag(enable);
            view.setChecked(enable.enable, false);
            return view;
        }
    }
}
