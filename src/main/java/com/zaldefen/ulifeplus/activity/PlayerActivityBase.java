/*
 * Hosts the camera player screens and swaps one of four fragments into the content frame, choosing
 * it by an integer tag. It also keeps the title bar, orientation and status bar in step with
 * whichever screen is shown. onCreate reads the user, p2p id and device name from the intent, then
 * asks replaceFragment for the first tag. replaceFragment records the tag, settles the active p2p
 * id, looks up the camera and updates the title bar before committing the transaction. mCurrentTag
 * is the shared state that drives back handling, saved state, UI message routing and orientation
 * changes. Rename and unbind results arrive through callbacks and are only applied while the
 * settings screen is visible.
 */
package com.zaldefen.ulifeplus.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.MarqueeTextView;
import android.zaldefen.view.StatusBarCompat;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obravia.avplayer.GosMediaPlayer;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.FragmentBase;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;
import com.zaldefen.ulifeplus.dialog.RenameDialog;
import com.zaldefen.ulifeplus.fragment.DevSettingsFragment;
import com.zaldefen.ulifeplus.fragment.EventListFragment;
import com.zaldefen.ulifeplus.fragment.MediaBaseFragment;
import com.zaldefen.ulifeplus.fragment.player.MediaPlayerFragment;
import com.zaldefen.ulifeplus.fragment.player.MultiPlayerFragment;
import com.zaldefen.ulifeplus.net.cyulife.CyuLifeApi;
import com.zaldefen.ulifeplus.net.cyulife.GosgamCallBack;
import com.zaldefen.ulifeplus.net.cyulife.model.CyuLifeBaseResponse;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.UnBindDevResp;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.UpdateDevResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放界面:
 * <p>
 * 1.主要负责Fragment之间的切换处理；<br>
 * 2.处理添加的IpCamera的声明周期；<br>
 * 3.处理屏幕的翻转；处理通讯异常；<br>
 * 4.处理 客户信息的获取；<br>
 * 5.显示设备信息<br>
 */
public class PlayerActivityBase extends ActivityBase implements RenameDialog.OnRenameDialogListener, ConfirmDialog.OnConfirmDlgResultListener, AncApi.IAncApiCallback {
	
	/** 进入播放主页 **/
	public static final int TAG_PLAYER       = 0;

	/** 设置界面 **/
	public static final int TAG_DEVSETTINGS  = 1;
	
	/** 四分屏播放 **/
	public static final int TAG_MULTI_PLAYER = 4;
	
	/** 事件列表 **/
	public static final int TAG_EVENT_LIST   = 5;

	/** 结束播放界面 **/
	public static final int FINISH_PLAYER    = -1;
	
	/** 请求超时  **/
	public static final int REQUEST_TIMEOUT   = -2;

	/** 摄像机的个人或设备信息 **/
	public static final boolean DBG_CAMERA_INFO         = true;

	/** 屏幕变化 **/
	public static final boolean DBG_SCREEN_ORIENTATION  = false;

	/** p2p id变化 **/
	public static final boolean DBG_UID_CHANGED         = false;
	
	/** 回放的p2p状态 **/
	public static final boolean DBG_MEDIA_EVENT         = true;

	
	/**
	 * Set in onCreate before initIntentExtras runs, because that method reads every extra from it.
	 */
	private Intent mIntent = null;

	/** 重要的链接 **/
	private TutkCamera mIpCamera;

	/** 当前的AppServer用户名 **/
	private String mUsrName    = null;

	/** 原始的p2p-->切换四分屏后需要 **/
	private String mP2PUidOrigin = null;
	
	/** 绑定的p2p id **/
	private String mP2PUid     = null;


	/** 设备名称 **/
	private String mDeviceName = null;

	/**
	 * Each screen fragment is created on the first switch to its tag and then reused, so later
	 * switches keep its state and ignore the bundle passed in.
	 */
	private MediaPlayerFragment   mMediaPlayerFragment  = null;
	private DevSettingsFragment   mDevSettingsFragment  = null;
	private MultiPlayerFragment   mMultiPlayerFragment  = null;
	private EventListFragment     mEventListFragment    = null;

	/** 重命名的新设备名称 **/
	private String mDeviceNewName = null;

	/** 是否需要继续播放音频 **/
	private boolean mNeedAudio = false;

	/** 先前显示的Tag **/
	private int mLastTag = -1;

	/** 目前显示的Tag **/
	private int mCurrentTag = -1;

	/**
	 * Holds a Configuration.orientation value; the initial 1 equals ORIENTATION_PORTRAIT.
	 * updateTitleBar and onConfigurationChanged refresh it, so a rotation is handled only once.
	 */
	protected int mLastOrientation = 1;

	public int getLastOrientation() {
		return mLastOrientation;
	}

	@Override
	public void preOnCreateContentView() {
		// 防止播放视频时息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		// Must run before replaceFragment, which relies on mP2PUidOrigin and the device name set
		// here.
		initIntentExtras();
		int defaultTag = 0;
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("current_tag")) {
				// Restores the page that was visible before the activity was recreated.
				// mCurrentTag is still -1 here, so replaceFragment does not skip a restored player
				// tag.
				defaultTag = savedInstanceState.getInt("current_tag", TAG_PLAYER);
			}
		}
		
		// The restored bundle is passed on, so a saved "extra_p2p_uid" in it overrides the id from
		// the intent.
		replaceFragment(defaultTag, savedInstanceState);
		
		findViewById(R.id.btn_backspace).setOnClickListener(this);
		findViewById(R.id.btn_devsettings).setOnClickListener(this);

		// Paired with unInit in onDestroy, so the player library is set up for the whole life of
		// the activity.
		GosMediaPlayer.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the camera for the current p2p id on each resume, so a value set through
		// setIpCamera is replaced here.
		mIpCamera = AppLocal.getIpCamera(mP2PUid);
		
		if (mCurrentTag == TAG_PLAYER) {
			MediaPlayerFragment mediaPlayerFragment = (MediaPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);

			// mNeedAudio was captured in onSaveInstanceState, so audio that was playing before the
			// pause is restarted. The cast relies on the player fragment being in the frame
			// whenever the tag is TAG_PLAYER.
			if (mNeedAudio) {
				mediaPlayerFragment.startAudio();
			}
		} 
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		GosMediaPlayer.unInit();
	}

	
	/**
	 * Missing user or p2p extras become empty strings. The name comes from the intent first and is
	 * written to the DB, otherwise from the DB, otherwise from the default string resource.
	 * Example: the screen is opened from the list with no name and the DB has none, so
	 * def_device_name is shown and stored.
	 */
	private void initIntentExtras() {
		if (mIntent.hasExtra("extra_user")) {
			mUsrName = mIntent.getStringExtra("extra_user");
		} else {
			mUsrName = "";
		}
		
		if (mIntent.hasExtra("extra_p2p_uid")) {
			mP2PUid = mIntent.getStringExtra("extra_p2p_uid");
		} else {
			mP2PUid = "";
		}
		
		// Keeps the single-camera id so that returning from the four-pane view can restore it.
		mP2PUidOrigin = mP2PUid;
		mDeviceName = mIntent.getStringExtra("extra_device_name");

		
		if (mDeviceName == null) { // 如果从list里打开
			mDeviceName = getDbHelper().getDeviceName(mP2PUid);
		} else { // 传递了参数
			getDbHelper().setDeviceName(mP2PUid, mDeviceName);
		}
		
		// 如果从list里打开或者，设备数据库里的为空，和intetn传过来的参数也为null
		if (mDeviceName == null) {
			mDeviceName = getString(R.string.def_device_name);
			getDbHelper().setDeviceName(mP2PUid, mDeviceName);
		}
		
		dbg.w("got cam info: " + mP2PUid, mUsrName, mDeviceName);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// onCreate reads this back under the same key to reopen the same page.
			outState.putInt("current_tag", mCurrentTag);
		}

		if (mCurrentTag == TAG_PLAYER) {
			MediaPlayerFragment mediaPlayerFragment = (MediaPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Read before super saves state, so onResume knows whether to restart audio.
			mNeedAudio = mediaPlayerFragment.isOpenAudio();
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		
		switch (mCurrentTag) {

		// The event list may consume back itself by returning false. When it returns true, control
		// falls through to the settings case and goes back to the player page.
		case TAG_EVENT_LIST:
			if (!mEventListFragment.onBackPressed()) {
				return ;
			}
		case TAG_DEVSETTINGS:
			replaceFragment(TAG_PLAYER, null);
			break;
			
		case TAG_MULTI_PLAYER:
			if (mMultiPlayerFragment != null) {
				mMultiPlayerFragment.onBackPressed();
			}
			
			replaceFragment(TAG_PLAYER, null);
			break;

		// On the player page, or with no page shown, back leaves the activity.
		default:
			super.onBackPressed();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_backspace:
			// The on-screen back button follows the same tag rules as the hardware back key.
			onBackPressed();
			break;

		case R.id.btn_devsettings:
			replaceFragment(TAG_DEVSETTINGS, null);
			break;

		default:
			break;
		}
	}

	/**
	 * true turns on full-screen and no-limits layout with a translucent status bar. false restores
	 * the colored status bar and clears both flags; the color is set before the flags are cleared.
	 */
	private void setStatusBarVisible(boolean isVisible) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		if (isVisible) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			StatusBarCompat.translucentStatusBar(this, true);
		} else {
			StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_title_bar_));
			
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(params);
			
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}		
	}
	
	/**
	 * Derives the title text, settings-button visibility, toolbar visibility, system UI flags and
	 * a requested orientation from the tag. Unknown tags change nothing.
	 */
	private void updateTitleBar(int curTag, boolean isFullScreen) {
		boolean landscape = false;
		String deviceName       = null;
		int layerHeaderBarState = View.VISIBLE;
		int devSettingsState    = View.GONE;
		int uiFlags             = View.SYSTEM_UI_FLAG_VISIBLE;
		int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		
		// Stores the current orientation, so onConfigurationChanged later compares against the
		// state the bar was built for.
		mLastOrientation = getResources().getConfiguration().orientation;
		landscape = mLastOrientation == Configuration.ORIENTATION_LANDSCAPE;

		switch (curTag) {
		case TAG_PLAYER:
			
			devSettingsState = View.VISIBLE;

			// Example: on the player page in landscape with isFullScreen false, the toolbar is
			// hidden, low-profile is set and the status bar goes full-screen. With isFullScreen
			// true, portrait is requested instead.
			if (isFullScreen) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				if (landscape) {
					layerHeaderBarState = View.GONE;
					uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
				}
			}
			
			deviceName = mDeviceName;
			break;
			
		case TAG_DEVSETTINGS:

			deviceName = getString(R.string.device_settings);
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			layerHeaderBarState = View.VISIBLE;
			break;
			
		case TAG_MULTI_PLAYER:
			
			layerHeaderBarState = View.GONE;
			uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
			
		case TAG_EVENT_LIST:
			
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			deviceName = getString(R.string.video_replay);
			break;

		default:
			return;
		}


		MarqueeTextView nameText = (MarqueeTextView) findViewById(R.id.txt_playertitle);

		nameText.setText(deviceName);
		
		findViewById(R.id.btn_backspace).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_devsettings).setVisibility(devSettingsState) ;
		findViewById(R.id.layout_player_toolbar).setVisibility(layerHeaderBarState);
				
		// Only the four-pane tag applies its requested orientation. For the other tags, the value
		// only feeds the full-screen test below.
		if (curTag == TAG_MULTI_PLAYER) {
			setRequestedOrientation(requestedOrientation);
		}
		
		mContentView.setSystemUiVisibility(uiFlags);
		
		// Example: the four-pane view requests LANDSCAPE, so it is always full-screen. The
		// settings page goes full-screen only if the device is already in landscape.
		boolean isFullscreen = landscape
				|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		
		setStatusBarVisible(isFullscreen);
	}

	/**
	 * 替换播放页面
	 * 
	 * @param tag
	 */
	public void replaceFragment(int tag, Bundle savedInstanceState){
		// Delegates with isFullScreen false, so the player page follows the current device
		// orientation.
		replaceFragment(tag, false, savedInstanceState);
	}
	
	/**
	 * 替换播放页面
	 * @param tag
	 * @param isFullScreen 全屏时需要强制竖屏显示
	 * @param savedInstanceState 保存的内容
	 */
	public void replaceFragment(int tag, final boolean isFullScreen, Bundle savedInstanceState) {

		// Switching to the tag already shown, or to FINISH_PLAYER, is a no-op, so repeated button
		// presses do not rebuild the page.
		if (mCurrentTag == tag || FINISH_PLAYER == tag) {
			return;
		}
			
		// Recorded before the switch, so an unknown tag that returns in the default case still
		// updates mLastTag.
		mLastTag = mCurrentTag;
		
		if (savedInstanceState == null) {
			// A fresh bundle lets the p2p id be written in for the fragment's arguments.
			savedInstanceState = new Bundle();
		}
		
		MediaBaseFragment targetFragment = null;
		
		switch (tag) {
		case TAG_PLAYER:

			// A bundle id becomes the new single-camera id. Without one, the origin id is restored
			// and passed along. Example: the four-pane view changed mP2PUid through setP2PUid, and
			// going back to the player resets it to mP2PUidOrigin.
			if (savedInstanceState.containsKey("extra_p2p_uid")) {
				mP2PUid = savedInstanceState.getString("extra_p2p_uid");
				mP2PUidOrigin = mP2PUid;
			} else {
				mP2PUid = mP2PUidOrigin;
				savedInstanceState.putString("extra_p2p_uid", mP2PUid);
			}
			
			if (mMediaPlayerFragment == null) {
				mMediaPlayerFragment = MediaPlayerFragment.newInstance(savedInstanceState);
				
			} 
			
			// Re-read because mP2PUid may have just changed, and updateTitleBar shows this name
			// for the player page.
			mDeviceName = getDbHelper().getDeviceName(mP2PUid);
			targetFragment = mMediaPlayerFragment;
			
			break;

		case TAG_DEVSETTINGS:

			if (mDevSettingsFragment == null) {
				mDevSettingsFragment = DevSettingsFragment.newInstance(savedInstanceState);
			} 

			targetFragment = mDevSettingsFragment;
			break;

		case TAG_MULTI_PLAYER:
			
			// An id already in the bundle is kept as is. Otherwise the single-camera id is given
			// to the four-pane fragment.
			if (savedInstanceState.containsKey("extra_p2p_uid")) {
				String p2pId = savedInstanceState.getString("extra_p2p_uid");
			} else {
				savedInstanceState.putString("extra_p2p_uid", mP2PUidOrigin);
			}
			
			if (mMultiPlayerFragment == null) {
				mMultiPlayerFragment = MultiPlayerFragment.newInstance(savedInstanceState);
			} 
			
			// Uses mMediaPlayerFragment only if it exists, i.e. the player page was shown first.
			// Its current quality seeds the four-pane view.
			if (mMediaPlayerFragment != null) {
				int firstQuality = mMediaPlayerFragment.getVideoQuality();
				mMultiPlayerFragment.setFirstQuality(firstQuality);
			}
			targetFragment = mMultiPlayerFragment;
			
			break;
			
		case TAG_EVENT_LIST:
			
			if (mEventListFragment == null) {
				mEventListFragment = EventListFragment.newInstance(savedInstanceState);
			} 
			
			targetFragment = mEventListFragment;
			break;
			
		default:
			return;
		}
		
		// Looked up after the id is settled, so the camera always matches the page being shown.
		mIpCamera = AppLocal.getIpCamera(mP2PUid);
		
		// The title bar uses the tag argument, so it can be updated before mCurrentTag changes.
		updateTitleBar(tag, isFullScreen);
		updateFootBar(tag);
		
		mCurrentTag = tag;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, targetFragment);
		// Allowing state loss lets a switch happen after onSaveInstanceState, for example from
		// async callbacks. The saved "current_tag" lets onCreate rebuild the page after
		// recreation.
		fragmentTransaction.commitAllowingStateLoss();
	}

	
	public void setIpCamera(TutkCamera ipCamera) {
		// Overwritten by the next onResume or page switch, which look the camera up again by p2p
		// id.
		mIpCamera = ipCamera;
	}
	
	public TutkCamera getIpCamera() {
		return mIpCamera;
	}
	
	public String getUsrName() {
		return mUsrName;
	}

	public void setP2PUid(String uid) {
		// Changes the active id only. A later switch to the player page resets it to the origin
		// unless its bundle carries an id.
		mP2PUid = uid;
	}
	
	public String getP2PUid() {
		return mP2PUid;
	}
	
	/** 获取单一画面的摄像机p2p id **/
	public String getP2PUidOrigin() {
		return mP2PUidOrigin;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_player;
	}

	@Override
	public void onHandleUiMessage(ActivityBase activity, Message msg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		
		if (fragment == null) {
			return ;
		}
		
		boolean callFragment = false;
		
		switch (msg.what) {
		case FINISH_PLAYER:
			finish();
			break;
		case TAG_PLAYER:
			callFragment = fragment instanceof MediaPlayerFragment;
			break;
		case TAG_MULTI_PLAYER:
			callFragment = fragment instanceof MultiPlayerFragment;
			break;
		case TAG_DEVSETTINGS:
			callFragment = fragment instanceof DevSettingsFragment;
			break;
			
		case TAG_EVENT_LIST:
			callFragment = fragment instanceof EventListFragment;
			break;
			
		default:
			break;
		}
		
		if (callFragment) {
			FragmentBase fragmentBase = (FragmentBase) fragment;
			fragmentBase.onHandleFramgentUiMessage(this, msg);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Acts only on a real orientation change, and only the player page rebuilds its bar. The
		// other pages keep the layout chosen when they were shown.
		if (mLastOrientation != newConfig.orientation) {
			mLastOrientation = newConfig.orientation;
			
			if (mCurrentTag == TAG_PLAYER) {
				updateTitleBar(mCurrentTag, false);
			}
		}
	}
	
	@Override
	public void onRenameDialogYes(Bundle args, final String deviceName) {
		if (isFinishing()) {
			return;
		}
		
		mDeviceName = deviceName;
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		
		if (fragment == null || !(fragment instanceof DevSettingsFragment)) {
			return;
		}
		final boolean hasUserManager = getResources().getBoolean(R.bool.hasUserManager);
		if(mAppLocal.isFromElife()){
			CyuLifeApi.modCamera(mP2PUid,deviceName,new GosgamCallBack<CyuLifeBaseResponse>() {
				@Override
				public void onSuccess(CyuLifeBaseResponse response) {
					if (response.getRet() == 0) {
						dbg.d("do modify device name success");
						// Local storage is updated only when the remote call returns 0. Failures
						// are only logged.
						updateDbDeviceName(mP2PUid, deviceName);
					}
				}
				
				@Override
				public void onFail(String message) {
					dbg.d("do modify device name error,error msg->>>" + message);
				}
			});
			
		} else {
			if (hasUserManager) {
				callAncUpdateDeviceInfo(mP2PUid, deviceName);
			} else {
				updateDbDeviceName(mP2PUid, deviceName);
			}
		}
		
	}

	/**
	 * Example: a rename response that arrives after the user has gone back to the player page
	 * finds no settings fragment and is dropped. Nothing is written to AppLocal or the DB.
	 */
	private void updateDbDeviceName(String uid, String deviceName) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		
		if (fragment == null || !(fragment instanceof DevSettingsFragment)) {
			return ;
		}
		
		AppLocal.updateDeviceName(uid, deviceName);
		DevSettingsFragment settingsFragment = (DevSettingsFragment) fragment;
		// Refreshes the settings item so the new name shows without reloading the page.
		settingsFragment.getItemInfo().setDescription(deviceName);
		
		getDbHelper().setDeviceName(uid, deviceName);
	}


	@Override
	public void onConfirmDialogNo(Bundle args) {
		if (isFinishing()) {
			return;
		}
	}

	
	@Override
	public void onConfirmDialogYes(Bundle args) {
		if (isFinishing()) {
			return;
		}
		if(mAppLocal.isFromElife()){
			removeCyuLifeDevice();
		} else {
			if (getResources().getBoolean(R.bool.hasUserManager) && !AppLocal.isCyuLifeSingle()) {

				callAncUnbind();
			} else {
				doRemoveLocal();
			}
		}
		
	}

	/**
	 *更新设备名称
	 * @param deviceId 摄像机id
	 * @param deviceName 摄像机名称
	 */
	private void callAncUpdateDeviceInfo(final String deviceId , final String deviceName) {
		// Returns silently on an empty id or a name that checkDeviceName rejects.
		if (TextUtils.isEmpty(deviceId)) {
			return;
		}
		if (!checkDeviceName(deviceName)) {
			return;
		}
		// Stored in a field because both this callback and handleAncUnbindResult apply it after
		// the response.
		mDeviceNewName = deviceName;
		show();
		try {
			UlifeplusApi.getInstance().updateDev(deviceId,deviceName, new RequestCallBack() {
				@Override
				public void onSuccess(Object obj) {
					// The loading dialog is closed first, on success and on failure alike.
					getLoadingDialog().dismiss();
					if(obj == null){
						return;
					}
					UpdateDevResp updateDevResp = (UpdateDevResp)obj;
					if (updateDevResp == null) {
						return;
					}
					if (updateDevResp.getResultCode() == 0) {
						toast(R.string.set_success);
						updateDbDeviceName(mP2PUid, mDeviceNewName);
					}else {
						// Any non-zero result code shows the timeout message.
						showMessage(R.string.um_connect_timeout);
					}
				}
				
				@Override
				public void onFailed(String e) {
					getLoadingDialog().dismiss();
					showMessage(R.string.msg_error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}

	private void callAncUnbind() {

		// Unbinding requires a local device record for the current id. Without one, it only logs.
		final Device device = AppLocal.getDeviceInfo(mP2PUid);
		if (device == null) {
			dbg.e("device null");
			return;
		}
		
		dbg.d(device);
		
		showLoadingAWhile();
		
		try {
			UlifeplusApi.getInstance().deleteDev(mP2PUid, new RequestCallBack() {
				
				@Override
				public void onSuccess(Object obj) {
					if (obj == null) {
						return;
					}
					UnBindDevResp unBindDevResp = (UnBindDevResp)obj;
					if (unBindDevResp == null) {
						return;
					}
					int resultCode = unBindDevResp.getResultCode();
					// Result 0 removes the device locally and closes the activity. 14 shows
					// device-not-found. Any other code shows unbind-failed.
					if (resultCode == 0) {
						stopLoading();
						doRemoveLocal();
					}else if (resultCode == 14) {
						showMessage(R.string.um_device_not_found);
					}else {
						showMessage(R.string.um_device_unbind_failed);
					}
				
				}
				
				@Override
				public void onFailed(String e) {
					showMessage(R.string.msg_error);
				}


			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAncApiCallback(AncApi.EAncApi eApi, CommonRespParser rsp) {
		// Only update and unbind responses are handled; every other API code returns early. The
		// response's data type is used as the result code.
		int ancApiCode      = eApi == null ? AncApi.EAncApi.Unknown.CODE : eApi.CODE;
		// 无响应时按 -101 处理
		int ancRet          = rsp == null ? -101 : rsp.getDataType();
		boolean isUpdateDev = ancApiCode == AncApi.EAncApi.UpdateDevice.CODE;
		boolean isUnBindDev = ancApiCode == AncApi.EAncApi.Unbind.CODE;
		
		if (isUpdateDev || isUnBindDev) {
			dbg.d(eApi, rsp);
		} else {
			return;
		}
		
		final boolean isRenameResp =  isUpdateDev;
		final int ancRetCode       = ancRet;
		
		// The handler shows messages and may finish the activity, so it is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleAncUnbindResult(isRenameResp, ancRetCode);
			}
		});
		
	}

	/**
	 * Maps result codes to messages; -101 and -265 both show device-not-found. Code 0 either
	 * applies the stored new name or removes the device, depending on isRename. Any other code is
	 * ignored.
	 */
	private void handleAncUnbindResult(boolean isRename, int ancRet) {
		switch (ancRet) {
		
		case -102:
			showMessage(R.string.um_connect_timeout);
			break;
			
		case -101:
		case -265:
			showMessage(R.string.um_device_not_found);
			break;
		
		case -264:
			showMessage(R.string.um_device_unbind_failed);
			break;	
		case 0:

			if (isRename) {
				toast(R.string.set_success);
				updateDbDeviceName(mP2PUid, mDeviceNewName);
			} else {
				stopLoading();
				doRemoveLocal();
			}
			
			break;
			
		default:
			break;
		}
		
	}

	
	
	/** 删除一个设备 **/
	private void doRemoveLocal() {
		// Notifies listeners first, then removes the device from the DB (keyed by user and id) and
		// from AppLocal, and finishes last.
		sendBroadcast(new Intent("action_devlist_changed"));

		List<String> uidList = new ArrayList<String>();
		
		uidList.add(mP2PUid);
		getDbHelper().removeDevice(mUsrName, mP2PUid);
		AppLocal.removeDevices(uidList);
		finish();
	}
	private void removeCyuLifeDevice(){
		// An empty id makes no request. Only ret 0 removes the device locally; a failure is only
		// logged.
		if(TextUtils.isEmpty(mP2PUid)){
			return;
		}
		CyuLifeApi.delCamera(mP2PUid,new GosgamCallBack<CyuLifeBaseResponse>() {
			
			@Override
			public void onSuccess(CyuLifeBaseResponse response) {
				if (response.getRet() == 0) {
					dbg.d("do delete device name error");
					doRemoveLocal();
				}
			}
			
			@Override
			public void onFail(String message) {
				dbg.d("do delete device name error,error msg->>>" + message);	
			}
		});
	}
	
	/**
	 * Gives a readable label for a page or message tag. REQUEST_TIMEOUT and any other value fall
	 * through to "unknown".
	 */
	public static final String getFragmentTagName(int tag) {
		String tagName = "unknown";
		switch (tag) {
		case FINISH_PLAYER:
			tagName = "TAG_NONE-\"未知\"的消息";
			break;
			
		case TAG_PLAYER:
			tagName = "TAG_PLAYER-\"播放界面\"的消息";
			break;
			
		case TAG_MULTI_PLAYER:
			tagName = "TAG_MULTI_PLAYER-\"四画面\"的消息";
			break;
			
		case TAG_DEVSETTINGS:
			tagName = "TAG_DEVSETTINGS-\"设置\"的消息";
			break;
			
		case TAG_EVENT_LIST:
			tagName = "TAG_EVENT_LIST-\"事件列表\"的消息";
			break;
		
		default:
			break;
		}
		
		return tagName;
	}
	
	/**
	 * Labels a Configuration orientation; values other than portrait and landscape keep the
	 * default label.
	 */
	public static final String getOrientationName(int ori){
		String name = "屏状态未定义";

		switch (ori) {
		case Configuration.ORIENTATION_PORTRAIT:
			name = "竖屏";
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
			name = "横屏";
			break;

		default:
			break;
		}

		return name;
	}
	
	/**
	 * Labels a requested orientation; values other than forced landscape, forced portrait and
	 * sensor fall back to the default label.
	 */
	private String getScreenOrientationName(int sensor_orientation) {
		String name = "其他";

		switch (sensor_orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			name = "强制横屏";
			break;

		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			name = "强制竖屏";
			break;

		case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
			name = "自动旋转";
			break;


		default:
			break;
		}

		return name;
	}

	private void updateFootBar(int curTag) {
	}


}
