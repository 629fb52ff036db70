/*
 * Shows a camera's recorded events as a two-level list: first the dates the camera returns, then,
 * after a date is tapped, a video row and a picture row that open EventListOfFileDialog for that
 * date and file type. getDate asks the camera for the list and posts a 5-second timeout message.
 * The camera's reply and the timeout both come back through onHandleFramgentUiMessage and are told
 * apart by arg1. The isDir flag records which level is showing, and refresh, back and row clicks
 * all read it. One adapter serves both levels by swapping its backing list between mDirList and
 * mTypeList.
 */
package com.zaldefen.ulifeplus.fragment;

import android.content.Context;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.MarqueeTextView;
import android.zaldefen.view.SilderListView;
import android.zaldefen.view.ViewsUtils;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.dialog.EventListOfFileDialog;
import com.zaldefen.ulifeplus.listener.SwipeListViewOnScrollListener;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventListFragment extends MediaBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Caches the three views of one row so recycled rows skip findViewById; all three share one
     * click listener and carry the same position tag.
     */
    private static class ViewHolde {
        public ViewHolde(View view) {
            txt_name = (MarqueeTextView) view.findViewById(R.id.txt_eventfile_name);
            img_type = (ImageView) view.findViewById(R.id.img_eventfile_type);
            img_operation = (ImageView) view.findViewById(R.id.img_eventfile_operation);
        }

        public MarqueeTextView txt_name;
        public ImageView img_type;
        public ImageView img_operation;
    }

    private TutkCamera mIpCamera;
    private SwipeRefreshLayout mRefreshLayout;
    private SilderListView mListView;
    private String mTitle;
    private List<String> mDirList;
    /**
     * Drops a date row by position and redraws; it edits mDirList, which is the adapter's list
     * while the date level is showing.
     */
    private final EventDirAdpater.OnHolderCallback mCallback = new EventDirAdpater.OnHolderCallback() {
        @Override
        public void onHolderClick(int position) {
            mDirList.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    };
    private EventDirAdpater<String> mAdapter;
    private MarqueeTextView mTxtTitle;
    private String mPath;
    private List<String> mTypeList;
    /**
     * True while the date level shows; refresh works only then, and row clicks and back act
     * differently at each level.
     */
    private boolean isDir;
    private CoverView mConverView;
    private SwipeListViewOnScrollListener mListViewOnScrollListener;
    private ViewStub mStubNotTF;
    /**
     * Value of arg1 in the self-posted timeout message, kept apart from camera event types such as
     * 972.
     */
    private final int EVENT_REQUEST_TIMEOUT = -11;
    /**
     * Delay in milliseconds (5000) before an unanswered request shows the timeout text.
     */
    private final long REQUEST_TIMEOUT = 5 * 1000;
    /**
     * Serves both as the timeout text and as the obj token that lets removeMessages find the
     * pending timeout message.
     */
    private String mTimeout;
    private String mEmpty;
    private TextView mTxtMess;
    /**
     * Set by each new request so that only the first reply to it clears the old rows and cancels
     * the timeout.
     */
    private boolean isRequestList;

    public static EventListFragment newInstance(Bundle argument) {
        EventListFragment f = new EventListFragment();
        f.setArguments(argument);
        return f;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDirList = new ArrayList<>();
        mTypeList = new ArrayList<>();
        View title = view.findViewById(R.id.pnl_titlebar);
        title.setVisibility(View.GONE);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshlayout_eventlist);
        mListView = (SilderListView) view.findViewById(R.id.list_eventlist);
        mConverView = (CoverView) view.findViewById(R.id.coverview);
        mRefreshLayout.setOnRefreshListener(this);
        // The adapter starts on mDirList itself, so edits to that list show after
        // notifyDataSetChanged.
        mAdapter = new EventDirAdpater<>(mDirList, getBaseActivity(), mCallback, this);
        mTxtMess = (TextView) view.findViewById(R.id.txt_event_empty);
        mListView.setAdapter(mAdapter);
        // The empty view doubles as the status text, showing the timeout or no-record message
        // whenever there are no rows.
        mListView.setEmptyView(mTxtMess);
        // The title view is looked up in the host activity's layout, not in this fragment's view.
        mTxtTitle = (MarqueeTextView) getActivity().findViewById(R.id.txt_playertitle);
        mTxtTitle.setText(R.string.video_replay);

        mListViewOnScrollListener = new SwipeListViewOnScrollListener(mRefreshLayout);
        mListView.setOnScrollListener(mListViewOnScrollListener);

        mEmpty = getString(R.string.event_no_record);
        mTimeout = getString(R.string.request_timeout);

        // Order matters: onClick treats row 0 as video and any other row as picture.
        mTypeList.add(getString(R.string.event_type_video));
        mTypeList.add(getString(R.string.event_type_pic));

        // Inflated only when the camera reports no TF card.
        mStubNotTF = (ViewStub) view.findViewById(R.id.stub_not_tf);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers for camera events on every resume but fetches only when no rows are loaded, so
        // coming back to a filled list does not request again.
        mIpCamera = getBaseActivity().getIpCamera();

        if (mIpCamera != null) {
            mIpCamera.addEventCallback(this);
            if (mAdapter.getCount() < 1) {
                getDate();
                mConverView.showLoading();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIpCamera != null) {
            // Cancels only the pending timeout: removeMessages matches both what and the mTimeout
            // object, so queued replies carrying a response object stay queued.
            mIpCamera.setBytesCalculator(null);
            mIpCamera.removeEventCallback(this);
            getHandler().removeMessages(getFragmentTag(), mTimeout);
        }
    }

    /**
     * Opens the file dialog for a fixed date and the .mp4 type, using the same bundle keys as
     * onClick.
     */
    private void testAPI() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_path", "20160420");
        bundle.putString("extra_p2p_uid", mIpCamera.p2pId);
        bundle.putString("extra_event_type", ".mp4");
        EventListOfFileDialog.show(getBaseActivity(), bundle);
    }

    private void getDate() {
        mIpCamera.getEventList();
        mConverView.showLoading();
        // Routed like the camera replies (what = this fragment's tag); mTimeout marks it for removal.
        sendDelayed(Message.obtain(getHandler(), getFragmentTag(), EVENT_REQUEST_TIMEOUT, 0, mTimeout), REQUEST_TIMEOUT);
        // A reply is then shown at the date level, and its first arrival clears stale rows.
        isDir = true;
        isRequestList = true;
    }

    @Override
    public void onRefresh() {
        // Only the date level can be reloaded; at the type level the spinner is just stopped, and
        // onClick also disables refresh there.
        if (isDir) {
            getDate();
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * At the type level it restores the date list and title and reports false; at the date level
     * it changes nothing and reports true.
     */
    @Override
    public boolean onBackPressed() {
        if (isDir) {
            dbg.e("===> 这里返回播放界面", mPath);
            return true;
        } else {
            dbg.e("===> 图片/视频=>录像回放", getString(R.string.video_replay), mPath);
            mTxtTitle.setText(R.string.video_replay);
            updateList(mDirList);
            isDir = true;
            mRefreshLayout.setEnabled(true);
            return false;
        }
    }

    @Override
    public void onHandleFramgentUiMessage(PlayerActivity activity, Message msg) {
        super.onHandleFramgentUiMessage(activity, msg);
        dbg.i("got-resp: " + msg.arg1);

        // arg1 holds either the camera event type set in MediaBaseFragment.onP2PMediaEvent or
        // EVENT_REQUEST_TIMEOUT.
        switch (msg.arg1) {
            // Only the status text changes; rows already shown stay, and the spinner and cover are
            // stopped after the switch.
            case EVENT_REQUEST_TIMEOUT:
                mTxtMess.setText(mTimeout);
                break;

            case 972:
                // For event 972 the message obj is the month event list response.
                AVIOCTRLDEFs.SMsgAVIoctrlGetMonthedEventListResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetMonthedEventListResp) msg.obj;

                // result 3: no TF card in the camera
                if (resp.result == 3) {
                    mConverView.hide();

                    // A ViewStub loses its parent once inflated, so only the first no-card reply
                    // inflates it; later ones reuse the inflated views.
                    if (mStubNotTF.getParent() != null) {
                        mStubNotTF.inflate();
                    }
                    ImageView img_tf = (ImageView) getView().findViewById(R.id.iv_not_tf);
                    ViewsUtils.getRealSize(getBaseActivity());
                    ViewGroup.LayoutParams params = img_tf.getLayoutParams();
                    params.width = 442;
                    params.height = 239;
                    Glide.with(getBaseActivity()).load(R.drawable.not_tf).into(img_tf);

                    getView().findViewById(R.id.btn_not_tf_confirm).setOnClickListener(EventListFragment.this);
                    mRefreshLayout.setVisibility(View.GONE);
                    // Returns before the code after the switch, so the refreshing state is not
                    // reset here; the whole refresh layout is hidden instead.
                    return;
                }

                // On the first reply to a request the old rows are cleared, so an empty reply then
                // leaves an empty list with mEmpty shown.
                if (isRequestList) {
                    mDirList.clear();
                    mAdapter.notifyDataSetChanged();
                    getHandler().removeMessages(getFragmentTag(), mTimeout);
                    isRequestList = false;
                }

                // An empty reply leaves the rows as they are: already cleared if it was the first
                // reply, otherwise those from an earlier reply.
                if (resp.monthevent_list == null || resp.monthevent_list.length == 0) {
                    mTxtMess.setText(mEmpty);
                } else {
                    mDirList.clear();
                    mDirList.addAll(Arrays.asList(resp.monthevent_list));
                    dbg.i("update size:", mDirList.size());
                    // At the type level the new dates are only stored; the type rows stay on
                    // screen until back shows the date list.
                    if (isDir) {
                        updateList(mDirList);
                        mConverView.hide();
                    }
                }

                break;


            default:
                dbg.i("default: " + msg.arg1);
                break;
        }
        mRefreshLayout.setRefreshing(false);
        mConverView.hide();
    }

    /**
     * Rewrites each entry of 8 or more characters without a slash into year/month/day form in
     * place, so "20160420" becomes "2016/04/20", then points the adapter at the list. Entries that
     * already contain "/" are left alone, so running it again on mDirList changes nothing. The
     * loop stops at the first entry shorter than 8 characters, leaving it and every later entry
     * unchanged.
     */
    private void updateList(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (s.length() < 8) {
                break;
            }

            if(!s.contains("/"))
            {
                String format = String.format("%s/%s/%s", s.substring(0, 4), s.substring(4, 6), s.substring(6, 8));
                // The list is changed in place, so mDirList keeps the slashed form, and mPath
                // taken from it in onClick has that form.
                list.set(i,format);
            }
        }
        if (list == null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyDataSetChangedOfData(list);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_not_tf_confirm:
                getBaseActivity().onBackPressed();
                break;

            case R.id.img_eventfile_operation:
            case R.id.txt_eventfile_name:
            case R.id.img_eventfile_type:

                // The tag is the row position set in getView; it indexes mDirList at the date
                // level and mTypeList at the type level.
                int position = (int) v.getTag();
                if (isDir) {
                    mPath = mDirList.get(position);
                    dbg.e("===> 录像回放->图片/视频,标题为:" + mPath);
                    mTxtTitle.setText(mPath);
                    updateList(mTypeList);
                    isDir = false;
                    // Refresh stays off at the type level until onBackPressed turns it back on.
                    mRefreshLayout.setEnabled(false);
                } else {
                    dbg.e("===> 图片/视频, 跳转, 标题仍为:" + mPath, position, getString(position == 0 ? R.string.event_type_video : R.string.event_type_pic));
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_path", mPath);
                    bundle.putString("extra_p2p_uid", mIpCamera.p2pId);
                    // Row 0 is the video label added first in onViewCreated, so it maps to .mp4
                    // and every other row to .jpg.
                    bundle.putString("extra_event_type", position == 0 ? ".mp4" : ".jpg");
                    EventListOfFileDialog.show(getBaseActivity(), bundle);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Generic adapter over one swappable list; row clicks go to the listener passed in, with the
     * row position in each clicked view's tag.
     */
    static class EventDirAdpater<T> extends BaseAdapter {

        private List<T> mdata;
        /**
         * The context is held weakly, so the adapter does not keep it from being collected.
         */
        private final WeakReference<Context> weak;
        private final OnHolderCallback mCallback;
        private final View.OnClickListener onCListener;

        public interface OnHolderCallback {
            void onHolderClick(int position);
        }

        public EventDirAdpater(List<T> data, Context context, OnHolderCallback c, View.OnClickListener listener) {
            mdata = data;
            weak = new WeakReference<>(context);
            mCallback = c;
            onCListener = listener;
        }


        /**
         * Replaces the backing list and redraws; later edits to the old list no longer show.
         */
        public void notifyDataSetChangedOfData(List<T> data) {
            mdata = data;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return mdata != null ? mdata.size() : 0;
        }

        @Override
        public T getItem(int position) {
            return mdata != null ? mdata.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolde holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(weak.get()).inflate(R.layout.item_eventlist_dir, null);
                holder = new ViewHolde(convertView);
                convertView.setTag(holder);

                // Listeners are set only when a row is first inflated because they never change;
                // tags are set on every bind because a recycled row can show a different position.
                holder.img_operation.setOnClickListener(onCListener);
                holder.img_type.setOnClickListener(onCListener);
                holder.txt_name.setOnClickListener(onCListener);

            } else {
                holder = (ViewHolde) convertView.getTag();
            }
            holder.img_operation.setTag(position);
            holder.img_type.setTag(position);
            holder.txt_name.setTag(position);

            holder.txt_name.setText("" + getItem(position));


            return convertView;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIpCamera != null) {
            mIpCamera.removeEventCallback(this);
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_eventlist_file;
    }

    /**
     * Used as the Message what for camera replies and for the timeout message, and as the what
     * passed to removeMessages.
     */
    @Override
    public int getFragmentTag() {
        return 5;
    }

}
