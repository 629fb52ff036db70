/*
 * Shows the user's devices in a list so that one can be picked for a target index. The chosen
 * device is reported, together with the caller's source UID and that index, through
 * OnDevicePickerListener. show puts the source UID, a UID array, the index and an orientation into
 * the arguments, and onActivityCreated copies them into fields. onResume saves the current
 * orientation, forces the requested one and reloads the list; onPause restores the saved
 * orientation. The nested DeviceAdapter holds a weak reference back to the dialog: in picker mode
 * a row click refuses UIDs found in mWhiteList, otherwise it calls the listener and dismisses.
 * With picker off, a click wakes the device if needed and opens PlayerActivity.
 */
package com.zaldefen.ulifeplus.dialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.zaldefen.dbg.dbg;
import android.zaldefen.view.DeviceItemView;
import android.zaldefen.view.FloatingActionButton;
import android.zaldefen.view.MarqueeTextView;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.AdapterBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.net.DeviceWakenApi;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DevicePickerDialog<T extends ActivityBase>
        extends DialogBase<T>
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String EXTRA_DEVIDX = "extra_dev_idx";
    /**
     * Despite the key text, it holds an ActivityInfo orientation int, not a flag; the short show
     * overload stores portrait.
     */
    private static final String EXTRA_SCREEN_ORIENTATION = "force_landscape";
    private static final String EXTRA_UID_WHITELIST = "extra_uid_whitelist";


    /**
     * Returning true consumes the long press, so a long press on a row does not also count as a
     * click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    public static final <T extends ActivityBase> DevicePickerDialog<T> show(
            T activity, String uid, String[] uid_whitelist, int dev_idx, OnDevicePickerListener l) {
        return show(activity, uid, uid_whitelist, dev_idx, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, l);
    }

    /**
     * The listener is kept only in the field; the other values travel in the arguments and are
     * read back in onActivityCreated.
     */
    public static final <T extends ActivityBase> DevicePickerDialog<T> show(
            final T activity,
            final String uid,
            final String[] uid_whitelist,
            final int dev_idx,
            final int force_orientation,
            OnDevicePickerListener l) {
        Bundle extra = new Bundle();
        extra.putString("extra_p2p_uid", uid);
        extra.putStringArray(EXTRA_UID_WHITELIST, uid_whitelist);
        extra.putInt(EXTRA_DEVIDX, dev_idx);
        extra.putInt(EXTRA_SCREEN_ORIENTATION, force_orientation);
        DevicePickerDialog<T> dlgFragment = newInstance(extra);
        dlgFragment.mOnDevicePickerListener = l;
        dlgFragment.show(activity.getSupportFragmentManager(), DevicePickerDialog.class.getSimpleName());
        return dlgFragment;
    }

    public static final <T extends ActivityBase> DevicePickerDialog<T> newInstance(Bundle extra) {
        DevicePickerDialog<T> dlgFragment = new DevicePickerDialog<T>();
        dlgFragment.setArguments(extra);
        return dlgFragment;
    }

    /**
     * mScreenOrientation is forced in onResume; mLastScreenOrientation is saved there and restored
     * in onPause.
     */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int mLastScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private ListView mListView;
    private DeviceAdapter<T> mAdapter;
    private OnDevicePickerListener mOnDevicePickerListener;

    private String[] mWhiteList;
    private String mFromUid;
    /**
     * Passed unchanged to onDevicePicked; it is -1 when the arguments lack the key.
     */
    private int mToIndex;

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.fragment_devicelist;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter lives in a field, so a recreated view reuses it and its current list.
        if (mAdapter == null) {
            mAdapter = new DeviceAdapter<T>(getBaseActivity(), true);
        }
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_devicelist);
        // Pull-to-refresh is turned off; the list is reloaded in onResume instead.
        mSwipeRefreshLayout.setEnabled(false);
        RelativeLayout toobar = (RelativeLayout) view.findViewById(R.id.layout_devpicker_toolbar);
        toobar.setVisibility(View.VISIBLE);
        View btnBack = toobar.findViewById(R.id.btn_backspace);
        btnBack.setOnClickListener(this);
        ((MarqueeTextView) toobar.findViewById(R.id.txt_device_info)).setText(R.string.setup_camera);
        // Gives the adapter a weak reference to this dialog, so row clicks can read mWhiteList,
        // mFromUid, mToIndex and the listener, and can dismiss the dialog.
        mAdapter.setupPicker(this);
        mListView = (ListView) view.findViewById(R.id.list_devices);
        mListView.setEmptyView(view.findViewById(R.id.emptyview));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        ((FloatingActionButton) view.findViewById(R.id.btn_float_adddev)).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mWhiteList = getArguments().getStringArray(EXTRA_UID_WHITELIST);
            mFromUid = getArguments().getString("extra_p2p_uid");
            // Bundle.getInt returns 0 when the key is missing, and 0 is
            // SCREEN_ORIENTATION_LANDSCAPE. Both show overloads always set this key.
            mScreenOrientation = getArguments().getInt(EXTRA_SCREEN_ORIENTATION);
            mToIndex = getArguments().getInt(EXTRA_DEVIDX, -1);
        }
    }

    /**
     * Does nothing once the fragment has no activity; otherwise it replaces the adapter's contents
     * with the activity's device list.
     */
    private void reloadDeviceList() {
        if (getBaseActivity() == null)
            return;
        mAdapter.update(getBaseActivity().getDevices(false));
    }

    public void onClick(View v) {
        if (isFinishing())
            return;
        int id = v.getId();
        if (R.id.btn_float_adddev == id) {
            // adding a device does nothing here
        } else if (R.id.btn_backspace == id) {
            dismiss();
        }
    }

    /**
     * Receives the source UID and target index given to show, plus the device that was picked.
     */
    public static interface OnDevicePickerListener {
        public void onDevicePicked(String uid, int toIdx, Device dev);
    }

    /**
     * Stored as the row view's tag; position is rewritten on each bind so that a click on a
     * recycled row maps to the device shown in it now.
     */
    public static class DeviceViewHolder {
        int position;
        DeviceItemView devItemView;

        DeviceViewHolder() {
        }
    }

    /**
     * Serves both picker mode, set by the second constructor argument, and plain mode, where a
     * click opens the player.
     */
    public static class DeviceAdapter<T extends ActivityBase> extends AdapterBase<T>
            implements View.OnClickListener, View.OnLongClickListener {
        private boolean mIsPicker = false;
        private WeakReference<DevicePickerDialog<T>> mWeakDlg;
        /**
         * A copy-on-write list lets getView and onClick read it while update replaces its
         * contents.
         */
        private CopyOnWriteArrayList<Device> mDevices = new CopyOnWriteArrayList<Device>();

        public DeviceAdapter(T activity, boolean picker) {
            super(activity);
            mIsPicker = picker;
        }

        public DeviceAdapter(T activity) {
            this(activity, false);
        }

        public CopyOnWriteArrayList<Device> getDevices() {
            return mDevices;
        }

        private void setupPicker(DevicePickerDialog<T> dlg) {
            mWeakDlg = new WeakReference<DevicePickerDialog<T>>(dlg);
        }

        /**
         * AppLocal.reloadDeviceInfos runs before the copy. The caller's list is emptied after
         * copying, so it must not be reused. A null list leaves the adapter empty. The clear and
         * copy happen under the list's own lock.
         */
        public void update(List<Device> l) {
            AppLocal.reloadDeviceInfos(l);
            synchronized (this.mDevices) {
                this.mDevices.clear();
                if (l != null) {
                    this.mDevices.addAll(l);
                    l.clear();
                }
                notifyDataSetChanged();
            }
        }

        public void refresh() {
            AppLocal.refreshDevices(mDevices, null, false);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids do not stay attached to a device when the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DeviceViewHolder holder = null;
            Device d = mDevices.get(position);
            if (view == null) {
                holder = new DeviceViewHolder();
                view = this.getBaseActivity().getLayoutInflater().inflate(R.layout.device_item, null);
                holder.devItemView = (DeviceItemView) view.findViewById(R.id.item_device);
                view.setTag(holder);
            } else {
                holder = (DeviceViewHolder) view.getTag();
            }
            holder.position = position;
            Log.d("mimimimi", "deviceNAME===" + d.name + ",   deviceStatus=====" + d.connState);
            // The image is dimmed unless connState is 32769 or the device can be woken.
            holder.devItemView.setImageTransparency(d.connState != 32769 && !d.canWakeUp);

            holder.devItemView.setState(d.connState);
            holder.devItemView.setHid(d.uid);
            holder.devItemView.setName(d.name);
            holder.devItemView.setDevInfo(null);
            holder.devItemView.loadSnapshot(d.uid);
            view.setOnClickListener(this);
            return view;
        }

        /**
         * Looks up the device by the tag's position. It does nothing while the activity is
         * finishing.
         */
        public void onClick(View v) {
            if (this.isFinishing())
                return;
            final DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            final Device d = this.mDevices.get(holder.position);
            if (mIsPicker) {
                DevicePickerDialog<T> dlgFragment = null;
                // If the dialog has been collected, or a previous pick has already cleared the
                // reference, the click is ignored.
                if (mWeakDlg != null && (dlgFragment = mWeakDlg.get()) != null) {
                    if (dlgFragment.mWhiteList != null) {
                        // A device whose UID appears in mWhiteList cannot be picked: a toast names
                        // the UID and the listener is not called.
                        for (String uid : dlgFragment.mWhiteList) {
                            if (uid != null && d.uid.equals(uid)) {
                                toast(formatString(R.string.pick_camera_in_whitelist, uid));
                                return;
                            }
                        }
                    }
                    if (dlgFragment.mOnDevicePickerListener != null)
                        dlgFragment.mOnDevicePickerListener.onDevicePicked(dlgFragment.mFromUid, dlgFragment.mToIndex, d);
                    dlgFragment.dismiss();
                    // Dropping the reference makes further row clicks do nothing, so one dialog
                    // reports at most one device through this path.
                    mWeakDlg.clear();
                    mWeakDlg = null;
                }
            } else {
                // A wakeable device that is not connected gets a wake request on a separate
                // thread; the player starts at once without waiting for it.
                if (d.canWakeUp && !d.isConnnected) {
                    final DeviceWakenApi api = new DeviceWakenApi();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            api.wakeDev(d.uid);
                        }
                    }).start();
                }
                // PlayerActivity receives the user, the UID and the device name under the same
                // keys this package uses elsewhere.
                String user = getBaseActivity().getUser_2();
                Intent intent = new Intent(getBaseActivity(), PlayerActivity.class);
                intent.putExtra("extra_user", user);
                intent.putExtra("extra_p2p_uid", d.uid);
                intent.putExtra("extra_device_name", d.name);
                dbg.w("intent to play: " + d, holder.position);
                getBaseActivity().startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only shows a toast with the device's string form; getView registers no long-click
            // listener on rows.
            DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            Device d = this.mDevices.get(holder.position);
            toast(d + " on long click");
            return true;
        }
    }

    /**
     * Reports the device at this position with the stored UID and index, then dismisses; this path
     * does not consult mWhiteList.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Device d = (Device) mAdapter.getItem(position);
        if (mOnDevicePickerListener != null) {
            mOnDevicePickerListener.onDevicePicked(mFromUid, mToIndex, d);
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseActivity() != null && getBaseActivity() instanceof PlayerActivity) {
            // PlayerActivity supplies the orientation it saved itself, which onPause restores.
            mLastScreenOrientation = ((PlayerActivity) getBaseActivity()).getLastOrientation();
            dbg.i(" if setRequestedOrientation: " + mLastScreenOrientation);
        } else {
            // This is a Configuration value (1 portrait, 2 landscape), not an ActivityInfo one;
            // onPause maps it back.
            mLastScreenOrientation = getResources().getConfiguration().orientation;
            dbg.i(" else setRequestedOrientation: " + mLastScreenOrientation);
        }
        dbg.i("setRequestedOrientation: " + mLastScreenOrientation);
        // Forces the orientation given to show for as long as the picker is in front.
        getBaseActivity().setRequestedOrientation(mScreenOrientation);
        // When isCyuLifeSingle is true the list is not reloaded, so the adapter keeps what it held
        // before, which is empty on the first show.
        if (!AppLocal.isCyuLifeSingle())
            reloadDeviceList();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onPause() {
        // restores the orientation the activity had before the picker was shown
        switch (mLastScreenOrientation) {
            // SCREEN_ORIENTATION_PORTRAIT and Configuration.ORIENTATION_PORTRAIT are both 1, so a
            // saved portrait value of either kind lands here.
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // Configuration.ORIENTATION_LANDSCAPE is 2. A phone held sideways under a non-player
            // activity saves 2 in onResume, and this case turns it into
            // SCREEN_ORIENTATION_LANDSCAPE rather than passing 2 through. Any other value is
            // passed on unchanged by the default case.
            case Configuration.ORIENTATION_LANDSCAPE:
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                getBaseActivity().setRequestedOrientation(mLastScreenOrientation);
                break;
        }
        super.onPause();
    }
}
