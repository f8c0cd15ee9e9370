/*
 * Builds HTTP requests as LTRequest objects and runs them. Update checks and file transfers run
 * directly, while log reports are queued and sent one by one on a background thread started when
 * the class loads. Parameters travel as "key=value" strings that buildReq splits back into pairs,
 * and getBaseParams assembles the common ones from ApkInfo and DeviceInfo.
 */
package com.lt.netgame.util;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.Header;

public class HttpUtil {
	/**
	 * MAIN_URL is a compile-time constant, so it is inlined here even though it is declared below,
	 * and APK_CHECK gets the full address.
	 */
	public static final String APK_CHECK = HttpUtil.MAIN_URL + "apk.php";
	public static final String HTTP_GET = "GET";

	public static final String HTTP_POST = "POST";
	private static final String MAIN_URL = "http://netcheck.example/xiyou/";
	private static final String TAG = "NetGame HttpUtil";
	/**
	 * 嵌入日志发送到服务器的线程队列
	 */
	private static ArrayBlockingQueue<LTRequest> logServerList = null;
	private static LogSevThread logSevThread = null;
	static {
		// Runs once on class load; start() creates the queue before the thread begins, so
		// logToServer has a queue to put into.
		logSevThread = new LogSevThread();
		logSevThread.setName("HttpAsync Log To Server Thread");
		logSevThread.start();
	}

	public static LTRequest buildReq(String url, String type, boolean async,
			RequestParams params) {
		LTRequest req = new LTRequest(url, type, async);
		req.setParams(params);
		return req;
	}

	public static LTRequest buildReq(String url, String type, boolean async,
			String... params) {
		LTRequest req = new LTRequest(url, type, async);
		// Keeps only strings that split into exactly two parts on "=": "a=b" is added, while
		// "flag" or "a=b=c" is dropped. getParam URL-encodes the value, turning an "=" into %3D,
		// so values built that way survive the split.
		for (String p : params) {
			String[] tmp = p.split("=");
			if (tmp.length == 2) {
				req.addParam(tmp[0], tmp[1]);
			}
		}
		return req;
	}

	public static void downFile(String url, ResponseHandlerInterface handler,
			boolean async) {
		buildReq(url, HTTP_GET, async).execute(handler);
	}

	public static String[] getBaseParams(String type) {
		StringBuilder sb = new StringBuilder();
		// Both info objects get "!!!!!" as separator, and the optional reqType pair is appended
		// with the same marker. The joined text is then split on it into key=value strings for
		// buildReq.
		sb.append(ApkInfo.getInstance().getApkInfoURL("!!!!!"));
		sb.append(DeviceInfo.getInstance().getDeviceInfoURL("!!!!!"));
		if (type != null) {
			sb.append("!!!!!").append("reqType=").append(type);
		}
		return sb.toString().split("!!!!!");
	}

	/**
	 * param=value 把参数由key，value拼接起来
	 * 
	 * @param key
	 * @param value
	 * @return key=value
	 */
	public static String getParam(Object key, Object value) {
		return key + "=" + Uri.encode(String.valueOf(value));
	}

	public static void getUpdateInfo(ResponseHandlerInterface handler) {
		LTRequest req = HttpUtil.buildReq(APK_CHECK, HTTP_POST, true,
				getBaseParams("updateCheck"));
		req.execute(handler);
	}

	/**
	 * 向服务器发送日志
	 * 
	 * @param log
	 */
	public static void logToServer(String log) {
		// The log text becomes the reqType value. The request is synchronous because it runs on
		// the log thread; put blocks while 20 requests are already waiting.
		LTRequest ltRequest = HttpUtil.buildReq(APK_CHECK, HTTP_POST, false,
				getBaseParams(log));
		try {
			logServerList.put(ltRequest);
		} catch (InterruptedException e) {
			LTLog.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	public static void uploadFile(String url, ResponseHandlerInterface handler,
			boolean async, File file) {
		RequestParams request = new RequestParams();
		try {
			request.put("file", file);
		} catch (FileNotFoundException e) {
			// Reports the missing file to the handler with status 0 and sends no request.
			handler.sendFailureMessage(0, null, null, e);
			return;
		}

		buildReq(url, HTTP_POST, async, request).execute(handler);
	}

	static class LogSevThread extends Thread {
		public void destroy() {
			logServerList.clear();
		}

		@Override
		public void run() {
			super.run();
			// Sends requests in queue order, waiting in take() while the queue is empty; an
			// interrupt is printed and does not end the loop.
			while (true) {
				try {
					LTRequest ltRequest = logServerList.take();
					if (ltRequest != null) {
						ltRequest.execute(new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								LTLog.e(TAG,
										"Async Post Error!Code:"
												+ String.valueOf(statusCode)
												+ ";ResponseInfo:"
												+ (responseBody == null ? "null ResponseInfo"
														: new String(
																responseBody))
												+ ";Excption:"
												+ (error == null ? null
														: error.getMessage()));
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								LTLog.i(TAG, "Async Post Suc!Code:"
										+ String.valueOf(statusCode)
										+ ";ResponseInfo:"
										+ (responseBody == null ? "null ResponseInfo"
												: new String(responseBody)));
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public synchronized void start() {
			// 队列须在线程运行前创建
			logServerList = new ArrayBlockingQueue<LTRequest>(20);
			super.start();
		}
	}
}
