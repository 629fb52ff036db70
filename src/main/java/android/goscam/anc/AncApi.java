/*
 * Runs account and device requests through a native library and reports their results to
 * listeners. Each public static entry point stores its arguments in the shared AncConfigManager
 * singleton and submits an EAncApi step. A single-threaded executor runs that step as an
 * AncApiCaller, which calls the matching ANCNative function and passes the step's CODE as waitIdx.
 * JSON results come back through JniAncAAAAPICallBackFunc. It updates configuration or the device
 * cache, then either submits the next step of a multi-step flow or dispatches the outcome to the
 * registered IAncApiCallback listeners. mFutures tracks the latest Future per step code, so
 * resubmitting a step cancels an unfinished earlier run.
 */
package android.goscam.anc;

import android.goscam.anc.bin.AncDevice;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.text.TextUtils;
import android.util.SparseArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AncApi implements AncConstants {
	private static final String DEFAULT_FORGET_EMAIL = "xxxxxx";
	private static final String DEFAULT_DEV_MAC = "FF:FF:FF:FF:FF";
	private static final String DEFAULT_IPC_USR = "admin";
	private static final String DEFAULT_IPC_PWD = "zaldefen123";
	
	private static final boolean CHECKING_CONFIG  =  false;
	private static final boolean EANBLE_DBG  =  true;
	
	/**
	 * Eager singleton; the private constructor leaves this as the only instance, and the static
	 * entry points work through it.
	 */
	private static final AncApi mInstance = new AncApi();
	/**
	 * Set only after System.loadLibrary returns, so a load that throws leaves it false and a later
	 * loadLibrary call tries again.
	 */
	private boolean isLoaded = false;
	/**
	 * Guarded by synchronizing on the list itself, in addCallback, removeCallback and
	 * dispatchEvent.
	 */
	private final List<IAncApiCallback> mRespList = new LinkedList<IAncApiCallback>();
	/**
	 * One worker thread, so submitted steps run one at a time in submission order.
	 */
	private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Keyed by EAncApi.CODE and holding the latest Future for each step; clean resets a slot to
	 * null. Accessed in submit, cancel (called from submit) and the caller's end block, which all
	 * hold the AncApi monitor.
	 */
	private final SparseArray<Future<?>> mFutures = new SparseArray<Future<?>>();
	
	/**
	 * Mutations also lock the list, so the contains-then-add check in addAncDevice cannot
	 * interleave with another add or clear.
	 */
	private final List<AncDevice> mAncDevicesList = new CopyOnWriteArrayList<AncDevice>();	//线程安全
	
	private AncApi() {}
	
	public static AncApi getInstance() {
		return mInstance;
	}
	
	// Called from native code with the JSON result of an AAA request
	public static void JniAncAAAAPICallBackFunc(long requestId, String jsonMesg) {
		// A null message is logged and dropped, and no listener is notified.
		if (jsonMesg == null) {
			dbg.e("NULL jsonMesg", requestId);
			return;
		}
		
		dbg.e("json: " + jsonMesg);
		
		final AncConfigManager configManager = AncConfigManager.getInstance();
		// The event type picks the branch below; a type that matches no case falls to default and
		// is dropped without any dispatch.
		final CommonRespParser commonRespParser = new CommonRespParser(jsonMesg);
		switch (commonRespParser.getEventType()) {
		case 9999001:
			
			dispatchEvent(EAncApi.Login, commonRespParser);
			break;
		case 9999023:
			
			dispatchEvent(EAncApi.Logout, commonRespParser);
			break;
			
		case 9999003:
			
			// A non-empty list replaces the cache before listeners run, so a listener that reads
			// getAncDevices sees the new devices. A null or empty result leaves the cache as
			// getDeviceList cleared it.
			final AncDevice[] ancDevices = commonRespParser.parseDeviceList();
			if (ancDevices != null && ancDevices.length > 0) {
				getInstance().addAncDevices(ancDevices);
			}
			
			dispatchEvent(EAncApi.GetDeviceList, commonRespParser);
			
			break;
		// First reply of the sign-up chain. With status 0, the user id and check code (elements 0
		// and 1) are stored and SignUpCheckCode is submitted without notifying anyone. Example
		// trace: 9999005 status 0 → SignUpCheckCode → 9999008 with user param 2 and data type 0 →
		// SignUpSetPasswd → 9999009 with user param 3 → SignUp dispatched.
		case 9999005:
			if (commonRespParser.getStatus() == 0) {
				Object[] objs = commonRespParser.parseCreateAccountPrepare();
				configManager.setUserId((String)objs[0]);
				configManager.setChkCode((String)objs[1]);
				
				getInstance().submit(EAncApi.SignUpCheckCode);
			} else {
				dispatchEvent(EAncApi.SignUp, commonRespParser);
			}
			break;
		case 9999006:
		case 9999026:
			// The ids are stored only on status 0, but ForgetGetCode is dispatched either way, so
			// listeners must check the status themselves.
			if (commonRespParser.getStatus() == 0) {
				Object[] objs = commonRespParser.parseCreateAccountPrepare();
				configManager.setForgetUserId((String)objs[0]);
				configManager.setForgetChkCode((String)objs[1]);
			}
			dispatchEvent(EAncApi.ForgetGetCode, commonRespParser);
			break;
		case 9999008:
			// The user param is mapped through EAncApi.parse. For example, 2 yields
			// SignUpCheckCode and 12 yields ForgetCheckCode; any other value, 0 included,
			// dispatches Unknown.
			switch (EAncApi.parse(commonRespParser.getUserParam())) {
			case SignUpCheckCode:
				// Data type 0 advances the chain to setting the password. Any other value ends the
				// flow by reporting SignUp with this parser.
				if (commonRespParser.getDataType() == 0) {
					getInstance().submit(EAncApi.SignUpSetPasswd);
				}
				else {
					dispatchEvent(EAncApi.SignUp, commonRespParser);
				}
				break;
			case ForgetCheckCode:
				if (commonRespParser.getDataType() == 0)
					getInstance().submit(EAncApi.ForgetSetPasswd);
				else
					dispatchEvent(EAncApi.ForgetPasswd, commonRespParser);
				break;
			default:
				dispatchEvent(EAncApi.Unknown, commonRespParser);
				break;
			
			}
				
			break;
		case 9999009:
			// Last step of both chains: user param 3 (SignUpSetPasswd) reports SignUp, and 13
			// (ForgetSetPasswd) reports ForgetPasswd.
			switch (EAncApi.parse(commonRespParser.getUserParam())) {
			case SignUpSetPasswd:
				dispatchEvent(EAncApi.SignUp, commonRespParser);
				break;
			case ForgetSetPasswd:
				dispatchEvent(EAncApi.ForgetPasswd, commonRespParser);
				break;
			default:
				dispatchEvent(EAncApi.Unknown, commonRespParser);
				break;
			}
			break;
		case 9999010:
			
			dispatchEvent(EAncApi.Bind, commonRespParser);
			break;
			
		case 9999024:
			
			dispatchEvent(EAncApi.Unbind, commonRespParser);
			break;
			
		case 9999014:
			dispatchEvent(EAncApi.ResetPasswd, commonRespParser);
			break;
		case 9999025:
			dispatchEvent(EAncApi.UpdateDevice, commonRespParser);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns the live cached list, not a copy. Because it is a CopyOnWriteArrayList, iterating it
	 * while the callback thread replaces its contents will not throw.
	 */
	public List<AncDevice> getAncDevices() {
		return mAncDevicesList;
	}
	
	private void clearAncDevices() {
		synchronized (mAncDevicesList) {
			mAncDevicesList.clear();
		}
	}
	
	/**
	 * Duplicates are judged by AncDevice.equals through contains.
	 */
	private void addAncDevice(AncDevice ancDevice) {
		synchronized (mAncDevicesList) {
			if (!mAncDevicesList.contains(ancDevice)) {
				mAncDevicesList.add(ancDevice);
			}
		}
	}
	
	/**
	 * A non-empty array first empties the cache, then each element is added with duplicate
	 * filtering, so an entry repeated within one response appears once. An empty array changes
	 * nothing.
	 */
	private void addAncDevices(AncDevice[] ancDevices) {
		if (ancDevices.length > 0) {
			if (mAncDevicesList != null) {
				mAncDevicesList.clear();
			}
		}
		synchronized (mAncDevicesList) {
			for (AncDevice ancDevice : ancDevices) {
				addAncDevice(ancDevice);
			}
		}
	}
	
	/**
	 * Holds the AncApi monitor, the same one the finishing caller takes, so the future bookkeeping
	 * cannot interleave with a run's cleanup. Null and Unknown are rejected with false.
	 */
	private synchronized boolean submit(EAncApi Api) {
		if (Api == null || Api.equals(EAncApi.Unknown))
			return false;
		
		// Cancelling first means only the most recent request for a step stays live. An earlier
		// run still queued behind the single worker is skipped, and one already running is
		// interrupted.
		cancel(Api);
		
		Future<?> future = null;
		try {
			final AncApiCaller caller = new AncApiCaller(Api);
			future = mExecutorService.submit(caller);
			// The future is assigned after the task may already be running. The run's end check
			// waits on this same monitor, though, so it always sees both mFuture and the mFutures
			// entry set.
			caller.mFuture = future;
		} catch (Exception e) {
			e.printStackTrace();
			dbg.e(e);
		}
		// If building or submitting the caller threw, null is stored for this code.
		mFutures.put(Api.CODE, future);
		
		return true;
	}
	
	/**
	 * Sets the slot to null rather than removing it; cancel treats null as nothing to cancel.
	 */
	private synchronized boolean clean(EAncApi Api) {
		if (Api == null || Api.equals(EAncApi.Unknown))
			return false;
		
		mFutures.put(Api.CODE, null);
		
		return true;
	}
	
	/**
	 * Returns true only when an unfinished, uncancelled future was actually cancelled. Null,
	 * Unknown, an empty slot or a finished run all give false.
	 */
	private boolean cancel(EAncApi Api) {
		boolean ret = false;
		
		if (Api == null || Api.equals(EAncApi.Unknown))
			return ret;
		
		final Future<?> future = mFutures.get(Api.CODE); 
		if (future != null) {
			if (!future.isDone() && !future.isCancelled()) {
				ret = future.cancel(true);
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Null and already-registered callbacks are ignored, so a listener is never called twice for
	 * one event.
	 */
	public static void addCallback(IAncApiCallback callback) {
		if (callback == null)
			return ;
		
		synchronized (mInstance.mRespList) {
			if (mInstance.mRespList.contains(callback))
				return ;
			mInstance.mRespList.add(callback);
		}
	}
	
	/**
	 * Null or unregistered callbacks are ignored.
	 */
	public static void removeCallback(IAncApiCallback callback) {
		if (callback == null)
			return ;
		
		synchronized (getInstance().mRespList) {
			if (!mInstance.mRespList.contains(callback))
				return ;
			mInstance.mRespList.remove(callback);
		}
	}
	
	/**
	 * Runs on the caller's thread under the listener lock. A listener that adds or removes
	 * listeners during a dispatch affects only later dispatches, since a snapshot is iterated.
	 */
	private static void dispatchEvent(EAncApi Api, CommonRespParser commonRespParser) {
		synchronized (getInstance().mRespList) {
			for (IAncApiCallback callback : new LinkedList<IAncApiCallback>(mInstance.mRespList)) {
				callback.onAncApiCallback(Api, commonRespParser);
			}
		}
	}
	
	/**
	 * One instance per submission, run on the single executor thread.
	 */
	private static class AncApiCaller implements Runnable {
		private EAncApi mApi;
		private Future<?> mFuture;
		
		AncApiCaller(EAncApi Api) throws Exception{
			if (Api == null)
				throw new Exception("AncApi can not be NULL");
			this.mApi = Api;
		}

		@Override
		public void run() {
			final AncConfigManager configManager = AncConfigManager.getInstance();
			// Every native call except the device-list query receives the step's CODE; for
			// example, Login passes 5.
			final long waitIdx = mApi.CODE;
			
			checkIfConfigsChanged(mApi);
			
			switch (mApi) {
			case SignUpGetCode:// = 1
				
				final long iRouterCreateAccountPrepare = ANCNative.iRouterCreateAccountPrepare(configManager.getAAAHost(), configManager.getAAAPort(), 
																		  		configManager.getAAADomain(), configManager.getUserName(), 
																		  		configManager.getEmail(), waitIdx);
				dbg.d("iRouterCreateAccountPrepare=" + iRouterCreateAccountPrepare, waitIdx);
				break;
			// Uses the user id and check code stored from the 9999005 reply.
			case SignUpCheckCode:// = 2
				
				final long iRouterSmsCode = ANCNative.iRouterSmsCode(configManager.getAAAHost(), configManager.getAAAPort(), 
						  configManager.getUserId(), configManager.getChkCode(), 
																		  waitIdx);
				dbg.d(mApi, "iRouterSmsCode=" + iRouterSmsCode, waitIdx);
				
				break;
			case SignUpSetPasswd:// = 3
				
				final long iRouterNewPwd = ANCNative.iRouterNewPwd(configManager.getAAAHost(), configManager.getAAAPort(), 
						  configManager.getUserId(), configManager.getNewPasswd(), 
																		  waitIdx);
				dbg.d("iRouterNewPwd=" + iRouterNewPwd, configManager.getUserId(), waitIdx);
				
				break;
			// Passes the constant DEFAULT_FORGET_EMAIL in place of an email.
			case ForgetGetCode:
				
				final long iRouterResetPwdPrepare = ANCNative.iRouterResetPwdPrepare(configManager.getAAAHost(), configManager.getAAAPort(), 
																		  			 configManager.getForgetUser(), DEFAULT_FORGET_EMAIL, 
																		  			 waitIdx);
				dbg.d("iRouterResetPwdPrepare=" + iRouterResetPwdPrepare, 
						configManager.getForgetUser(), DEFAULT_FORGET_EMAIL, 
						waitIdx);
				break;
			case ForgetCheckCode:
				
				// Uses the forget user id stored from the reset-prepare reply and the check code
				// that forgetPasswd just wrote over the stored one.
				final long iRouterSmsCode1 = ANCNative.iRouterSmsCode(configManager.getAAAHost(), configManager.getAAAPort(), 
						  configManager.getForgetUserId(), configManager.getForgetChkCode(), 
																		  waitIdx);
				dbg.d(mApi, "iRouterSmsCode=" + iRouterSmsCode1, waitIdx);
				
				break;
			case ForgetSetPasswd:
				
				final long iRouterNewPwd2 = ANCNative.iRouterNewPwd(configManager.getAAAHost(), configManager.getAAAPort(), 
						  configManager.getForgetUserId(), configManager.getForgetPasswd(), 
																		  waitIdx);
				dbg.d(mApi, "iRouterNewPwd" + "=" + iRouterNewPwd2, 
						configManager.getForgetUserId(), 
						waitIdx);
				break;
			case Login:
				// The returned value becomes the login id, which Bind, Unbind, Logout,
				// GetDeviceList, ResetPasswd and UpdateDevice all pass on.
				final long aaaLoginID = ANCNative.iRouterAAALoginByName(configManager.getAAAHost(), configManager.getAAAPort(), 
						  configManager.getUserName(), configManager.getPassword(), 
						  1, 201,
						  						  waitIdx);
				configManager.setLoginId(aaaLoginID);
				dbg.d("iRouterAAALoginByName=" + aaaLoginID, 
						configManager.getUserName(), 
						waitIdx);
				
				break;
			case Bind:
				
				// The full device id is the AAA domain, device suffix and bare uid concatenated;
				// for example, "d" + "s" + "u" gives "dsu". Unbind builds its id the same way.
				final String DevUid = configManager.getAAADomain() + configManager.getmDeviceSuf() + configManager.getBindingDevUid();
				final boolean bindingDevOwner = configManager.isBindingDevOwner();
				final long loginId = configManager.getLoginId();
				
				dbg.d(loginId, DevUid, bindingDevOwner);
				final long iRouterBind = ANCNative.iRouterBind(loginId, DevUid, 
						configManager.getBindingDevName(), configManager.getBindingDevMAC(), 
						configManager.getBindingAuthUsr(), configManager.getBindingAuthPwd(),
						bindingDevOwner, waitIdx);
				dbg.d(loginId, DevUid, bindingDevOwner);
				dbg.d("iRouterBind=" + iRouterBind, waitIdx);
				
				break;
				
			case Unbind:
			{
				ANCNative.iRouterUnBind(configManager.getLoginId(), configManager.getAAADomain() + configManager.getmDeviceSuf() + configManager.getUnbindingDevUid(), 
						configManager.isUnbindingDevOwner(), waitIdx);
			}
				
				break;
				
			case Logout:
				final long aaaLogoutID = ANCNative.iRouterAAALogout(configManager.getLoginId(), waitIdx);
				dbg.d("iRouterAAALogout" + "=" + aaaLogoutID, 
						configManager.getUserId(), 
						waitIdx);
				
				// The login id is reset to -1 only when logout returns 0; any other result keeps
				// the old id.
				if (aaaLogoutID == 0) {
					configManager.setLoginId(-1);
				}
				
				break;
				
			case GetDeviceList:
				final long iRouterGetiRouter = ANCNative.iRouterGetiRouter(configManager.getLoginId());
				dbg.d("iRouterGetiRouter=" + iRouterGetiRouter, 
						"loginId=" + configManager.getLoginId(), 
						waitIdx);				
				
				break;
				
			case ResetPasswd:
				final long iRouterChangeUserPwd = ANCNative.iRouterChangeUserPwd(configManager.getLoginId(), configManager.getUserId(), 
						configManager.getOldPasswd(), configManager.getNewPasswd(), 
																		  waitIdx);
				dbg.d("iRouterChangeUserPwd=" + iRouterChangeUserPwd, 
						configManager.getLoginId(), configManager.getUserId(), 
						waitIdx);			
				
				break;
				
				
			case UpdateDevice:// = 15
				final long iRouterUpdateiRouter = ANCNative.iRouterUpdateiRouter(configManager.getLoginId(), configManager.getUpdateDevJson(), 
																		  waitIdx);
				dbg.d("iRouterUpdateiRouter=" + iRouterUpdateiRouter, 
						configManager.getLoginId(), configManager.getUpdateDevJson(), 
						waitIdx);	
				
				break;
			default:
				
				break;
			}
			
			// Clears the slot only if it still holds this run's future, so a newer submission of
			// the same step that replaced it keeps its entry and stays cancellable.
			synchronized (getInstance()) {
				if (getInstance().mFutures.get(mApi.CODE) == mFuture)
					getInstance().clean(mApi);
			}
		}
		
	}
	
	/**
	 * Codes are chained so that each constant is the previous one plus 1: SignUpGetCode is 1 and
	 * UpdateDevice is 15, while Unknown is 0. Inserting a constant shifts every later code, and
	 * those codes serve as mFutures keys and are matched against response user params.
	 */
	public static enum EAncApi {
		SignUpGetCode(1),
		SignUpCheckCode(SignUpGetCode.CODE + 1),
		SignUpSetPasswd(SignUpCheckCode.CODE + 1),
		SignUp(SignUpSetPasswd.CODE + 1),
		
		Login(SignUp.CODE + 1),
		
		Bind(Login.CODE + 1),
		Unbind(Bind.CODE + 1),
		
		Logout(Unbind.CODE + 1),
		
		GetDeviceList(Logout.CODE + 1),
		ResetPasswd(GetDeviceList.CODE + 1),
		
		ForgetGetCode(ResetPasswd.CODE + 1),
		ForgetCheckCode(ForgetGetCode.CODE + 1),
		ForgetSetPasswd(ForgetCheckCode.CODE + 1),
		ForgetPasswd(ForgetSetPasswd.CODE + 1),
		
		UpdateDevice(ForgetPasswd.CODE + 1),
		
		Unknown(0)
		;
		
		public final int CODE;
		
		EAncApi(int Code) {
			this.CODE = Code;
		}
		
		/**
		 * Linear scan over the constants; an unmatched code such as 16 or -1 returns Unknown
		 * rather than null.
		 */
		public static EAncApi parse(int Code) {
			for (EAncApi coder : values()) {
				if (coder.CODE == Code)
					return coder;
			}
			
			return EAncApi.Unknown;
		}
	}

	
	public static interface IAncApiCallback {
		public void onAncApiCallback(EAncApi Api, CommonRespParser commonRespParser);
	}
	
	private static void checkIfConfigsChanged(EAncApi Api) {
	}
	
	/**
	 * Starts the three-step sign-up chain, whose outcome reaches listeners once, as SignUp.
	 */
	public static void signUp(String user, String email, String passWd) {
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setUserName(user).setEmail(email).setNewPasswd(passWd);
		
		final AncApi instance = AncApi.getInstance();
		
		instance.submit(EAncApi.SignUpGetCode);
	}
	
	/**
	 * The request also uses the stored login id and user id, so it depends on earlier login and
	 * sign-up state.
	 */
	public static void resetPassword(String oldPass, String newPass) {
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setOldPasswd(oldPass).setNewPasswd(newPass);
		
		final AncApi instance = AncApi.getInstance();
		
		instance.submit(EAncApi.ResetPasswd);
	}
	
	public static void forgetPasswdGetCode(String userName) {
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setForgetUser(userName);
		
		getInstance().submit(EAncApi.ForgetGetCode);
	}
	
	/**
	 * Proceeds only when an earlier successful reset-prepare stored both a forget user id and a
	 * check code. Otherwise a locally built error parser is dispatched at once as ForgetPasswd, on
	 * the caller's thread.
	 */
	public static void forgetPasswd(String userName, String passWd, String chkCode) {
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		if (!TextUtils.isEmpty(configManager.getForgetUserId()) 
				&& !TextUtils.isEmpty(configManager.getForgetChkCode()) ) {
			configManager.setForgetUser(userName).setForgetPasswd(passWd).setForgetChkCode(chkCode);
			
			mInstance.submit(EAncApi.ForgetCheckCode);
		}else {
			dispatchEvent(EAncApi.ForgetPasswd, CommonRespParser.genForgetPassVerifiErrResp());
		}
	}
	
	public static void login(String userName, String passWd) {
		// The timestamp is only logged.
		long currentTimeMillis = System.currentTimeMillis();
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String timeStr = dateFormat.format(new Date(currentTimeMillis));
		dbg.d("dana", "timeStr=" + timeStr);
		
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setUserName(userName).setPassword(passWd);
		
		mInstance.submit(EAncApi.Login);
	}
	
	public static void logout() {
		mInstance.submit(EAncApi.Logout);
	}
	
	public static void bind(String DevUid, String DevName, String DevMAC, String AuthUsr, String AuthPwd, boolean isOwner) {
		
		dbg.d(DevUid, isOwner);
		
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setBindingDevUid(DevUid).setBindingDevName(DevName).setBindingDevMAC(DevMAC)
							.setBindingAuthUsr(AuthUsr).setBindingAuthPwd(AuthPwd)
							.setBindingDevOwner(isOwner);
		
		mInstance.submit(EAncApi.Bind);
	}
	
	/**
	 * Fills the MAC, auth user and auth password with the class defaults.
	 */
	public static void bind(String DevUid, String DevName, boolean isOwner) {
		bind(DevUid, DevName, DEFAULT_DEV_MAC, DEFAULT_IPC_USR, DEFAULT_IPC_PWD, isOwner);
	}
	
	public static void unbind(String DevUid, boolean isOwner) {
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setUnbindingDevUid(DevUid).setUnbindingDevOwner(isOwner);
		
		mInstance.submit(EAncApi.Unbind);
	}
	
	public static void getDeviceList() {
		// The cache is emptied synchronously, so getAncDevices returns an empty list until a
		// response carrying devices arrives.
		mInstance.clearAncDevices();
		mInstance.submit(EAncApi.GetDeviceList);
	}
	
	public static void updateDeviceInfo(String DevUid, String DevName) {
		final AncConfigManager configManager = AncConfigManager.getInstance();
		
		configManager.setUpdateDevUid(DevUid).setUpdateDevName(DevName);
		
		mInstance.submit(EAncApi.UpdateDevice);
	}
	
	public static void loadLibrary() {
		if (mInstance.isLoaded)
			return ;
		
		try {
			System.loadLibrary("iRouter");
			mInstance.isLoaded = true;
			
			// Native init runs on its own thread so the caller is not blocked, and its result is
			// only logged.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbg.d("iRouter loaded. init=" + ANCNative.iRouterInit(0x100000, 0xA00000));
				}
			}).start();
		} catch (Exception e) {
			dbg.e("iRouter", e);
		}
	}
}
