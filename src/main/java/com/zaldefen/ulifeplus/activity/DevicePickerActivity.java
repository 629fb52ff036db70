/*
 * Shows the stored devices in a list so the user can pick one, then returns its UID together with
 * the index the caller passed in. The caller supplies a UID list in EXTRA_UID_WHITELIST and an
 * index in EXTRA_DEVIDX. On each resume, unless AppLocal.isCyuLifeSingle() is true, a background
 * thread loads the devices, drops those whose UID is in that list and any duplicates, and posts
 * the rest to the adapter through mHandler. A tap returns RESULT_OK with EXTRA_DEVIDX and
 * EXTRA_FROM_UID and finishes. Each row's own click handler also refuses devices in the list with
 * a toast.
 */
package com.zaldefen.ulifeplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.zaldefen.view.DeviceItemView;
import android.zaldefen.view.FloatingActionButton;
import android.zaldefen.view.MarqueeTextView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.AdapterBase;
import com.zaldefen.ulifeplus.db.Device;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择设备的界面
 */
public class DevicePickerActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private DeviceAdapter mAdapter;
    /**
     * UIDs that may not be picked. They come from the intent and are used both to filter the list
     * and to reject taps; the field stays null if the intent lacks the extra.
     */
    private String[] mWhiteList;
    public static final String EXTRA_UID_WHITELIST = "extra_uid_whitelist";
    public static final String EXTRA_FROM_UID = "extra_from_uid";
    public static final String EXTRA_DEVIDX = "extra_dev_idx";
    private String mFromUid;
    /**
     * Handed back unchanged in EXTRA_DEVIDX; it is -1 when the caller gave no index.
     */
    private int mToIndex;

    public void preOnCreateContentView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in picker mode before the list is wired to it.
        if (mAdapter == null) {
            mAdapter = new DeviceAdapter(this, true);
        }
        initData();
        SwipeRefreshLayout refresher = (SwipeRefreshLayout) findViewById(R.id.refresh_devicelist);
        // Pull-to-refresh is turned off, so the list reloads only in onResume.
        refresher.setEnabled(false);
        RelativeLayout layout_devpickerBar = (RelativeLayout) findViewById(R.id.layout_devpicker_toolbar);
        layout_devpickerBar.setVisibility(View.VISIBLE);
        layout_devpickerBar.findViewById(R.id.btn_backspace).setOnClickListener(this);
        MarqueeTextView title = (MarqueeTextView) layout_devpickerBar.findViewById(R.id.txt_device_info);
        title.setText(R.string.setup_camera);
        mListView = (ListView) findViewById(R.id.list_devices);
        mListView.setEmptyView(findViewById(R.id.emptyview));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        FloatingActionButton addDevBtn = (FloatingActionButton) findViewById(R.id.btn_float_adddev);
        addDevBtn.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mWhiteList = intent.getStringArrayExtra(EXTRA_UID_WHITELIST);
            mToIndex = intent.getIntExtra(EXTRA_DEVIDX, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isCyuLifeSingle() is true, nothing is loaded and the list keeps what the adapter
        // already holds, which is empty on the first show.
        if (!AppLocal.isCyuLifeSingle()) {
            reloadDeviceList();
        }
    }

    public static interface OnDevicePickerListener {
        void onDevicePicked(String fromUid, int toIndex, Device device);
    }

    private void reloadDeviceList() {
        if (mAdapter != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loading and filtering run on a new thread so the main thread is not blocked;
                    // only the adapter update is posted back.
                    CopyOnWriteArrayList<Device> list = getDevices(false);
                    List<String> whiteList = Arrays.asList(mWhiteList);
                    final CopyOnWriteArrayList<Device> tempDevs = new CopyOnWriteArrayList<Device>();
                    for (Device d : list) {
                        // Devices in the white list are left out; e.g. white list {A} with devices
                        // A, B, B ends as just B, because the next check also drops the repeated
                        // B.
                        if (whiteList.contains(d.uid)) {
                            continue;
                        }
                        // Duplicates are detected with Device.equals, so equal entries appear
                        // once.
                        if (tempDevs.contains(d)) {
                            continue;
                        }
                        tempDevs.add(d);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.update(tempDevs);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Created while the activity is constructed, so its posts run on that thread's looper, where
     * the adapter is updated.
     */
    private Handler mHandler = new Handler();

    public class DeviceAdapter<T extends ActivityBase> extends AdapterBase<T> implements View.OnClickListener,
            View.OnLongClickListener {
        /**
         * Rows are read from this list by position in getView and in the click handlers; update
         * and refresh change its contents.
         */
        private CopyOnWriteArrayList<Device> mDevices = new CopyOnWriteArrayList<Device>();
        private boolean mIsPicker = false;

        public DeviceAdapter(T ctx) {
            this(ctx, false);
        }

        public DeviceAdapter(T ctx, boolean isPicker) {
            super(ctx);
            mIsPicker = isPicker;
        }

        public CopyOnWriteArrayList<Device> getDevices() {
            return mDevices;
        }

        /**
         * Copies the given devices in and then clears the caller's list, so the list passed in is
         * empty afterwards. A null list just empties the adapter, and the redraw is requested
         * while holding the lock.
         */
        public void update(List<Device> devices) {
            synchronized (mDevices) {
                mDevices.clear();
                if (devices != null) {
                    mDevices.addAll(devices);
                    devices.clear();
                }
                notifyDataSetChanged();
            }
        }

        public void refresh() {
            // Passes the backing list to AppLocal.refreshDevices, then redraws the rows.
            AppLocal.refreshDevices(mDevices, null, false);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder = null;
            Device device = mDevices.get(position);
            // A new row is inflated only when there is no recycled view; recycled views keep their
            // holder in the tag.
            if (convertView == null) {
                holder = new DeviceViewHolder();
                convertView = getBaseActivity().getLayoutInflater().inflate(R.layout.device_item, null);
                holder.devItemView = (DeviceItemView) convertView.findViewById(R.id.item_device);
                holder.devItemView = (DeviceItemView) convertView.findViewById(R.id.item_device);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            // The position is stored in the holder so the click handlers can find the device. It
            // is rewritten on every bind because recycled rows move to other positions.
            holder.position = position;

            // The image is drawn with transparency when connState is not 32769 and the device
            // cannot be woken up.
            holder.devItemView.setImageTransparency(device.connState != 32769 && !device.canWakeUp);
            holder.devItemView.setState(device.connState);
            holder.devItemView.setHid(device.uid);
            holder.devItemView.setName(device.name);
            holder.devItemView.setDevInfo(null);
            holder.devItemView.loadSnapshot(device.uid);
            // The adapter is each row's click listener, so taps on a row are handled by
            // DeviceAdapter.onClick.
            convertView.setOnClickListener(this);
            return convertView;
        }

        public void onClick(View v) {
            // Taps are ignored once the activity is finishing, so a quick second tap cannot set
            // another result.
            if (isFinishing()) {
                return;
            }
            DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            Device device = mDevices.get(holder.position);
            if (device == null) {
                return;
            }
            // A device whose UID is in the white list is refused with a toast and the screen stays
            // open. Null entries in the list are skipped.
            for (String inWhiteListUID : mWhiteList) {
                if (inWhiteListUID != null) {
                    if (device.uid.equals(inWhiteListUID)) {
                        toast(formatString(R.string.pick_camera_in_whitelist, inWhiteListUID));
                        return;
                    }
                }
            }
            Intent intent = new Intent();
            // These are the same two extras that onItemClick returns: the caller's index and the
            // chosen UID.
            intent.putExtra(EXTRA_DEVIDX, mToIndex);
            intent.putExtra(EXTRA_FROM_UID, device.uid);
            DevicePickerActivity.this.setResult(Activity.RESULT_OK, intent);
            DevicePickerActivity.this.finish();
            if (mIsPicker) {
            }
        }

        public boolean onLongClick(View v) {
            DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            Device device = mDevices.get(holder.position);
            toast(device + " on long click");
            return true;
        }

    }

    public static class DeviceViewHolder {
        DeviceItemView devItemView;
        int position;

        DeviceViewHolder() {
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the back button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_backspace:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the same result as DeviceAdapter.onClick, from the device at the tapped position.
        Device device = (Device) mAdapter.getItem(position);
        if (device == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVIDX, mToIndex);
        intent.putExtra(EXTRA_FROM_UID, device.uid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_devicelist;
    }
}
