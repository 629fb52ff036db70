/*
 * Shows the current user's camera devices in a swipe-to-refresh list and opens a device's live
 * view when a row is tapped. The list comes from one of three places, depending on the app mode:
 * the CyuLife cloud camera list when the app was started from Elife, the Ulifeplus server list
 * (through DevAndUserManager) otherwise, or devices the activity has cached locally. Each reload
 * builds a fresh list of Device objects. It rewrites this user's database rows, passes the list to
 * AppLocal.refreshDevices and then hands it to the adapter. A swipe runs mRefreshRunnable on a
 * worker thread, which passes its list work to send or sendDelayed. Tapping a row triggers a
 * reconnect when needed and, in Elife mode, a cloud authorization before PlayerActivity starts.
 */
package com.zaldefen.ulifeplus.fragment;

import android.content.Intent;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.FloatingActionButton;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.FragmentBase;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.DevicePickerDialog;
import com.zaldefen.ulifeplus.listener.MainPageViewClickListener;
import com.zaldefen.ulifeplus.net.DeviceWakenApi;
import com.zaldefen.ulifeplus.net.cyulife.CyuLifeApi;
import com.zaldefen.ulifeplus.net.cyulife.GosgamCallBack;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeBaseResponse;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeCamera;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeGetCameraListResponse;
import com.zaldefen.ulifeplus.ulifeplusmanage.DevAndUserManager;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.GetDevListResp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * desc:设备列表界面
 */
public class DeviceListFragment extends FragmentBase<ActivityBase>
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Gets clicks from the floating add-device button; while it is null, taps on that button do
     * nothing.
     */
    private MainPageViewClickListener mViewClickListener;

    /**
     * Built only once, in onViewCreated, and kept afterwards; the reload methods treat a null
     * adapter as "view not set up yet" and return early.
     */
    private DevicePickerDialog.DeviceAdapter<ActivityBase> mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mRefresh;

    /**
     * The worker running mRefreshRunnable; onRefresh interrupts and replaces it on every swipe.
     */
    private Thread mRefreshThread;

    public void reloadAncDevices() {
        if (mAdapter == null ) {
            return;
        }
        // The spinner is stopped before any early return, so an empty server list still ends the
        // refresh animation.
        mRefresh.setRefreshing(false);
        List<UlifeplusDevice> UlifeplusDevices = DevAndUserManager.getInstance().getUlifeplusDevices();
        CopyOnWriteArrayList<Device> temDevlist = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Device> oldDevlist = mAdapter.getDevices();
        final String userId = getBaseActivity().getUser_2();
        // This user's rows are deleted before the emptiness check, so a null or empty server list
        // leaves the database empty for the user while the adapter keeps showing its old items.
        getBaseActivity().getDbHelper().removeDevices(userId);
        if (UlifeplusDevices == null || UlifeplusDevices.size()==0) {
            return;
        }
        // Merge path: a server device whose uid matches a shown one takes that item's pushEnable.
        // If the names differ, it also takes the shown name, and ownership comes from getUserRight
        // (0 means owner). Example: server "Cam1" and shown "Front door" give a row named "Front
        // door".
        if(oldDevlist != null && oldDevlist.size() != 0) {
            for(UlifeplusDevice ulifeplusDevice : UlifeplusDevices) {
                Device dev = new Device(userId, ulifeplusDevice);
                dev.pushEnable = true;
                for(Device itemDev : oldDevlist) {
                    if(dev.uid.equals(itemDev.uid)){
                        if (!dev.name.equals(itemDev.name)) {
                            if(ulifeplusDevice.getUserRight() == 0){
                                dev.setOwner(true);
                            } else {
                                dev.setOwner(false);
                            }
                            dev.setName(itemDev.name);
                        }
                        dev.pushEnable = itemDev.pushEnable;
                        break;
                    }
                }
                temDevlist.add(dev);
                // Owners are stored with the user id as owner id and everyone else with the fixed
                // placeholder string; this overload also stores pushEnable, unlike the first-load
                // path below.
                getBaseActivity().getDbHelper().addDevice(userId,
                        dev.uid,
                        dev.name,
                        dev.isOwner() ? userId : "[ZALDEFEN-Ulifeplus-device]",
                        dev.pushEnable);
            }
        } else {
            // First load, with nothing shown yet: no merging, every device starts with push
            // enabled, and ownership is decided directly from getUserRight.
            for(UlifeplusDevice ulifeplusDevice : UlifeplusDevices) {
                Device dev = new Device(userId, ulifeplusDevice);
                String mOwnerId = ulifeplusDevice.getUserRight() == 0 ? userId : "[ZALDEFEN-Ulifeplus-device]";
                dev.pushEnable = true;
                temDevlist.add(dev);
                getBaseActivity().getDbHelper().addDevice(userId, dev.uid, dev.name, mOwnerId);
            }
        }
        AppLocal.refreshDevices(temDevlist, mDbHelper, true);
        dbg.d("york&& reloadAncDevices:"+temDevlist.size());
        mAdapter.update(temDevlist);

        // Wake-state checks run only in builds whose is_voox flag is true.
        if(getResources().getBoolean(R.bool.is_voox)) {
            refreshDevWakeState(mAdapter.getDevices());
        }
    }

    /**
     * Called from the getDevlist success callbacks. Unlike reloadAncDevices, a matched device
     * keeps the server's name, while its owner flag and pushEnable are refreshed. An empty server
     * list also clears the adapter instead of leaving it unchanged.
     */
    public void reloadUlifeDevices() {
        if (mAdapter == null ) {
            return;
        }
        mRefresh.setRefreshing(false);
        List<UlifeplusDevice> UlifeplusDevices = DevAndUserManager.getInstance().getUlifeplusDevices();
        CopyOnWriteArrayList<Device> temDevlist = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Device> oldDevlist = mAdapter.getDevices();
        // Checked after the adapter list is read but before getUser_2 is needed.
        if(getBaseActivity() == null) {
            return;
        }
        final String userId = getBaseActivity().getUser_2();
        getBaseActivity().getDbHelper().removeDevices(userId);
        if (UlifeplusDevices != null && UlifeplusDevices.size() != 0) {
            if(oldDevlist != null && oldDevlist.size() != 0) {
                for(UlifeplusDevice ancDevices : UlifeplusDevices) {
                    Device dev = new Device(userId, ancDevices);
                    dev.pushEnable = true;
                    for(Device itemDev : oldDevlist) {
                        if(dev.uid.equals(itemDev.uid)){
                            // Ownership is set on every uid match here, not only when the names
                            // differ.
                            if(ancDevices.getUserRight() == 0){
                                dev.setOwner(true);
                            } else {
                                dev.setOwner(false);
                            }
                            dev.pushEnable = itemDev.pushEnable;
                            break;
                        }
                    }
                    temDevlist.add(dev);
                    getBaseActivity().getDbHelper().addDevice(userId,
                            dev.uid,
                            dev.name,
                            dev.isOwner() ? userId : "[ZALDEFEN-Ulifeplus-device]",
                            dev.pushEnable);
                }
            } else {
                for(UlifeplusDevice ancDevices : UlifeplusDevices) {
                    Device dev = new Device(userId, ancDevices);
                    String mOwnerId = ancDevices.getUserRight() == 0 ? userId : "[ZALDEFEN-Ulifeplus-device]";
                    dev.pushEnable = true;
                    temDevlist.add(dev);
                    getBaseActivity().getDbHelper().addDevice(userId, dev.uid, dev.name, mOwnerId);
                }
            }
        } else {
            // An empty server result pushes an empty list to the cache and the adapter, so the
            // list's empty view appears.
            getBaseActivity().getDbHelper().removeDevices(userId);
            AppLocal.refreshDevices(temDevlist, mDbHelper, true);
            mAdapter.update(temDevlist);
            return;
        }
        AppLocal.refreshDevices(temDevlist, mDbHelper, true);
        dbg.d("york&& reloadAncDevices:"+temDevlist.size());
        mAdapter.update(temDevlist);

        if(getResources().getBoolean(R.bool.is_voox)) {
            refreshDevWakeState(mAdapter.getDevices());
        }
    }

    /**
     * Asks DeviceWakenApi for each device's status on a new thread. A status equal to
     * StatusUnexpted sets canWakeUp to true, and this method never sets it back to false. The flag
     * is written straight onto the Device objects the adapter holds, so reloadDeviceState is what
     * redraws rows with it.
     */
    public void refreshDevWakeState(final CopyOnWriteArrayList<Device> devices) {
        if(!getResources().getBoolean(R.bool.is_voox))
            return;

        if (devices == null || devices.size() <= 0)
            return;

        new Thread(new Runnable() {
            // Lives inside the anonymous Runnable, so each call builds its own API instance the
            // first time run executes.
            private DeviceWakenApi mWakenApi;

            @Override
            public void run() {
                if (mWakenApi == null) {
                    mWakenApi = new DeviceWakenApi();
                }
                // Iterating a CopyOnWriteArrayList walks a snapshot, so the adapter can swap lists
                // while this loop runs without a ConcurrentModificationException.
                for (Device device : devices) {
                    if(device == null) continue;

                    int status = mWakenApi.reqDevStatus(device.uid);
                    if (status == DeviceWakenApi.StatusUnexpted) {
                        device.canWakeUp = true;
                    }
                }
            }
        }).start();
    }

    public static DeviceListFragment newInstance(Bundle bundle) {
        DeviceListFragment fragment = new DeviceListFragment();
        // The arguments bundle is kept by the framework and comes back after the fragment is
        // recreated.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.fragment_devicelist;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses the adapter when the view is recreated, so items already loaded are not lost.
        if (mAdapter == null) {
            mAdapter = new DevicePickerDialog.DeviceAdapter<ActivityBase>(getBaseActivity());
        }
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_devicelist);
        mListView = (ListView) view.findViewById(R.id.list_devices);
        // The empty view shows whenever the adapter has zero items.
        mListView.setEmptyView(view.findViewById(R.id.emptyview));
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        //添加监听器
        FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.btn_float_adddev);
        // The fragment handles this click itself in onClick, which forwards it to
        // mViewClickListener.
        button.setOnClickListener(this);

        mRefresh.setOnRefreshListener(this);
        // The first load asks the server; later swipes call reloadDeviceList(false).
        reloadDeviceList(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    }

    public void clearDeviceList() {
        if(mAdapter == null){
            return;
        }
        dbg.d("york&& clearDeviceList:");
        mAdapter.update(Collections.<Device>emptyList());
    }

    //设备列表的数据填充
    public void reloadDeviceList(boolean fromServer) {
        // Elife mode shows the activity's cached devices at once, then replaces them when the
        // cloud camera list arrives.
        if (((AppLocal)getBaseActivity().getApplication()).isFromElife()) {
            mAdapter.update(getBaseActivity().getDevices(true));
            //拉取数据返回0成功后，则进行更新
            CyuLifeApi.queryCameraList(new GosgamCallBack<CyuLifeGetCameraListResponse>() {
                @Override
                public void onSuccess(CyuLifeGetCameraListResponse response) {
                    // When ret is nonzero, the list is left as it is.
                    if (response.getRet() == 0) {
                        List<CyuLifeCamera> camera_list = response.getCamera_list();
                        CopyOnWriteArrayList<Device> temDevlist = new CopyOnWriteArrayList<>();
                        Device re;
                        //将数据通过方法转换--创建新集合，为后面添加数据做准备
                        for (CyuLifeCamera camera : camera_list) {
                            re = camera2Device(camera);
                            if (re != null) {
                                temDevlist.add(re);
                                getBaseActivity().getDbHelper().addDevice(getBaseActivity().getUser_2(),
                                        re.uid, re.name, getBaseActivity().getUser_2());
                            }
                        }
                        //刷新缓存数据
                        AppLocal.refreshDevices(temDevlist, mDbHelper, true);
                        //填充数据
                        mAdapter.update(temDevlist);
                    }
                    // The spinner stops whatever ret was, since the callback itself succeeded.
                    if (mRefresh != null)
                        mRefresh.setRefreshing(false);
                }
                @Override
                public void onFail(String msg) {
                    dbg.e("queryCameraList failed:"+msg);
                    if (mRefresh != null)
                        mRefresh.setRefreshing(false);
                }
            });
        } else if (getBaseActivity() !=null && !AppLocal.isCyuLifeSingle()){
            if (fromServer) {
                try {
                    UlifeplusApi.getInstance().getDevlist(
                            new RequestCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            // A null object or a nonzero result code leaves the list as it is.
                            if(object == null) {
                                return;
                            }
                            GetDevListResp resp = (GetDevListResp) object;
                            if(resp == null) {
                                return;
                            }
                            //设备列表拉取成功后的处理
                            if(resp.getResultCode() == 0) {
                                reloadUlifeDevices();
                            }
                        }

                        @Override
                        public void onFailed(String messaage) {

                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the request land here; the cached list
                    // is still shown below.
                    e.printStackTrace();
                }

            } else {
                if(mRefresh != null) {
                    mRefresh.setRefreshing(false);
                }
            }
            dbg.d("york&& reloadDeviceList:"+getBaseActivity().getDevices(true).size());
            mAdapter.update(getBaseActivity().getDevices(true));
        } else if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * Returns null when the camera is null or the fragment has no activity; reloadDeviceList skips
     * null results. The user is set only when the user id is not empty.
     */
    private Device camera2Device(CyuLifeCamera camera) {
        if (camera == null) {
            dbg.e("Get no device from elife-clound");
            return null;
        }
        Device re = new Device(camera.getId(), camera.getName());
        if (getBaseActivity() == null) {
            return null;
        }
        if (!TextUtils.isEmpty(getBaseActivity().getUser_2()))
            re.user = getBaseActivity().getUser_2();
        return re;
    }

    /**
     * Redraws the existing rows, for example after refreshDevWakeState has changed canWakeUp,
     * without loading a new list.
     */
    public void reloadDeviceState() {
        if (getBaseActivity() != null) {
            mAdapter.refresh();
            mListView.invalidateViews();
        }
    }

    @Override
    public void onRefresh() {
        // Set here as well because this method may also be entered other than through a swipe.
        mRefresh.setRefreshing(true);

        if(mRefreshThread != null) {
            // The old thread gets an interrupt request and its reference is dropped before a new
            // worker starts.
            mRefreshThread.interrupt();
            mRefreshThread = null;
        }
        mRefreshThread = new Thread(mRefreshRunnable, "refreshThread-list");
        mRefreshThread.start();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while the host is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_float_adddev:
                if (mViewClickListener != null) {
                    int id = view.getId();
                    // Only the view id is passed; the payload is always null here.
                    mViewClickListener.onViewClick(id, null);
                }
                break;
        }
    }


    /**
     * 列表项点击
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A reconnect is forced when the camera is not connected or its TUTK session has timed
        // out. Offline cameras are then not opened, though the reconnect has already begun.
        Device device = (Device) mAdapter.getItem(i);
        TutkCamera camera = AppLocal.getIpCamera(device.uid);
        if (!camera.isConnnected() || AppLocal.isTutkTimeout(device.uid)) {
            AppLocal.forceReconnect(device.uid);
        }
        if (camera.isOffline()) {
            return;
        }
        // Elife devices must pass cloud authorization before the player opens; others open at
        // once.
        if (mAppLocal.isFromElife()) {
            authCyuLifeDevice(device);
        } else {
            toPalyerActivity(device);
        }
    }

    /**
     * Passes the user id, the P2P uid and the device name to PlayerActivity under these extra
     * keys.
     */
    private void toPalyerActivity(Device device) {
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        intent.putExtra("extra_user", getBaseActivity().getUser_2());
        intent.putExtra("extra_p2p_uid", device.uid);
        intent.putExtra("extra_device_name", device.name);
        getContext().startActivity(intent);
    }

    /**
     * 对设备鉴权，成功后进入播放界面
     */
    private void authCyuLifeDevice(final Device device) {
        // A null device or empty uid does nothing; no request is sent.
        if (device == null) {
            return;
        }
        String uid = device.uid;
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        CyuLifeApi.authCamera(uid, new GosgamCallBack<CyuLifeBaseResponse>() {
            @Override
            public void onSuccess(CyuLifeBaseResponse cyuLifeBaseResponse) {
                // A nonzero ret does nothing, with no toast; the toast appears only when the
                // request itself fails.
                if (cyuLifeBaseResponse.getRet() == 0) {
                    dbg.d("auth camera success");
                    toPalyerActivity(device);
                }
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(getContext(), "鉴权失败", Toast.LENGTH_SHORT).show();
                dbg.d("auth camera error,error msg->>>" +msg);
            }
        });
    }

    /**
     * Runs on refreshThread-list and passes all list and spinner work through send. Branch order:
     * a missing activity only stops the spinner. Elife or hasUserManager builds reload from cache
     * and recheck wake states. Other non-single modes load through loadPublicVerDevices. CyuLife
     * single mode only stops the spinner.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getBaseActivity() == null) {
                send(new Runnable() {
                    @Override
                    public void run() {
                        mRefresh.setRefreshing(false);
                    }
                });
                return;
            }

            if(mAppLocal.isFromElife() || getResources().getBoolean(R.bool.hasUserManager)){
                send(new Runnable() {
                    @Override
                    public void run() {
                        // fromServer is false, so in Ulifeplus mode this shows the cached devices
                        // without a server request.
                        reloadDeviceList(false);
                        if(mAdapter != null) {
                            refreshDevWakeState(mAdapter.getDevices());
                        }
                    }
                });
            } else if(!AppLocal.isCyuLifeSingle()){
                send(new Runnable() {
                    @Override
                    public void run() {
                        loadPublicVerDevices();
                    }
                });
            } else {
                send(new Runnable() {
                    @Override
                    public void run() {
                        mRefresh.setRefreshing(false);
                    }
                });
            }
        }

        private void loadPublicVerDevices() {
            if(getResources().getBoolean(R.bool.hasUserManager) && !AppLocal.isCyuLifeSingle()) {
                try {
                    UlifeplusApi.getInstance().getDevlist(
                            new RequestCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            if(object == null) {
                                return;
                            }
                            GetDevListResp resp = (GetDevListResp) object;
                            if(resp == null) {
                                return;
                            }
                            //设备列表拉取成功后的处理
                            if(resp.getResultCode() == 0) {
                                reloadUlifeDevices();
                            }
                        }

                        @Override
                        public void onFailed(String messaage) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRefresh.setRefreshing(true);
            } else {
                // Reads the activity's devices without a server call and forces a reconnect for
                // each one not connected; invalidIdx counts those reconnects.
                final List<Device> devices = getBaseActivity().getDevices(false);
                int invalidIdx = 0;
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);

                    if (device.isConnnected)
                        continue;

                    AppLocal.forceReconnect(device.uid);

                    invalidIdx += 1;
                }

                // When any reconnect was started the update waits 1000 ms through sendDelayed,
                // otherwise it goes out at once. Example: three devices with one disconnected give
                // invalidIdx 1, so the list shows after the delay.
                if (invalidIdx > 0) {
                    sendDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dbg.d("york&& loadPublicVerDevices0:"+devices.size());
                            mAdapter.update(devices);
                            mRefresh.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    send(new Runnable() {
                        @Override
                        public void run() {
                            dbg.d("york&& loadPublicVerDevices:"+devices.size());
                            mAdapter.update(devices);
                            mRefresh.setRefreshing(false);
                        }
                    });
                }

            }
        }
    };

    /**
     * Replaces any listener set earlier; passing null turns off the add-device button's
     * forwarding.
     */
    public void setViewClickListener(MainPageViewClickListener viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

}
