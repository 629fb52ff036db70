/*
 * Sets up the application's native layer and storage: loading the class loads each bundled native
 * library, and init must then run with the application name before paths are used, because
 * initCachedPath builds the working directory from that name. init also initialises the IOTC SDK,
 * checks each native media, scan and QR component against the context, and optionally registers a
 * connectivity receiver. NetworkReceiver reads the static callback on each broadcast and reports
 * disconnect or reconnect. The path helpers create directories under workingPath on demand.
 */
package android.goscam.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.zaldefen.dbg.dbg;
import android.goscam.media.AACDecoder;
import android.zaldefen.media.AACEncoder;
import android.goscam.media.DSP;
import android.zaldefen.media.H264Decoder;
import android.goscam.net.LanScan;
import android.goscam.qrcode.QRCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.tutk.IOTC.IOTCAPIs;

import java.io.File;
import java.io.IOException;

public class AppImpl {
	private final static boolean LOAD_TUTK_DBG_LIBS = false;

	public static String workingPath;

	static {
		// Each library loads independently; a missing one is logged and the rest still load, so
		// the failure only shows at its first native call.
		String[] buildins = new String[] { "IOTCAPIs", "AVAPIs", "zaldefen-dsp", "zaldefen-oaacd", "zaldefen-oaace",
				"zaldefen-lanscan", "zaldefen-qrc", "zaldefen-ulife", "iotsmart" };
		for (String lib : buildins) {
			if (lib == null || lib.length() == 0) {
				continue;
			} else {
				try {
					System.loadLibrary(lib);
					dbg.i("Native library: " + lib + " loaded.");
				} catch (UnsatisfiedLinkError e) {
					dbg.e(lib, e);
				}
			}
		}
	}

	private static OnIPCConnectedChangeCallback mOnIPCReconnectCallback;

	private static String mAppName;

	public static String getAppName() {
		return mAppName;
	}

	/**
	 * @param app
	 *            应用程序名称
	 */
	public static void init(Application context, String app) {
		init(context, app, null);
	}

	public static boolean isPushEnabled = false;

	public static void init(Application context, String app, OnIPCConnectedChangeCallback cb) {
		// Set first because initCachedPath reads it through getAppName.
		mAppName = app;

		initCachedPath();

		IOTCAPIs.init();
		LanScan.checkValidApp(context);
		DSP.checkValidApp(context);
		AACEncoder.checkValidApp(context);
		AACDecoder.checkValidApp(context);
		H264Decoder.checkValidApp(context);
		QRCodec.checkValidApp(context);

		setOnIPCReconnectCallback(context, cb);
	}

	public static void setOnIPCReconnectCallback(Application context, OnIPCConnectedChangeCallback cb) {
		// The receiver follows a non-null callback: replacing one unregisters the old receiver and
		// registers a new one, passing null only unregisters, and the callback is stored last.
		if (mOnIPCReconnectCallback != null) {
			unregister(context);
		}
		if (cb != null) {
			register(context);
		}
		mOnIPCReconnectCallback = cb;
	}

	private static void register(Application context) {
		mNetWorkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mNetWorkReceiver, filter);
	}

	private static void unregister(Application context) {
		if (mNetWorkReceiver != null) {
			context.unregisterReceiver(mNetWorkReceiver);
		}
	}

	private static NetworkReceiver mNetWorkReceiver;

	private static void initCachedPath() {
		String subPath = File.separator + getAppName() + File.separator;
		// With storage mounted the path is the external root plus "/<app>/"; otherwise it falls
		// back to e.g. "/sdcard/demo/" for app "demo".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			workingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + subPath;
			dbg.i("working path=" + workingPath);
		}
		if (workingPath == null) {
			workingPath = File.separator + "sdcard" + subPath;
		}
		File f = new File(workingPath);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public static String getWorkingDir(String dirName) {
		if (dirName == null)
			return workingPath;

		File f = new File(workingPath, dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Guarantees a trailing separator so callers can append file names, e.g. "rec" gives
		// workingPath + "rec/".
		if (f.getAbsolutePath().endsWith(File.separator)) {
			return f.getAbsolutePath();
		}
		return f.getAbsolutePath() + File.separator;
	}

	public static class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
				if (mOnIPCReconnectCallback == null)
					return;

				// No active network counts as a disconnect; a connected network passes its type to
				// doIPCReconnect.
				if (info == null) {
					mOnIPCReconnectCallback.doIPCDisconnect();
					dbg.i("NetworkInfo: null");
				} else {
					if (info.isConnected()) {
						mOnIPCReconnectCallback.doIPCReconnect(info.getType());
					} else {
						mOnIPCReconnectCallback.doIPCDisconnect();
					}
					dbg.i("NetworkInfo: isConnected", info.isConnected());
				}
			}
		}
	}

	/**
	 * rootPath goes through getWorkingDir, which creates it; a null rootPath means workingPath
	 * itself.
	 */
	public static boolean checkPath(String rootPath, String fullPath) {
		rootPath = getWorkingDir(rootPath);
		if (fullPath == null) {
			return false;
		}
		File f = new File(rootPath, fullPath);
		if (f.exists() && f.isFile()) {
			return true;
		}
		// fullPath must contain a separator; e.g. "cam1/a.mp4" checks the directory "cam1" under
		// the root.
		String dirPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator));
		File dir = new File(rootPath, dirPath);
		if (dir.exists() && dir.isDirectory()) {
			return true;
		} else if (dir.exists() && dir.isFile()) {
			dir.delete();
		}
		return dir.mkdirs();
	}

	public static boolean checkPath(String fullPath) {
		if (fullPath == null) {
			return false;
		}
		String dirPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator));
		File dir = new File(dirPath);
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
		} else {
			dir.mkdirs();
		}
		File f = new File(fullPath);
		try {
			// True only when the file did not exist and was created; an existing file or an
			// IOException gives false.
			return f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
