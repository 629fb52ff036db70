/*
 * Lists the event files (videos when the suffix is ".mp4", pictures otherwise) that a camera
 * reports for one day. From the list the user can delete a file on the camera, download it with a
 * progress ring, cancel that download, or open a copy already stored on the device. onViewCreated
 * creates the list, the local-file map and the views, and onActivityCreated must run after it: it
 * reads the path, camera id and suffix, builds the adapter over those same objects, scans local
 * files and asks the camera for the list. Camera replies arrive in onP2PMediaEvent and are mostly
 * posted with send, where they change mInfos, mNativeFiles and the adapter's mDownloadIndex and
 * mProgress. A download is treated as running while mDownloadIndex is not -1, and a new one is
 * refused in that state.
 */
package com.zaldefen.ulifeplus.dialog;

import android.content.Context;
import android.content.Intent;
import android.goscam.app.AppImpl;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.goscam.utils.AndroidUtils;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.MarqueeTextView;
import android.goscam.view.RoundProgressBar;
import android.zaldefen.view.SilderListView;
import android.zaldefen.view.SliderView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.listener.SwipeListViewOnScrollListener;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EventListOfFileDialog<T extends ActivityBase> extends DialogBase<T> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnMediaEventCallback
{
	private SwipeRefreshLayout mRefreshLayout;
	private SilderListView mListView;
	private EventFileAdpater mAdapter;
	/**
	 * Entries in the form "name@size", shared by reference with the adapter; it is cleared and
	 * refilled, never replaced.
	 */
	private ArrayList<String> mInfos;
	/**
	 * Maps a local file name to its absolute path; the adapter reads the same map to choose the
	 * play or download icon.
	 */
	private HashMap<String, String> mNativeFiles;
	private CoverView mConverView;
	private TutkCamera.RestartDownloadInfo mRestartInfo;
	private String mPath;
	private MarqueeTextView mTxtTitle;
	private String mP2pid;
	private String mSuffix;
	private TutkCamera mIpCamera;
	/**
	 * Position of the last download started from a click, reused when message 978 re-issues a
	 * pending start.
	 */
	private int mCurrentPosion = -1;
	/**
	 * Set when a start could not be sent or was rejected; the 978 handler then retries the start
	 * once and clears it.
	 */
	private boolean mNeedStart;
	private TutkCamera.RestartDownloadInfoVer2 mRestartInfoVer2;
	private String mCurrentDownloadName;
	private SwipeListViewOnScrollListener mSwipeListViewOnScrollListener;
	/**
	 * Set after the first download-failure event, so repeated failures for one download delete and
	 * report only once; cleared when a new download starts.
	 */
	private boolean hasSendDownloadFail;
	/**
	 * Caches the views of one list row so getView does not repeat findViewById on recycled rows.
	 */
	private static class ViewHolder
	{
		public TextView txt_time; //事件时间
		public TextView txt_store;//事件存储大小
		public ImageView img_type;//事件类型：视频/图片
		public ImageView img_opreation;//操作
		public ViewGroup subMenu;//子菜单
		public MarqueeTextView txt_name;//事件名称
		public RoundProgressBar rbar_porgress;

		public void reset()
		{
			txt_time.setText(null);
			txt_store.setText(null);
			txt_name.setText(null);
		}

		public ViewHolder(View v)
		{
			txt_time = (TextView) v.findViewById(R.id.txt_eventfile_time);
			txt_store = (TextView) v.findViewById(R.id.txt_eventfile_store);
			img_type = (ImageView) v.findViewById(R.id.img_eventfile_type);
			img_opreation = (ImageView) v.findViewById(R.id.img_eventfile_operation);
			txt_name = (MarqueeTextView) v.findViewById(R.id.txt_eventfile_name);
			rbar_porgress = (RoundProgressBar) v.findViewById(R.id.rbar_eventfile_progress);
			subMenu = (ViewGroup) v.findViewById(R.id.holder);
		}

		/**
		 * Shows the ring with the new value; reaching the ring's max or -1 hides it again and
		 * brings back the operation icon, e.g. 100 of a max of 100 ends the download display.
		 */
		public void setProgress(int progress)
		{
			showProgress(true);
			rbar_porgress.setProgress(progress);

			dbg.d("max=" + rbar_porgress.getMax() + ",progress=" + progress);
			if (progress == rbar_porgress.getMax() || progress == -1)
			{
				showProgress(false);
			}
		}

		/**
		 * The ring and the operation icon are never visible together: one is VISIBLE while the
		 * other is GONE.
		 */
		public void showProgress(boolean flag)
		{
			changeState(rbar_porgress, flag);
			changeState(img_opreation, !flag);
		}

		private void changeState(View v, boolean flag)
		{
			if (flag)
			{
				v.setVisibility(View.VISIBLE);
			} else
			{
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Carries one progress update to a row; convertView is set before each post and cleared after
	 * running, so a later post with no row looked up does nothing. The adapter is weakly held so a
	 * pending post does not keep it alive.
	 */
	static class UpdateRunnable implements Runnable
	{
		public View convertView;
		private WeakReference<EventFileAdpater> adapter;

		public UpdateRunnable(EventFileAdpater adpater)
		{
			this.adapter = new WeakReference<EventFileAdpater>(adpater);
		}

		@Override
		public void run()
		{
			if (adapter.get() != null && convertView != null)
			{
				adapter.get().updateProgress((ViewHolder) convertView.getTag());
				convertView = null;
			}

		}
	}

	public static <T extends ActivityBase> EventListOfFileDialog<T> show(T ac, Bundle args)
	{
		EventListOfFileDialog<T> dialog = new EventListOfFileDialog<T>();
		dialog.setArguments(args);
		dialog.show(ac.getSupportFragmentManager(), EventListOfFileDialog.class.getSimpleName());
		return dialog;
	}

	/**
	 * Renders each "name@size" entry as a slider row with type icon, name, size, time and either a
	 * play, download or progress control.
	 */
	public static class EventFileAdpater extends BaseAdapter
	{
		private List<String> mdata;
		private WeakReference<Context> weak;
		private OnHolderCallback mCallback;
		private View.OnClickListener mListener;
		/**
		 * Adapter position of the row being downloaded, or -1; written from the click handler, the
		 * progress ring and camera callbacks, hence volatile.
		 */
		public volatile int mDownloadIndex = -1;
		private int mProgress = 0;
		private HashMap<String, String> mNativeFiles;
		private boolean isVideo;

		public EventFileAdpater(List<String> data, Context c, OnHolderCallback callback, View.OnClickListener listener, HashMap<String, String> nativeFiles, boolean isVideo)
		{
			mdata = data;
			weak = new WeakReference<Context>(c);
			mCallback = callback;
			mListener = listener;
			mNativeFiles = nativeFiles;
			this.isVideo = isVideo;
		}

		@Override
		public int getCount()
		{
			return mdata != null ? mdata.size() : 0;
		}

		@Override
		public String getItem(int position)
		{
			return mdata != null ? mdata.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Replaces the backing list before refreshing; the dialog always passes mInfos itself.
		 */
		public void notifyDataSetChanged(List<String> data)
		{
			mdata = data;
			super.notifyDataSetChanged();
		}

		public interface OnHolderCallback
		{
			void onHolderClick(int position);
		}

		public void showProgress(ViewHolder holder, boolean flag)
		{
			if (holder != null)
			{
				holder.showProgress(flag);
			}

		}

		public void updateProgress(ViewHolder holder)
		{
			if (holder != null)
			{
				holder.setProgress(mProgress);
			}
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			SliderView current = (SliderView) v;
			ViewHolder holder = null;
			if (current == null)
			{
				View popup = LayoutInflater.from(weak.get()).inflate(R.layout.item_eventlist_file, parent, false);
				current = new SliderView(weak.get());
				current.setContentView(popup);
				holder = new ViewHolder(current);
				current.setTag(holder);

			} else
			{
				holder = (ViewHolder) current.getTag();
			}

			// The operation icon and the ring both go to the dialog's onClick, which tells them
			// apart by view id.
			holder.img_opreation.setOnClickListener(mListener);
			holder.rbar_porgress.setOnClickListener(mListener);
			holder.subMenu.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mCallback != null)
					{
						// The sub-menu's tag holds the row position, set further down on every
						// bind.
						mCallback.onHolderClick((Integer) v.getTag());
					}
				}
			});



			if (isVideo)
			{
				holder.img_type.setImageResource(R.drawable.file_mp4);
			} else
			{
				holder.img_type.setImageResource(R.drawable.file_jpg);
			}

			current.shrink();
			holder.reset();

			String file = getItem(position);
			dbg.i("event->", file);
			if (file.indexOf("@") == -1)
			{
				int index = file.indexOf(isVideo ? "mp4" : "jpg");
				String shortName = index != -1 ? file.substring(0, index + 2) : file;
				holder.txt_name.setText(shortName);

			}

			// Text before "@" is the file name and text after it is the size; an entry without "@"
			// gives a one-element array and no size.
			String[] temp = file.split("\\@");
			String name = temp[0];

			// A play icon means a local copy was found under that exact name; otherwise the row
			// offers a download.
			if (mNativeFiles.containsKey(name))
			{
				holder.img_opreation.setImageResource(R.drawable.file_play);
			} else
			{
				holder.img_opreation.setImageResource(R.drawable.file_download);
			}

			// Only the downloading row shows the ring, and a negative leftover progress is drawn
			// as 0.
			if (position == mDownloadIndex)
			{

				if (mProgress < 0)
				{
					mProgress = 0;
				}

				holder.rbar_porgress.setProgress(mProgress);
				holder.showProgress(true);
			} else
			{
				holder.showProgress(false);
			}

			holder.subMenu.setTag(position);
			// The icon carries the ring under a keyed tag and the ring carries the position, so
			// onClick can reach the position from either view.
			holder.img_opreation.setTag(R.id.operation_item_event_list, holder.rbar_porgress);
			holder.rbar_porgress.setTag(position);
			holder.txt_name.setText(temp[0]);
			if (temp.length > 1)
			{
				StringBuilder buffer = new StringBuilder(temp[1]);

				// Strips leading zeros from the size while keeping one before a decimal point,
				// e.g. "002.50" becomes "02.50" then "2.50", and "000.75" stops at "0.75" once "."
				// is at index 1.
				while (0 == buffer.indexOf("0") && 1 != buffer.indexOf("."))
				{
					buffer.replace(0, 1, "");
					if (0 == buffer.indexOf("."))
					{
						buffer.insert(0, "0");
					}

				}
				// The unit is chosen by type, not read from the camera: MB for videos and KB for
				// pictures.
				if (isVideo)
				{
					buffer.append("MB");
				} else
				{
					buffer.append("KB");
				}

				holder.txt_store.setText(buffer);

			}
			// Expects every name to begin with a 14-character yyyyMMddHHmmss stamp.
			String timeStr = temp[0].substring(0, 14);
			holder.txt_time.setText(getTime(timeStr));
			return current;
		}

		private String getTime(String time)
		{
			//yyyyMMddHHmmss---> 	yyyy/MM/dd/ HH:mm:ss
			return time.substring(0, 4) + "/" + time.substring(4, 6) + "/" + time.substring(6, 8) + "/ " + time.substring(8, 10)
					+ ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
		{
			mPath = savedInstanceState.getString("extra_path");
			mP2pid = savedInstanceState.getString("extra_p2p_uid");
			mSuffix = savedInstanceState.getString("extra_event_type");
		}
		Bundle args = getArguments();
		if (args != null)
		{
			if (mPath == null)
				mPath = args.getString("extra_path");
			if (mP2pid == null)
				mP2pid = args.getString("extra_p2p_uid");
			if (mSuffix == null)
				mSuffix = args.getString("extra_event_type");
		}

		// The camera may be null, and camera calls below are guarded against that.
		mIpCamera = AppLocal.getIpCamera(mP2pid);

		// Local downloads for this camera live under event_list/<p2p id> in the working directory.
		mDir = AppImpl.getWorkingDir("event_list" + File.separator + mP2pid);
		// The adapter is built on the mInfos and mNativeFiles created in onViewCreated, so later
		// changes to them show up on the next refresh.
		mAdapter = new EventFileAdpater(mInfos, getBaseActivity(), mCallback, this, mNativeFiles, mSuffix.equals(".mp4") ? true : false);
		mListView.setAdapter(mAdapter);
		loadNativeFiles();
		requestData();
	}

	/**
	 * Strips every "/" from mPath, which also changes mPath for the rest of the dialog, then
	 * records each file in mDir/mPath whose name ends with the suffix. A missing or unreadable
	 * folder gives null from listFiles and leaves the map empty.
	 */
	private void loadNativeFiles()
	{
		mPath = mPath.replace("/", "");
		File dir = new File(mDir + File.separator + mPath);
		File[] files = dir.listFiles(new FilenameFilter()
		{

			@Override
			public boolean accept(File dir, String filename)
			{
				return filename.endsWith(mSuffix);
			}
		});
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				mNativeFiles.put(files[i].getName(), files[i].getAbsolutePath());
			}

		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		mInfos = new ArrayList<String>();
		mNativeFiles = new HashMap<String, String>();
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshlayout_eventlist);
		mListView = (SilderListView) view.findViewById(R.id.list_eventlist);
		mConverView = (CoverView) view.findViewById(R.id.coverview);
		mRefreshLayout.setOnRefreshListener(this);
		mTxtTitle = (MarqueeTextView) view.findViewById(R.id.txt_device_info);
		view.findViewById(R.id.btn_backspace).setOnClickListener(this);
		mSwipeListViewOnScrollListener = new SwipeListViewOnScrollListener(mRefreshLayout);
		mListView.setOnScrollListener(mSwipeListViewOnScrollListener);

	}

	@Override
	public void onRefresh()
	{
		if (mAdapter.mDownloadIndex != -1)
		{
			mRefreshLayout.setRefreshing(false);
		} else
		{
			loadData();
		}
	}

	@Override
	@LayoutRes
	protected int getLayoutResource()
	{
		return R.layout.dialog_eventlist_file;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Drops the list, download-over and download-fail runnables that may still be queued, so none
	 * runs after the dialog is destroyed.
	 */
	private void releaseRunnable()
	{

		release(mUpdateListRunnable);

		release(mDownloadOverRunnable);

		release(mDownLoadFailRunnable);

	}

	private void release(Runnable run)
	{
		remove(run);
	}

	@Override
	public void onDestroy()
	{
		releaseRunnable();
		if (mIpCamera != null)
		{
			mIpCamera.removeEventCallback(this);
			mIpCamera.stopDownloadEvent();
		}
		getBaseActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Registers for camera events, loads the list only when nothing is held yet, sets the title by
	 * type and keeps the screen on until onDestroy.
	 */
	public void requestData()
	{
		if (mIpCamera != null)
		{
			mIpCamera.addEventCallback(this);
		}

		if (mInfos != null && mInfos.size() < 1)
		{
			loadData();
		}

		dbg.i("事件列表: " + mSuffix);
		mTxtTitle.setText(mSuffix.equals(".mp4") ? R.string.event_type_video : R.string.event_type_pic);
		getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Requests the day's list with type 0 for videos and 1 for pictures, and empties the current
	 * list at once. The delayed mUpdateListRunnable hides the loading cover after 30 seconds even
	 * if the camera never replies.
	 */
	private void loadData()
	{
		if (mIpCamera != null)
		{

			int type = 0;
			if (!mSuffix.equals(".mp4"))
			{
				type = 1;
			}

			mIpCamera.getEventListByDay(mPath, type);
			// Marks that the next list reply should clear old entries first; later batches of the
			// same reply only append.
			isRequestList = true;
			mInfos.clear();
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged(mInfos);
			}
			Log.i("ABCD", "time=" + (++mLoadCount));
		}

		mConverView.showLoading();
		sendDelayed(mUpdateListRunnable, 30000L);
	}
	private boolean isRequestList;

	int mLoadCount = 0;
	int mCallCount = 0;

	/**
	 * Called from a row's sub-menu: it asks the camera to delete the file by its name before "@",
	 * and remembers the position for the 982 reply.
	 */
	private EventFileAdpater.OnHolderCallback mCallback = new EventFileAdpater.OnHolderCallback()
	{

		@Override
		public void onHolderClick(int position)
		{
			String f = mInfos.get(position);
			mIpCamera.delRecordFile(f.split("\\@")[0]);
			mDeletRecordIndex = position;
			mConverView.showLoading();
		}
	};
	/**
	 * Redraws the list and ends both the swipe spinner and the loading cover. It is posted after
	 * each list batch and, delayed, from loadData.
	 */
	private Runnable mUpdateListRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			mAdapter.notifyDataSetChanged(mInfos);
			dbg.i("data size:" + mInfos.size(), "getcount:" + mAdapter.getCount());
			mRefreshLayout.setRefreshing(false);
			mConverView.hide();
		}
	};
	/**
	 * Ends the download display in all rows and re-enables swipe refresh. The toast only runs
	 * while the fragment is attached, since getString needs a host.
	 */
	private Runnable mDownloadOverRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			mAdapter.mDownloadIndex = -1;
			mAdapter.mProgress = -1;
			mAdapter.notifyDataSetChanged();
			mRefreshLayout.setEnabled(true);
			if (!isAdded())
				return;

			toast(String.format(getString(R.string.download_event_success), mCurrentDownloadName));

		}
	};
	/**
	 * Same reset as a finished download. The failure toast is skipped when the user cancelled
	 * (mIsStop), and mIsStop is cleared for the next download.
	 */
	private Runnable mDownLoadFailRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			mAdapter.mDownloadIndex = -1;
			mAdapter.mProgress = -1;
			mAdapter.notifyDataSetChanged();
			mRefreshLayout.setEnabled(true);
			if (!isAdded())
				return;

			if (!mIsStop)
			{
				toast(String.format(getResources().getString(R.string.download_event_fail), mCurrentDownloadName));
				mCurrentDownloadName = null;
			}
			mIsStop = false;
		}
	};
	private String mDir;
	private volatile int mDeletRecordIndex = -1;
	private boolean mIsStop = false;
	private final int HIDE_LOADING_DELAY_TIME = 2000;

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{

			case R.id.img_eventfile_operation:
				// The position comes through the ring tagged on the icon. The row itself may be
				// null when scrolled off screen.
				int postion = (Integer) ((RoundProgressBar) v.getTag(R.id.operation_item_event_list)).getTag();
				View convertView = getConvertView(postion);
				if (mAdapter.mDownloadIndex != -1)
				{
					toast(R.string.download_start_fail);
					ViewHolder h = (ViewHolder) convertView.getTag();
				} else
				{
					mCurrentDownloadName = null;
					String event = mInfos.get(postion).split("\\@")[0];
					// With a local copy the file is opened in an external viewer instead of
					// downloading. From API 24 a FileProvider content URI with read permission is
					// used, because plain file URIs may not be passed to other apps there.
					if (mNativeFiles.containsKey(event))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri;
						if (Build.VERSION.SDK_INT >= 24) {
							Log.d("jack", "id==com.example.camapp");

							uri = FileProvider.getUriForFile(getContext(),"com.example.camapp.fileProvider",new File(mNativeFiles.get(event)));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							uri = Uri.fromFile(new File(mNativeFiles.get(event)));
						}
						intent.setDataAndType(uri, mSuffix.equals(".mp4") ? "video/mp4" : "image/jpg");
						getBaseActivity().startActivity(intent);

					} else if (!isPlainFileName(event))
					{
						toast(R.string.download_start_fail);
					} else
					{
						// mNeedStart stays true if there is no camera; with a camera the start
						// request is sent and the row switches to a progress ring at 0.
						mNeedStart = true;
						mCurrentDownloadName = event;
						if (mIpCamera != null)
						{
							mIpCamera.getRecordFileStart(mCurrentDownloadName);
							mNeedStart = false;
							mAdapter.mProgress = 0;
							hasSendDownloadFail = false;
							mAdapter.updateProgress(convertView != null ? (ViewHolder) convertView.getTag() : null);
							mAdapter.mDownloadIndex = postion;
							mRefreshLayout.setEnabled(false);
							// One UpdateRunnable is created lazily and reused for every progress
							// update.
							if (mDownloadUpdate == null)
							{
								mDownloadUpdate = new UpdateRunnable(mAdapter);
							}
						}
						mCurrentPosion = postion;
					}


				}
				break;
			case R.id.btn_backspace:
				dismiss();
				mIpCamera.stopDownloadEvent();
				break;
			case R.id.rbar_eventfile_progress:

				if (mIpCamera != null)
				{
					mIsStop = true;
					mIpCamera.stopDownloadEvent();
				}
				ViewHolder holder = null;
				View view = getConvertView(mAdapter.mDownloadIndex);
				if (view != null)
				{
					holder = (ViewHolder) view.getTag();
				}
				mAdapter.showProgress(holder, false);
				mAdapter.mDownloadIndex = -1;
				break;

		}
	}

	private UpdateRunnable mDownloadUpdate;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (outState == null)
		{
			outState = new Bundle();
		}

		outState.putString("extra_path", mPath);
		outState.putString("extra_p2p_uid", mP2pid);
		outState.putString("extra_event_type", mSuffix);
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onNewVideoFrame(String deviceId, AVFrame frame)
	{

	}

	@Override
	public void onNewAudioFrame(String deviceId, AVFrame frame)
	{

	}

	@Override
	public void onP2PMediaEvent(String p2pid, int msgType, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, final Object... args)
	{


		switch (msgType)
		{
			// Day event list reply, possibly in several batches. The first batch after loadData
			// clears stale entries; each batch is appended, and the list is sorted by name and
			// then reversed so names that sort later, such as later timestamps, come first.
			case 974:
			{
				dbg.d("IOTYPE_USER_IPCAM_GET_DAY_EVENT_LIST_RESP");
				send(new Runnable()
				{

					@Override
					public void run()
					{
						if (isRequestList)
						{
							mInfos.clear();
							isRequestList = false;
							mAdapter.notifyDataSetChanged(mInfos);
						}
					}
				});
				final AVIOCTRLDEFs.SMsgAVIoctrlGetDayEventListResp realResp = (AVIOCTRLDEFs.SMsgAVIoctrlGetDayEventListResp) resp;
				if (realResp.total_num > 0 && realResp.fileList != null)
				{
					send(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								Log.i("ABCD", Thread.currentThread().getName() + ":调用次数=" + (++mCallCount) + ": 数据长度=" + realResp.fileList.length);
								Log.i("ABCDE", "总回调次数=" + realResp.total_num + ":当前次数=" + realResp.curr_no);

								mInfos.addAll(Arrays.asList(realResp.fileList));
								Collections.sort(mInfos);
								Collections.reverse(mInfos);

							} catch (Exception e)
							{
								e.printStackTrace();
							}
							mAdapter.notifyDataSetChanged(mInfos);
						}
					});

					// With more than one batch the host shows a percentage from
					// curr_no*100/total_num, e.g. batch 3 of 8 gives 37%, and stops its loading
					// state on the last batch.
					if (realResp.total_num > 0 && realResp.total_num != 1)
					{
						getBaseActivity().runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								if (realResp.curr_no == 1)
								{
									getBaseActivity().show();
								}
								getBaseActivity().showTitle(realResp.curr_no * 100 / realResp.total_num + "%");
								if (realResp.total_num == realResp.curr_no)
								{
									getBaseActivity().stopLoading();
								}
							}

						});
					}


					send(mUpdateListRunnable);

				}

			}
			break;
			// Reply to a download start, ignored when no download is pending. Results 0 and 1 are
			// accepted, with 1 meaning overwrite. A saved restart record whose name matches
			// resumes instead of starting a new download.
			case 976:
			{
				dbg.d("IOTYPE_USER_IPCAM_GET_RECORDFILE_START_RESP");
				if (mCurrentDownloadName == null)
				{
					return;
				}
				AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStartResp realResp = (AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStartResp) resp;
				if (realResp.result == 0 || realResp.result == 1)
				{
					if (mRestartInfo != null && mCurrentDownloadName.equals(mRestartInfo.getFileName()))
					{
						mIpCamera.restartdownload(mRestartInfo.getFileName(), mRestartInfo.getFilePath(), mRestartInfo.getCount(), mRestartInfo.getNum());
						mRestartInfo = null;
					} else if (mRestartInfoVer2 != null && mCurrentDownloadName.equals(mRestartInfoVer2.getFileName()))
					{
						mIpCamera.restartdownloadVer(mRestartInfoVer2.getFileName(), mRestartInfoVer2.getFilePath(), mRestartInfoVer2.getCount(), mRestartInfoVer2.getLoses());
						mRestartInfoVer2 = null;
					} else
					{
						boolean overwrite = realResp.result == 1 ? true : false;
						// The file is saved under event_list/<p2p id>/<first 8 characters of the
						// name>, the same folder case 27 checks when the download ends.
						String path = AndroidUtils.getFilePath("event_list" + File.separator + mP2pid + File.separator + mCurrentDownloadName.substring(0, 8), mCurrentDownloadName);
						mIpCamera.downloadEvent(mCurrentDownloadName, path, overwrite);
						dbg.i("download:", mCurrentDownloadName);
					}
				} else
				{
					// Any other result stops the transfer and leaves mNeedStart set, so the 978
					// handler retries the start.
					mNeedStart = true;
					mIpCamera.getRecordFileStop();

				}

				dbg.i("GET_RECORDFILE_START_RESP: ", realResp.result == 0);

			}
			break;
			case 29: // restart a broken download
			{
				if (args != null && args.length >= 1)
				{
					// Only the first variant sends a new start at once; the reply in case 976 then
					// resumes from the saved record.
					mRestartInfo = (TutkCamera.RestartDownloadInfo) args[0];
					if (mIpCamera != null && mRestartInfo != null)
					{
						mIpCamera.getRecordFileStart(mRestartInfo.getFileName());
					}
				} else
				{
					return;
				}

			}
			break;
			case 30: // restart info, second version
			{
				if (args != null && args.length >= 1)
				{
					mRestartInfoVer2 = (TutkCamera.RestartDownloadInfoVer2) args[0];
				} else
				{
					return;
				}

			}
			break;
			// Re-sends the start for a saved second-variant record. If mNeedStart is still set, it
			// also restarts the pending download at mCurrentPosion with the same setup a click
			// performs.
			case 978:
			{
				if (mRestartInfoVer2 != null && mIpCamera != null)
				{
					mIpCamera.getRecordFileStart(mRestartInfoVer2.getFileName());
				}
				ActivityBase.UiHandler<?> handler = getHandler();
				if (handler != null)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							if (mNeedStart)
							{
								mIpCamera.getRecordFileStart(mCurrentDownloadName);
								mNeedStart = false;
								mAdapter.mProgress = 0;
								hasSendDownloadFail = false;
								View convertView = getConvertView(mCurrentPosion);
								mAdapter.updateProgress(convertView != null ? (ViewHolder) convertView.getTag() : null);
								mAdapter.mDownloadIndex = mCurrentPosion;
								mRefreshLayout.setEnabled(false);
								if (mDownloadUpdate == null)
								{
									mDownloadUpdate = new UpdateRunnable(mAdapter);
								}
							}

						}
					});
				}
			}
			break;
			case 26:
				dbg.d("P2P_DOWNLOAD_PROGRESS_UPDATE");
				// The visible row is looked up before posting, so an off-screen row gets no visual
				// update while mProgress still records the value for the next getView.
				int progress = (Integer) args[0];
				mDownloadUpdate.convertView = getConvertView(mAdapter.mDownloadIndex);
				dbg.i("convertView:", mDownloadUpdate.convertView);
				mAdapter.mProgress = progress;
				send(mDownloadUpdate);
				break;
			case 982:
				dbg.d("IOTYPE_USER_IPCAM_DEL_RECORDFILE_RESP");
				final AVIOCTRLDEFs.SMsgAVIoctrlDelRecordFileResp delResp = (AVIOCTRLDEFs.SMsgAVIoctrlDelRecordFileResp) resp;

				// The index is read before posting, since mDeletRecordIndex can change before the
				// runnable runs.
				final int index = mDeletRecordIndex;
				send(new Runnable()
				{

					@Override
					public void run()
					{
						String f = mInfos.get(index);
						String event = f.split("\\@")[0];

						if (delResp.result == 0)
						{
							// A successful delete also removes any local copy with the same name.
							String name = (mInfos.remove(index)).split("\\@")[0];
							if (mNativeFiles.containsKey(name))
							{
								new File(mNativeFiles.get(name)).delete();
							}
							mAdapter.notifyDataSetChanged();
							mConverView.hide();
							String str = String.format(getString(R.string.del_event_success), event);
							toast(str);
						} else
						{
							mConverView.hide();
							String str = String.format(getString(R.string.del_event_fail), event);
							toast(str);
						}

					}
				});

				break;
			// Deletes the partial file named in args[0], if any, and resets the rows through
			// mDownLoadFailRunnable.
			case 28:
				dbg.e("P2P_DOWNLOAD_FAIL");
				if (hasSendDownloadFail)
					return;
				hasSendDownloadFail = true;

				String delPath = (String) args[0];
				if (delPath != null)
				{
					File file = new File(delPath);
					file.delete();
				}

				send(mDownLoadFailRunnable);
				break;
			// A finished download counts only when the file exists in the expected folder. It is
			// then added to mNativeFiles so the row shows play, and the ring is pushed to 100 so
			// it hides.
			case 27:
				mAdapter.mDownloadIndex = -1;
				dbg.d("P2P_DOWNLOAD_OVER");
				File file = new File(mDir + File.separator + mCurrentDownloadName.substring(0, 8), mCurrentDownloadName);
				if (file.exists())
				{
					mNativeFiles.put(mCurrentDownloadName, file.getAbsolutePath());
					send(mDownloadOverRunnable);
					mAdapter.mProgress = 100;
					send(mDownloadUpdate);

				}

				break;
		}
	}

	private static boolean isPlainFileName(String name)
	{
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') == -1 && name.indexOf('\\') == -1 && name.indexOf(File.separatorChar) == -1
				&& name.indexOf('\0') == -1;
	}

	/**
	 * Maps an adapter position to a visible child, e.g. with position 10 first on screen, position
	 * 13 is child 3. Positions outside the visible range, including -1, return null.
	 */
	private View getConvertView(int index)
	{
		int childIndex = -1;
		int visibilFirstPosition = mListView.getFirstVisiblePosition();
		int visibilLastPosition = mListView.getLastVisiblePosition();
		dbg.i("chk-idx:", visibilFirstPosition, mAdapter.mDownloadIndex, visibilLastPosition, mAdapter.getCount());
		if (index >= visibilFirstPosition && index <= visibilLastPosition)
		{
			childIndex = index - visibilFirstPosition;
		} else
		{
			return null;
		}
		return mListView.getChildAt(childIndex);

	}
}
