/*
 * Runs the app's main screen: one content frame that switches between the device list, user
 * settings, push messages and a FAQ web page, with a title bar and a footer tab bar kept in step
 * with it. replaceFragment is the single place a page changes. It updates both bars, builds the
 * fragment, records mCurrentTag and, for the three tab pages, mLastRootTag. Back handling, saved
 * state and the broadcast receiver all read mCurrentTag to decide where to go or whether the
 * device list is showing. Broadcasts and device-server callbacks reach DeviceListFragment only
 * while that page is current, and onStart may switch to the ELife user or show an error panel.
 */
package com.zaldefen.ulifeplus.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.um.LoginActivity;
import com.zaldefen.ulifeplus.activity.um.ResetPasswordActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.FragmentBase;
import com.zaldefen.ulifeplus.commen.Constant;
import com.zaldefen.ulifeplus.db.Account;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.AboutDialog;
import com.zaldefen.ulifeplus.dialog.ContactDialog;
import com.zaldefen.ulifeplus.dialog.PictureDialog;
import com.zaldefen.ulifeplus.dialog.PushEnableDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep1Dialog;
import com.zaldefen.ulifeplus.fragment.DeviceListFragment;
import com.zaldefen.ulifeplus.fragment.FAQFragment;
import com.zaldefen.ulifeplus.fragment.PushMessageFragment;
import com.zaldefen.ulifeplus.fragment.UserSettingsFragment;
import com.zaldefen.ulifeplus.listener.MainPageViewClickListener;
import com.zaldefen.ulifeplus.utils.SPUtils;
import com.zaldefen.ulifeplus.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the click listener for the title and footer buttons, as the view-click listener for
 * every page fragment, as the alarm listener registered in onResume, and as the receiver of
 * device-server API results.
 */
public class MainActivityBase extends ActivityBase implements AppLocal.OnAlarmListener, MainPageViewClickListener, AncApi.IAncApiCallback
{
	
	/**
	 * Page tags. Setup steps 2, 4 and 5 use consecutive values (5, 6, 7) so that back navigation
	 * can reach the previous step by subtracting one; step 1 is 4, which is just below step 2.
	 */
	private static final int TAG_DEVLIST = 0;
	private static final int TAG_USRSETTINGS = 1;
	public static final int TAG_MESSAGE = 2;
	
	private static final int TAG_WEB = 3;
	private static final int TAG_DEVSETUP_STEP1 = 4;
	private static final int TAG_DEVSETUP_STEP2 = 5;
	private static final int TAG_DEVSETUP_STEP4 = 6;
	private static final int TAG_DEVSETUP_STEP5 = 7;
	private static final int TAG_RESETPASSWORD = 8;
	
	/**
	 * Registered in initData and unregistered in onDestroy. It holds the activity only weakly, so
	 * a broadcast that arrives late never keeps the activity alive.
	 */
	private LocalEventReceiver mLocalEventReceiver;
	private String mNameToAdd;
	private String mUidToAdd;
	private TextView tv_push_msg_edit;
	
	/**
	 * Synthetic user name built from "ELIFE" and the current time in milliseconds. It is created
	 * once and reused, so initELifeData keeps the same name across repeated onStart calls.
	 */
	private String mELifeUser = null;
	/**
	 * The last tab page shown (device list, settings or messages). Back from a setup step returns
	 * here, and it stays -1 until a tab page has been shown.
	 */
	private int mLastRootTag = -1;
	/**
	 * The tag of the page in the content frame. It starts at -1, so the first call to
	 * replaceFragment with any real tag is never rejected as a repeat.
	 */
	private int mCurrentTag = - 1;
	/**
	 * Set by the broadcast receiver so that the next onResume reloads the device list even if the
	 * page was not current when the event arrived.
	 */
	private boolean mNeedReloadDevList = false;
	
	// E生活数据加载错误
	private boolean mELifeStartError = false;
	private View toolbar;
	
	/**
	 * initData must run before replaceFragment so that the user is chosen before the first page
	 * reads it. The bars are wired first so the page switch can update them.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int rootTag = initData(savedInstanceState);
		initTitleBar();
		replaceFragment(rootTag);
		toolbar = findViewById(R.id.layout_toolbar);
	}
	
	/**
	 * Registers the receiver, picks the user and returns the page to open. The default is the
	 * device list; a restored "current_tag" overrides it.
	 */
	private int initData(Bundle savedInstanceState)
	{
		if (mLocalEventReceiver == null)
		{
			mLocalEventReceiver = new LocalEventReceiver(this);
		}
		// Registration failures are only logged, so the activity still opens, just without live
		// device-list updates.
		try
		{
			IntentFilter intentFilter = LocalEventReceiver.getIntentFilter();
			registerReceiver(mLocalEventReceiver, intentFilter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (mAppLocal.isFromElife())
		{
			mELifeUser = "ELIFE" + System.currentTimeMillis();
			mUser = mELifeUser;
		}
		
		// Runs after the ELife branch, so the stored user, or "demo_user" when none is stored, is
		// used only when no ELife user was set.
		if (TextUtils.isEmpty(getUser_2()))
		{
			mUser = (String) SPUtils.getValue("latest_logined_user", "demo_user");
		}
		dbg.w("user=" + getUser_2(), "mLoginedUser=" + mAppLocal.mLoginedUser);
		
		int rootTag = TAG_DEVLIST;
		// onSaveInstanceState writes mCurrentTag here. A saved -1 makes replaceFragment refuse it
		// and leaves the frame empty.
		if (savedInstanceState != null && savedInstanceState.containsKey("current_tag"))
		{
			rootTag = savedInstanceState.getInt("current_tag", TAG_DEVLIST);
		}
		
		return rootTag;
	}
	
	protected void initTitleBar()
	{
		findViewById(R.id.btn_backspace).setOnClickListener(this);
		findViewById(R.id.btn_add_device).setOnClickListener(this);
		findViewById(R.id.btn_devlist).setOnClickListener(this);
		findViewById(R.id.btn_usrsettings).setOnClickListener(this);
		findViewById(R.id.btn_message).setOnClickListener(this);
	}
	
	/**
	 * Switches the activity and the shared app state to the ELife user, empties the visible device
	 * list and hides the error panel.
	 */
	private void initELifeData()
	{
		if (TextUtils.isEmpty(mELifeUser))
		{
			mELifeUser = "ELIFE" + System.currentTimeMillis();
		}
		
		mUser = mELifeUser;
		mAppLocal.mLoginedUser = mUser;
		mAppLocal.setIsFromElife(true);
		
		clearFragmentDeviceList();
		
		findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
	}
	
	/**
	 * Marks the start as failed so that updateTitleBar keeps the error panel visible on the device
	 * list. The panel's text and icon then launch the external app.
	 */
	private void showELifeStartError()
	{
		mELifeStartError = true;
		mAppLocal.setIsFromElife(false);
		
		findViewById(R.id.txt_elife_error).setOnClickListener(this);
		findViewById(R.id.img_elife_icon).setOnClickListener(this);
		findViewById(R.id.rl_elife_error).setVisibility(View.VISIBLE);
	}
	
	/**
	 * getLaunchIntentForPackage returns null when the package is not installed, and in that case
	 * nothing happens.
	 */
	private void startElifeApp()
	{
		Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.elife.mobile");
		if(launchIntentForPackage != null)
		{
			startActivity(launchIntentForPackage);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Only single-app builds re-check the ELife source on every start. Devices are cleared
		// first so the ELife user starts with an empty list.
		if (AppLocal.isCyuLifeSingle())
		{
			if (mAppLocal.isFromElife())
			{
				AppLocal.removeAllDevices();
				
				mELifeStartError = false;
				mAppLocal.setIsFromElife(true);
				initELifeData();
			}
			else
			{
				showELifeStartError();
			}
		}
	}
	
	protected void onResume()
	{
		super.onResume();
		
		// Registered on every resume so that alarms reach this activity while it is in front.
		mAppLocal.setOnAlarmListener(this);
		
		Intent intent = getIntent();
		// A push notification opened the activity. The notification's tag is shown, its picture
		// dialog is opened and the message is marked read.
		if (intent != null && intent.hasExtra(PushMessageFragment.EXTRA_ID))
		{
			replaceFragment(intent.getIntExtra("current_tag", TAG_DEVLIST), intent.getExtras());
			
			PictureDialog.show(this, intent.getExtras()).setNeedExitApp(true);
			
			// -1 is passed when the extra holds no long value.
			getDbHelper().setPushMessageToRead(intent.getLongExtra(PushMessageFragment.EXTRA_ID, -1));
			
			// Clears the intent so that the next onResume does not reopen the same message.
			// onNewIntent replaces it when a new notification arrives.
			setIntent(null);
		}
		else
		{
			// update device list
			if (mNeedReloadDevList)
			{
				reloadFragmentDeviceList(false);
			}
		}
	}
	
	/**
	 * Refreshes the unread badge and, when the message page is showing, its list.
	 */
	public void onAlarmListener()
	{
		showMessageFlag();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment instanceof PushMessageFragment)
		{
			((PushMessageFragment) fragment).updateList();
		}
	}
	
	public void showMessageFlag()
	{
		ImageView imgMainFlag = (ImageView) findViewById(R.id.img_main_flag);
		
		// When no device list is available the method returns early and the badge keeps its
		// previous visibility.
		CopyOnWriteArrayList<Device> deviceList = getDevices(true);
		if (deviceList == null)
		{
			return;
		}
		// The badge shows for any count above zero. For example, 3 unread gives VISIBLE and 0
		// gives GONE.
		int count = getDbHelper().getUnReadMessageCount(deviceList);
		dbg.d("count=" + count);
		imgMainFlag.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so that onResume, which runs next, handles the push extras it
		// carries.
		setIntent(intent);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// unregister broadcast receiver
		try
		{
			if (mLocalEventReceiver != null)
			{
				unregisterReceiver(mLocalEventReceiver);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called on a worker thread. Only bind, unbind, update-device and get-device-list results pass
	 * the filter, and only codes go to the UI thread.
	 */
	public void onAncApiCallback(final AncApi.EAncApi eAncApi, final CommonRespParser parser)
	{
		// A null enum becomes the Unknown code and a null parser becomes -101, so the UI-thread
		// handler never sees null.
		final int ancApiCode = eAncApi == null ? AncApi.EAncApi.Unknown.CODE : eAncApi.CODE;
		final int ancRetCode = parser == null ? -101 : parser.getDataType();
		
		// 只处理绑定、解绑、更新设备和获取设备列表
		if (eAncApi != AncApi.EAncApi.Bind && eAncApi != AncApi.EAncApi.Unbind
				&& eAncApi != AncApi.EAncApi.UpdateDevice && eAncApi != AncApi.EAncApi.GetDeviceList)
		{
			return;
		}
		
		dbg.d(eAncApi, parser);
		
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				handleAncResult(ancApiCode, ancRetCode);
			}
		});
	}
	
	/**
	 * Turns the code back into the enum. Only a successful device-list fetch (return code 0)
	 * reloads the device list; the other three accepted APIs do nothing here.
	 */
	private void handleAncResult(int ancApiCode, int ancRetCode)
	{
		AncApi.EAncApi eAncApi = AncApi.EAncApi.parse(ancApiCode);
		switch (eAncApi)
		{
			case GetDeviceList: // 获取设备列表 ，更新 list ,更新界面
				if (ancRetCode == 0)
				{
					reloadAncDevices();
				}
				break;
			default:
				break;
		}
	}
	
	public void onBackPressed()
	{
		onBackPressed(false);
	}
	
	/**
	 * byBackspaceButton tells the title-bar back button apart from the system back key. They
	 * differ only for setup steps 2, 4 and 5.
	 */
	private void onBackPressed(boolean byBackspaceButton)
	{
		Log.e("mCurrentTag", "mCurrentTag=" + mCurrentTag);
		switch (mCurrentTag)
		{
			case TAG_DEVLIST:
			case TAG_USRSETTINGS:
				finish();
				break;
			
			// The message page can handle back itself and returns true only when it has nothing
			// left to close. Then the activity either finishes or goes to the device list,
			// depending on a brand resource flag.
			case TAG_MESSAGE:
			{
				FragmentBase fragment = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment.onBackPressed())
				{
					dbg.d("robin", "map=" + getDbHelper().getPushNoticeEnable(getUser_2()));
					if(getResources().getBoolean(R.bool.is_voox))
					{
						finish();
					}else{
						replaceFragment(TAG_DEVLIST);
					}
				}
				break;
			}
			
			//=== 从设备列表添加设备
			case TAG_DEVSETUP_STEP1:
			{
				// With no tab page shown yet, mLastRootTag is -1 and replaceFragment ignores it,
				// so back does nothing.
				replaceFragment(mLastRootTag);
				break;
			}
			// === start
			
			case TAG_DEVSETUP_STEP2:
			case TAG_DEVSETUP_STEP4:
			case TAG_DEVSETUP_STEP5:
			{
				if (byBackspaceButton)
				{
					// The back button steps back one setup page. For example, step 5 (7) goes to
					// step 4 (6), and step 2 (5) goes to step 1 (4). The system back key instead
					// leaves setup for the last tab page.
					replaceFragment(mCurrentTag - 1);
				}
				else
				{
					replaceFragment(mLastRootTag);
				}
				break;
			}
			//=== end
			case TAG_WEB:
			{
				replaceFragment(TAG_USRSETTINGS);
				break;
			}
			case TAG_RESETPASSWORD:
			{
				replaceFragment(TAG_USRSETTINGS);
				break;
			}
			default:
				super.onBackPressed();
				break;
				
		}
	}
	
	/**
	 * Saves the current page so initData can restore it after the activity is recreated.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		if (outState != null)
		{
			outState.putInt("current_tag", mCurrentTag);
			outState.putBoolean("reload_on_resume", mNeedReloadDevList);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * This and the three helpers below act only when the device list is current, so events that
	 * arrive on other pages fall back on mNeedReloadDevList and onResume.
	 */
	private void reloadAncDevices()
	{
		if (mCurrentTag == TAG_DEVLIST)
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null && fragment instanceof DeviceListFragment)
			{
				((DeviceListFragment) fragment).reloadAncDevices();
			}
		}
	}
	
	private void reloadFragmentDeviceList(boolean containsAnc)
	{
		if (mCurrentTag == TAG_DEVLIST)
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null && fragment instanceof DeviceListFragment)
			{
				((DeviceListFragment) fragment).reloadDeviceList(containsAnc);
			}
		}
	}
	
	private void clearFragmentDeviceList()
	{
		if (mCurrentTag == TAG_DEVLIST)
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null && fragment instanceof DeviceListFragment)
			{
				((DeviceListFragment) fragment).clearDeviceList();
			}
		}
	}
	
	private void reloadFragmentDevicesState()
	{
		if (mCurrentTag == TAG_DEVLIST)
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null && fragment instanceof DeviceListFragment)
			{
				((DeviceListFragment) fragment).reloadDeviceState();
			}
		}
	}
	
	/**
	 * Passes a fresh Bundle because the message case writes into args.
	 */
	private boolean replaceFragment(int tag)
	{
		return replaceFragment(tag, new Bundle());
	}
	
	//把Fragment放进去
	protected boolean replaceFragment(int tag, Bundle args)
	{
		// Re-selecting the page that is already shown, or a -1 tag, does nothing and returns false
		// without touching the bars.
		if (mCurrentTag == tag || -1 == tag)
		{
			return false;
		}
		updateTitleBar(tag);
		updateFootBar(tag);
		
		FragmentBase fragmentBase = null;
		switch (tag)
		{
			//  底部 设备列表
			case TAG_DEVLIST:
				// Tab pages record themselves as the back target for setup steps.
				mLastRootTag = TAG_DEVLIST;
				fragmentBase = DeviceListFragment.newInstance(args);
				if (fragmentBase == null)
				{
					return false;
				}
				((DeviceListFragment) fragmentBase).setViewClickListener(this);
				break;
			
			
			// 底部 用户设置
			case TAG_USRSETTINGS:
				mLastRootTag = TAG_USRSETTINGS;
				fragmentBase = UserSettingsFragment.newInstance(args);
				if (fragmentBase == null)
				{
					return false;
				}
				((UserSettingsFragment) fragmentBase).setViewClickListener(this);
				break;
			
			
			// 底部 接收信息   显示   信息列表
			case TAG_MESSAGE:
				mLastRootTag = TAG_MESSAGE;
				// The message page is told which user's messages to list.
				args.putString("extra_user", getUser_2());
				fragmentBase = PushMessageFragment.newInstance(args);
				if (fragmentBase == null)
				{
					return false;
				}
				((PushMessageFragment) fragmentBase).setViewClickListener(this);
				
				// Opening the message list also clears the system notifications that pointed to
				// it.
				AppLocal.clearAllNotification();
				break;
			
			
			// The FAQ page does not set mLastRootTag, so setup-step back navigation still goes to
			// the last tab page.
			case TAG_WEB:
				fragmentBase = FAQFragment.newInstance(args);
				if (fragmentBase == null)
				{
					return false;
				}
				break;
			// Any other tag, including the setup and reset-password tags, has no fragment and
			// returns false.
			default:
				return false;
		}
		
		mCurrentTag = tag;
		// commitAllowingStateLoss lets the swap happen even after the state is saved, for example
		// from a callback. The cost is that a swap made then can be lost if the activity is
		// recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentBase).commitAllowingStateLoss();
		return true;
	}
	
	// 重置密码
	private void resetPassword(Account account)
	{
		int ret = getDbHelper().resetPassword(account);
		toast(ret);
	}
	
	private String genUid()
	{
		final String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++)
		{
			char ch = str.charAt((int) (Math.random() * str.length()));
			sb.append(ch);
		}
		return sb.append("111A").toString();
	}
	
	
	public int getLayoutResource()
	{
		return R.layout.activity_main;
	}
	
	public void preOnCreateContentView()
	{
	
	}
	
	
	/**
	 * The floating add button and the title-bar add button both open the first setup dialog for
	 * the current user.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			//点击前移
			case R.id.btn_backspace:
				onBackPressed(true);
				break;
			
			// 添加设备
			case R.id.btn_float_adddev:
			case R.id.btn_add_device:
			{
				SetupStep1Dialog.show(this, getUser_2());
				break;
			}
			
			// 底部导航 -- 设备列表
			case R.id.btn_devlist:
			{
				replaceFragment(TAG_DEVLIST);
				break;
			}
			
			// 底部导航 -- 用户设置
			case R.id.btn_usrsettings:
			{
				replaceFragment(TAG_USRSETTINGS);
				break;
			}
			
			// 底部导航 -- 接收信息
			case R.id.btn_message:
			{
				
				replaceFragment(TAG_MESSAGE);
				
				break;
			}
			
			// 启动 E生活
			case R.id.txt_elife_error:
			case R.id.img_elife_icon:
				startElifeApp();
				break;
			
			default:
				break;
		}
	}
	
	
	/**
	 * Sets the title text and shows or hides the back button, the add button and the ELife error
	 * panel for each page. Unknown tags return before the final title update.
	 */
	private void updateTitleBar(int tag)
	{
		TextView title = (TextView) findViewById(R.id.txt_maintitle); //title
		int titleId = -1;
		switch (tag)
		{
			//  底部导航 -- 设备列表
			case TAG_DEVLIST:
				title.setText(titleId = R.string.device_list);
				// After a failed ELife start, the device list keeps the error panel visible
				// instead of hiding it.
				if (mELifeStartError)
				{
					findViewById(R.id.btn_backspace).setVisibility(View.GONE);
					findViewById(R.id.btn_add_device).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_elife_error).setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					break;
				}
				
				findViewById(R.id.btn_backspace).setVisibility(View.GONE);
				findViewById(R.id.btn_add_device).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				
				break;
			
			case TAG_USRSETTINGS:
			{
				findViewById(R.id.btn_backspace).setVisibility(View.GONE);
				findViewById(R.id.btn_add_device).setVisibility(View.GONE);
				findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				break;
			}
			
			case TAG_MESSAGE:
			{
				title.setText(titleId = R.string.message);
				
				findViewById(R.id.btn_backspace).setVisibility(View.GONE);
				findViewById(R.id.btn_add_device).setVisibility(View.GONE);
				findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				break;
			}
			
			case TAG_WEB:
			{
				title.setText(titleId = R.string.common_problms);
				// Three brand resource flags each hide the footer on the FAQ page. Any one of them
				// set is enough.
				if (getResources().getBoolean(R.bool.is_RCA))
				{
					findViewById(R.id.pnl_footer).setVisibility(View.GONE);
					
				}
				if(getResources().getBoolean(R.bool.is_voox))
				{
					findViewById(R.id.pnl_footer).setVisibility(View.GONE);

				}if(getResources().getBoolean(R.bool.is_netciti))
				{
					findViewById(R.id.pnl_footer).setVisibility(View.GONE);

				}
				findViewById(R.id.btn_backspace).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_add_device).setVisibility(View.GONE);
				findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				break;
			}
			
			case TAG_DEVSETUP_STEP1:
			case TAG_DEVSETUP_STEP2:
			case TAG_DEVSETUP_STEP4:
			case TAG_DEVSETUP_STEP5:
			{
				title.setText(titleId = R.string.add_device);
				findViewById(R.id.btn_backspace).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_add_device).setVisibility(View.GONE);
				findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				break;
			}
			
			case TAG_RESETPASSWORD:
				{
					title.setText(titleId = R.string.reset_password);
					findViewById(R.id.btn_backspace).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_add_device).setVisibility(View.GONE);
					findViewById(R.id.rl_elife_error).setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					break;
				}
			
			default:
				return;
			
		}
		
		
		// The settings page leaves titleId at -1, so its title text is cleared and the title is
		// hidden.
		if (titleId != -1)
		{
			title.setText(titleId);
		}
		else
		{
			title.setText(null);
		}
	}
	
	// 更新底部 状态栏
	private void updateFootBar(int tag)
	{
		ImageView img_devlist = (ImageView) findViewById(R.id.img_devlist);
		ImageView img_usrsettings = (ImageView) findViewById(R.id.img_usrsettings);
		ImageView img_message = (ImageView) findViewById(R.id.img_message);
		
		TextView txt_devlist = (TextView) findViewById(R.id.txt_devlist);
		TextView txt_message = (TextView) findViewById(R.id.txt_message);
		TextView txt_usrsettings = (TextView) findViewById(R.id.txt_usrsettings);
		
		
		int img_devlist_res = R.drawable.devlist_def;
		int img_usrsettings_res = R.drawable.usrsettings_def;
		int img_message_res = R.drawable.message_def;
		
		int txt_devlist_color = R.color.main_footer_text_color;
		int txt_message_color = R.color.main_footer_text_color;
		int txt_usrsettings_color = R.color.main_footer_text_color;
		
		int footerVisibility = View.VISIBLE;
		
		// 选中项的文字颜色
		int selectedColor;
		// Two brand checks turn the selected tab's label white. Otherwise the selected label keeps
		// the default footer color, and only the other labels change.
		if (AppLocal.isQilive() || getResources().getBoolean(R.bool.is_videolight))
		{
			selectedColor = R.color.white;
		}
		else
		{
			selectedColor = R.color.main_footer_text_color;
		}
		int normalColor = R.color._555555;


		switch (tag)
		{
			case TAG_DEVLIST:
				
				img_devlist_res = R.drawable.devlist_hl;
				txt_devlist_color = selectedColor;
				
				txt_message_color = normalColor;
				txt_usrsettings_color = normalColor;
				break;
			
			case TAG_USRSETTINGS:
			{
				img_usrsettings_res = R.drawable.usrsettings_hl;
				txt_usrsettings_color = selectedColor;
				
				txt_message_color = normalColor;
				txt_devlist_color = normalColor;
				break;
			}
			
			case TAG_MESSAGE:
			{
				img_message_res = R.drawable.message_hl;
				txt_message_color = selectedColor;
				
				txt_devlist_color = normalColor;
				txt_usrsettings_color = normalColor;
				break;
			}
			
			case TAG_DEVSETUP_STEP1:
			case TAG_DEVSETUP_STEP2:
			case TAG_DEVSETUP_STEP4:
			case TAG_DEVSETUP_STEP5:
			case TAG_RESETPASSWORD:
			{
				txt_devlist_color = normalColor;
				txt_message_color = normalColor;
				txt_usrsettings_color = normalColor;
				footerVisibility = View.GONE;
				break;
			}
			// The FAQ tag returns here, so the footer keeps its icons, colors and visibility from
			// the previous page.
			default:
				return;
		}
		
		if (img_devlist != null) img_devlist.setBackgroundResource(img_devlist_res);
		if (img_usrsettings != null) img_usrsettings.setBackgroundResource(img_usrsettings_res);
		if (img_message != null) img_message.setBackgroundResource(img_message_res);
		
		if (txt_devlist != null) txt_devlist.setTextColor(getResources().getColor(txt_devlist_color));
		
		if (txt_message != null) txt_message.setTextColor(getResources().getColor(txt_message_color));
		
		if (txt_usrsettings != null) txt_usrsettings.setTextColor(getResources().getColor(txt_usrsettings_color));
		
		// Refreshes the unread badge on every tab change.
		showMessageFlag();
		findViewById(R.id.pnl_footer).setVisibility(footerVisibility);
	}

	/**
	 * Handles clicks forwarded from the page fragments. The Account argument is not used by any of
	 * these cases.
	 */
	public void onViewClick(int viewId, Account account)
	{
		switch (viewId)
		{
			case R.id.btn_float_adddev:
			{
				// The add-camera steps are dialogs; no page is built for TAG_DEVSETUP_STEP1.
				SetupStep1Dialog.show(this, getUser_2());
				break;
			}

			case R.id.item_find_pwd:
			{
				startActivity(new Intent(this, ResetPasswordActivity.class));
				break;
			}

			case R.id.item_apns:
			{
				Bundle bundle = new Bundle();
				PushEnableDialog.show(this, bundle );
				break;
			}

			case R.id.item_about:
			{
				AboutDialog.show(this, null);
				break;
			}

			case R.id.item_common_problems:
			{
				boolean zaldefenApp = getResources().getBoolean(R.bool.is_zaldefen_app);
				
				Bundle bundle = new Bundle();
				// The netciti and voox builds return from here with their own address. Other
				// builds use the Chinese page only for a zaldefen build in Chinese, and the English
				// page otherwise.
				if(getResources().getBoolean(R.bool.is_netciti))
				{
					bundle.putString("extra_url", "http://faq.partner.example/mobile/faq-id.html");
					replaceFragment(TAG_WEB, bundle);
					return;
				}else if(getResources().getBoolean(R.bool.is_voox))
				{
					bundle.putString("extra_url", "http://faq.vendor.example/faq-en.html");

					replaceFragment(TAG_WEB, bundle);
					return;
				}else if ( !(Tools.isChinese() && zaldefenApp))
				{
					bundle.putString("extra_url", "http://faq.vendor.example/faq-en.html");
				}
				else
				{
					bundle.putString("extra_url", "http://faq.vendor.example/faq.html");
				}
				replaceFragment(TAG_WEB, bundle);

				break;
			}
			
			case R.id.item_contact_us:
			{
				ContactDialog.show(this, null);
				break;
			}
			
			case R.id.btn_logout:
			{
				logout();
				break;
			}
		}
	}

	/**
	 * Single-app builds cannot log out. Otherwise devices are cleared, the user is remembered, the
	 * saved password is blanked and the activity finishes.
	 */
	private void logout()
	{
		if(AppLocal.isCyuLifeSingle()) return;
		
		boolean hasUserManager = getResources().getBoolean(R.bool.hasUserManager);
		
		AppLocal.removeAllDevices();
		
		String user = mUser;
		SPUtils.setValue("latest_logined_user", user);
		SPUtils.setValue("last_auth_pwd", "");
		
		// With user management, notifications are cancelled, the logged-in state is cleared and
		// the login screen opens with the user name filled in. Without it, the logged-in flag
		// stays true.
		if (hasUserManager)
		{
			// clear device list
			AppLocal.removeAllDevices();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
			
			AppLocal.isLogined = false;
			SPUtils.setValue("logined", false);
			
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("extra_page", Constant.START_ACTIVITY_PAGE.LOGIN.name());
			intent.putExtra("extra_user", user);
			startActivity(intent);
		}
		else {
			SPUtils.setValue("logined", true);
		}
		
		finish();
	}
	
	public void onHandleUiMessage(ActivityBase activityBase, Message msg)
	{
	
	}
	
	/**
	 * Relays three local broadcasts to the activity. Thumbnail and online-state events refresh
	 * device state, and list changes reload the whole list including devices from the device
	 * server.
	 */
	private static class LocalEventReceiver extends BroadcastReceiver
	{
		private final WeakReference<MainActivityBase> mWeakActivity;
		
		public LocalEventReceiver(MainActivityBase activity)
		{
			mWeakActivity = new WeakReference<MainActivityBase>(activity);
		}
		
		public void onReceive(Context context, Intent intent)
		{
			// Returns when the activity has been collected or is finishing, so no fragment lookup
			// runs on a dying activity.
			MainActivityBase activity = null == mWeakActivity ? null : mWeakActivity.get();
			if (activity == null || activity.isFinishing())
			{
				return;
			}
			
			String action = intent.getAction();
			if ("action_thumb_saved".equals(action))
			{
				// The flag is set even when the page is not current, so the list reloads on the
				// next resume.
				activity.mNeedReloadDevList = true;
				activity.reloadFragmentDevicesState();
				
			}
			else if ("action_online_offline".equals(action))
			{
				activity.mNeedReloadDevList = true;
				activity.reloadFragmentDevicesState();
			}
			else if ("action_devlist_changed".equals(action))
			{
				activity.mNeedReloadDevList = true;
				activity.reloadFragmentDeviceList(true);
			}
		}
		
		/**
		 * The three actions here must match the strings checked in onReceive; any action missing
		 * from this filter never reaches the receiver.
		 */
		private static IntentFilter getIntentFilter()
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_thumb_saved");
			intentFilter.addAction("action_online_offline");
			intentFilter.addAction("action_devlist_changed");
			return intentFilter;
		}
	}
	
	

}
