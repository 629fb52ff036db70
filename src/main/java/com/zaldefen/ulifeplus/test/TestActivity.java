/*
 * Drives a manual test screen for the camera calls in CyuLifeApi. onCreate inflates activity_test,
 * creates a main-looper Handler and wires the views. Each button click reads its EditText fields,
 * checks that they are non-empty and calls the matching CyuLifeApi method, which uses whatever
 * host and session key CyuLifeApi currently holds. Callback results appear as text in mTvInfo
 * through output, which posts to the main looper. A successful list query fills the ListView
 * through CameraListAdapter.
 */
package com.zaldefen.ulifeplus.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.net.cyulife.CyuLifeApi;
import com.zaldefen.ulifeplus.net.cyulife.GosgamCallBack;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeBaseResponse;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeCamera;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeGetCameraListResponse;

import java.util.Date;
import java.util.List;

public class TestActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "com.zaldefen.cyulife.MainActivity";

    private Context mContext;
    /**
     * Bound to the main looper, so Runnables posted from callbacks update views on the UI thread.
     */
    private Handler mHandler;

    /**
     * Progress overlay, shown and hidden through showProgressBar and hideProgressBar.
     */
    private FrameLayout mFlProgress;
    private EditText mEtAddCameraId;
    private EditText mEtAddCameraName;
    private Button mBtnAddCamera;
    private Button mBtnQueryCamera;
    private EditText mEtAuthCameraId;
    private Button mBtnAuthCamera;
    private TextView mTvInfo;
    private ListView mLvCameraList;
    /**
     * Holds the last camera list returned by a successful query. It is empty until then.
     */
    private CameraListAdapter mCameraListAdapter;
    private EditText mEtDelCameraId;
    private Button mBtnDelCamera;
    private EditText mEtModCameraId;
    private EditText mEtModCameraName;
    private Button mBtnModCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, because findViewById can only find views in
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mContext = this;
        // output and the progress helpers post through this Handler.
        mHandler = new Handler(Looper.getMainLooper());
        initViews();
    }

    private void initViews() {
        mFlProgress = (FrameLayout) findViewById(R.id.fl_progress);

        mEtAddCameraId = (EditText) findViewById(R.id.et_add_camera_id);
        mEtAddCameraName = (EditText) findViewById(R.id.et_add_camera_name);
        mBtnAddCamera = (Button) findViewById(R.id.btn_add_camera);
        // Every button's click goes to onClick, which picks the action by view id.
        mBtnAddCamera.setOnClickListener(this);
        mBtnQueryCamera = (Button) findViewById(R.id.btn_query_camera);
        mBtnQueryCamera.setOnClickListener(this);

        mEtAuthCameraId = (EditText) findViewById(R.id.et_auth_camera_id);
        mBtnAuthCamera = (Button) findViewById(R.id.btn_auth_camera);
        mBtnAuthCamera.setOnClickListener(this);

        mEtDelCameraId = (EditText) findViewById(R.id.et_del_camera_id);
        mBtnDelCamera = (Button) findViewById(R.id.btn_del_camera);
        mBtnDelCamera.setOnClickListener(this);

        mEtModCameraId = (EditText) findViewById(R.id.et_mod_camera_id);
        mEtModCameraName = (EditText) findViewById(R.id.et_mod_camera_name);
        mBtnModCamera = (Button) findViewById(R.id.btn_mod_camera);
        mBtnModCamera.setOnClickListener(this);

        mTvInfo = (TextView) findViewById(R.id.tv_info);

        mLvCameraList = (ListView) findViewById(R.id.lv_camera_list);
        // The adapter starts with no list, so getCount returns 0 and the ListView is empty.
        mCameraListAdapter = new CameraListAdapter();
        mLvCameraList.setAdapter(mCameraListAdapter);
    }

    /**
     * Posts the text instead of setting it directly, so callers may run on any thread. Posts run
     * in order, so the last message posted is the one left on screen.
     */
    private void output(final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvInfo.setText(info);
            }
        });
    }

    /**
     * The visibility change is posted for the same reason as in output.
     */
    private void showProgressBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgressBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Any id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_add_camera:
                addCamera();
                break;
            case R.id.btn_auth_camera:
                authCamera();
                break;
            case R.id.btn_del_camera:
                delCamera();
                break;
            case R.id.btn_mod_camera:
                modCamera();
                break;
            case R.id.btn_query_camera:
                queryCameraList();
                break;
            default:
                break;
        }
    }

    private void addCamera() {
        // An empty id or name shows a toast and returns before any request is sent. The id is
        // checked first, so when both are empty only the id message appears.
        final String id = mEtAddCameraId.getText().toString();
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(mContext, "摄像头id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = mEtAddCameraName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "摄像头name不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        CyuLifeApi.addCamera(id, name, new GosgamCallBack<CyuLifeBaseResponse>() {
            @Override
            public void onSuccess(CyuLifeBaseResponse response) {
                // The name of the thread that delivers onSuccess is added to the message, which
                // shows which thread runs the callback.
                Thread thread = Thread.currentThread();
                if (response.getRet() == 0)
                    output("添加摄像头成功！id=" + id + ", name=" + name + ",thread:" + thread.getName());
            }

            @Override
            public void onFail(String msg) {
                // code=-1 is fixed text, because onFail receives only the message and not the
                // server's ret.
                output("添加摄像头失败！code=-1, msg=" + msg + ", id=" + id + ", name=" + name);
            }
        });
    }

    private void queryCameraList() {
        CyuLifeApi.queryCameraList(new GosgamCallBack<CyuLifeGetCameraListResponse>() {
            @Override
            public void onSuccess(CyuLifeGetCameraListResponse response) {
                if (response.getRet() == 0) {
                    output("查询摄像头成功");
                    // Swaps in the returned list and refreshes the ListView. A null list shows as
                    // empty because of the check in getCount.
                    mCameraListAdapter.setCameraList(response.getCamera_list());
                }
            }

            @Override
            public void onFail(String msg) {
                // The timestamp tells repeated failures apart in mTvInfo.
                output("查询摄像头失败！code=-1, msg=" + msg + " " + new Date().toString());
            }
        });
    }

    private void authCamera() {
        final String id = mEtAuthCameraId.getText().toString();
        // Same empty-id guard as addCamera: with no id, no request is sent.
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(mContext, "摄像头id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        CyuLifeApi.authCamera(id, new GosgamCallBack<CyuLifeBaseResponse>() {
            @Override
            public void onSuccess(CyuLifeBaseResponse response) {
                if (response.getRet() == 0)
                    output("摄像头鉴权成功！id=" + id);
            }

            @Override
            public void onFail(String msg) {
                output("摄像头鉴权失败！code=-1, msg=" + msg + ", id=" + id);
            }
        });
    }

    private void delCamera() {
        final String id = mEtDelCameraId.getText().toString();
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(mContext, "摄像头id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Delete follows the same guard-then-call pattern, and only the message text differs.
        CyuLifeApi.delCamera(id, new GosgamCallBack<CyuLifeBaseResponse>() {
            @Override
            public void onSuccess(CyuLifeBaseResponse response) {
                if (response.getRet() == 0)
                    output("删除摄像头成功！id=" + id);
            }

            @Override
            public void onFail(String msg) {
                output("删除摄像头失败！code=-1, msg=" + msg + ", id=" + id);
            }
        });

    }

    private void modCamera() {
        final String id = mEtModCameraId.getText().toString();
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(mContext, "摄像头id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = mEtModCameraName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "摄像头name不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // id and name are final locals, so the anonymous callback can quote them in its messages.
        CyuLifeApi.modCamera(id, name, new GosgamCallBack<CyuLifeBaseResponse>() {
            @Override
            public void onSuccess(CyuLifeBaseResponse response) {
                if (response.getRet() == 0)
                    output("修改摄像头成功！id=" + id + ", name=" + name);
            }

            @Override
            public void onFail(String msg) {
                output("修改摄像头失败！code=-1, msg=" + msg + ", id=" + id + ", name=" + name);
            }
        });

    }

    /**
     * Renders each camera as a plain TextView built in code, with no layout resource.
     */
    private class CameraListAdapter extends BaseAdapter {

        private List<CyuLifeCamera> mCameraList;

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView can be attached before any query.
            return mCameraList == null ? 0 : mCameraList.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads the current list directly. The ListView only asks for positions below
            // getCount.
            return mCameraList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = null;
            // A new TextView is styled only when no recycled view is passed in. A recycled one
            // already has that styling and just gets new text below.
            if (convertView == null) {
                item = new TextView(parent.getContext());
                item.setGravity(Gravity.CENTER_VERTICAL);
                // Converts 20dp to pixels for the current screen. For example, 20 × density 2.0 =
                // 40 px. The int cast drops any fraction, so 20 × 1.33 = 26.6 becomes 26.
                int dp20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, parent.getResources().getDisplayMetrics());
                item.setPadding(dp20, dp20, dp20, dp20);
                // Opaque black text on an opaque white background: the high byte 0xFF is the
                // alpha.
                item.setTextColor(0xFF000000);
                item.setBackgroundColor(0xFFFFFFFF);
                // Text size is given in sp, so it scales with the user's font size setting.
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                item = (TextView) convertView;
            }
            CyuLifeCamera camera = mCameraList.get(position);
            // The text is set on every call, whether the view is new or recycled, so a reused row
            // never shows a previous camera.
            item.setText("id=" + camera.getId() + ", name=" + camera.getName());
            return item;
        }

        public void setCameraList(List<CyuLifeCamera> cameraList) {
            // Stores the given list by reference and calls notifyDataSetChanged, so the ListView
            // asks again for the count and the row views.
            mCameraList = cameraList;
            notifyDataSetChanged();
        }
    }
}
