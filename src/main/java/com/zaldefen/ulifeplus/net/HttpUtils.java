/*
 * Runs blocking GET and POST requests through HttpURLConnection and packs the outcome in an
 * HttpRet. The status code goes in, and for 200 only, the body decoded as UTF-8. Failures become
 * codes: 10001 bad URL, 10002 connect timeout, 10003 read timeout, 10004 other I/O. The async
 * variants run the request on a new thread, then post the result through mHandler, so the callback
 * runs on that handler's thread.
 */
package com.zaldefen.ulifeplus.net;

import android.os.Handler;

import com.zaldefen.ulifeplus.net.cyulife.NetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtils {
	private static final int CONN_TIME_OUT = 10000;
	private static final int SOCKET_TIME_OUT = 30000;
	private static final String DEFAULT_CHARSET = "utf-8";

	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class, so that
	 * thread needs a Looper, usually the main thread. Every callback is delivered there.
	 */
	private static Handler mHandler = new Handler();
	
	private static HttpRet doGet(String addr) {
		HttpRet ret = new HttpRet();
		InputStream is = null;
		try {
			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONN_TIME_OUT);
			conn.setReadTimeout(SOCKET_TIME_OUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "close");
			// A timeout during connect is rewrapped as ConnectTimeoutException so it maps to
			// 10002. A timeout while reading stays a SocketTimeoutException and maps to 10003.
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(e.getMessage());
			}
			ret.code = conn.getResponseCode();
			// For any status other than 200, content is not set, so callers must check code before
			// reading it.
			if (ret.code == 200) {
				is = conn.getInputStream();
				ret.content = getStringFromInputStream(is, DEFAULT_CHARSET);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ret.code = 10001;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			ret.code = 10002;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			ret.code = 10003;
		} catch (IOException e) {
			e.printStackTrace();
			ret.code = 10004;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	private static HttpRet doPost(String addr, String content) {
		OutputStream os = null;
		InputStream is = null;
		HttpRet ret = new HttpRet();
		// The body is encoded with the platform default charset, and Content-Length counts these
		// bytes, not the characters of content.
		byte[] data = content.getBytes();
		
		int contentLength = data.length;
		try {
			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONN_TIME_OUT);
			conn.setReadTimeout(SOCKET_TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(e.getMessage());
			}
			os = conn.getOutputStream();
			os.write(data);
			os.flush();
			// this code must put after os.write
			ret.code = conn.getResponseCode();
			if (ret.code == 200) {
				is = conn.getInputStream();
				ret.content = getStringFromInputStream(is, DEFAULT_CHARSET);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ret.code = 10001;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			ret.code = 10002;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			ret.code = 10003;
		} catch (IOException e) {
			e.printStackTrace();
			ret.code = 10004;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
	
	public static void doGetAsync(final String addr, final NetCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpRet ret = doGet(addr);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null callback is skipped, but the request is still sent and its result
						// discarded.
						if (callback != null)
							callback.onResult(ret);
					}
				});
				
			}
		}).start();
	}
	
	public static void doPostAsync(final String addr, final String content, final NetCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpRet ret = doPost(addr, content);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.onResult(ret);
					}
				});
			}
		}).start();
	}

	/**
	 * The whole stream is collected before decoding, so a multi-byte character split across two
	 * 1024-byte reads still decodes correctly.
	 */
	private static String getStringFromInputStream(InputStream is, String encoding) throws IOException {
		ByteArrayOutputStream bsOut = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = 0;
		
		while ((len = is.read(buffer)) != -1) {
			bsOut.write(buffer, 0, len);
		}
		
		String ret = new String(bsOut.toByteArray(), encoding);
		bsOut.close();
		
		return ret;
	}
}
