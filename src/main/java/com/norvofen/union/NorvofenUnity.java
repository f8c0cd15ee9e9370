/*
 * Static SDK facade for the Unity side. One of the init overloads stores the application context
 * and creates a NorvofenAdapter once. Every other SDK and lifecycle call forwards to that adapter
 * and does nothing while it is null, and destroy drops it. The class also parses the service URL
 * JSON into public static strings. It runs a memory check that shows a blocking exit dialog
 * through a main-looper Handler kept per activity, and it builds a device UUID from hashed
 * identifiers.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Stack;
import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static counterpart of Norvofen, called by GameMainActivity and SplashActivity. It holds the shared
 * adapter, the URLs from setUrl, and one Handler per activity.
 */
public class NorvofenUnity {

	private static final String TAG = "NorvofenUnity";
	/**
	 * This is the message code the per-activity handler acts on. Any other code is ignored.
	 */
	private static final int show_warning_page = 1;
	/**
	 * These four strings are filled by setUrl from the JSON keys of the same names.
	 */
	public static String productlist = "";
	public static String order = "";
	public static String notify = "";
	public static String ProductListFilePath = "";
	/**
	 * 计费SDK版本号
	 */
	public static final String VERSION = "v2.0.9";

	// 应用全局上下文
	private static Context mAppContext = null;
	// 选中支付方式对应的接口适配器
	private static NorvofenAdapter mAdapter = null;

	/**
	 * Handlers are keyed by Activity instance, and an entry is added the first time
	 * sendBasicParams runs for that activity. destroy empties the map.
	 */
	private static final HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

	/**
	 * 销毁SDK实例
	 */
	public static void destroy() {
		// Clears the adapter, the context and the handler map. The URLs keep their contents.
		Log.i(TAG, ">> destroy()");
		if (mAdapter != null) {
			mAdapter.onDestroy();
			mAdapter = null;
		}
		mAppContext = null;
		handlers.clear();
		Log.i(TAG, "Norvofen destroy()");
	}

	/**
	 * 初始化SDK（回调接口方式）
	 */
	public static void init(Activity activity, boolean needSharePermission,boolean useItemSet, NorvofenListener callback) {
		Log.d(TAG, ">> init()");
		// Holding the application context rather than the activity keeps this static field from
		// pinning an activity.
		mAppContext = activity.getApplicationContext();
		// The adapter is created only on the first init. Later init calls reuse it and only pass
		// the new activity to adapter.init. If create returns null, all forwarding methods stay
		// no-ops.
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(activity, callback,needSharePermission,useItemSet);
		}
	}

	/**
	 * 
	 * @param activity
	 * @param needSharePermission
	 * @param useItemSet
	 * @param unityCallbackName
	 */
	public static void init(Activity activity, boolean needSharePermission,
			boolean useItemSet, String unityCallbackName) {
		Log.i(TAG, ">> init()");
		// addInitLog only writes a log line; steps "3" and "4" bracket the adapter initialisation.
		addInitLog(activity, "3");

		mAppContext = activity.getApplicationContext();
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(activity, needSharePermission, useItemSet, unityCallbackName);
		}
		addInitLog(activity, "4");

	}


	/**
	 * 调用SDK登陆方法
	 */
	public static void login() {
		Log.i(TAG, ">> login()");
		// mAppContext may still be null if init has not run. addInitLog ignores its context, so
		// the call only logs.
		addInitLog(mAppContext, "5");
		if (mAdapter != null) {
			mAdapter.login();
		}
	}

	/**
	 * 通知用户切换账号
	 */
	public static void switchAccount() {
		Log.i(TAG, ">> switchAccount()");
		if (mAdapter != null) {
			mAdapter.switchAccount();
		}
	}

	/**
	 * 发起支付
	 *
	 * @param params
	 *            支付订单数据，json格式
	 */
	public static void pay(String params) {
		// This takes the order as a JSON string, not as the Map that Norvofen.pay uses.
		Log.i(TAG, ">> pay()" + params);
		if (mAdapter != null) {
			mAdapter.pay(params);
		}
	}

	/**
	 * 游戏退出操作，游戏必须在退出操作中调用该方法才能执行相关退出逻辑
	 */
	public static void quit() {
		Log.i(TAG, ">> quit()");
		if (mAdapter != null) {
			mAdapter.quit();
		}
	}

	/**
	 * 初始化 Activity 回调方法:onActivityResult ,
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void activityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, ">> activityResult()");
		if (mAdapter != null) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 生命周期方法:onRestart
	 */
	public static void restart() {
		Log.i(TAG, ">> restart()");
		if (mAdapter != null) {
			mAdapter.onRestart();
		}
	}

	/**
	 * 生命周期方法:onStart,
	 */
	public static void start() {
		Log.i(TAG, ">> start()");
		if (mAdapter != null) {
			mAdapter.onStart();
		}
	}

	/**
	 * 生命周期方法:onNewIntent
	 */
	public static void newIntent(Intent intent) {
		Log.i(TAG, ">> newIntent()");
		if (mAdapter != null) {
			mAdapter.onNewIntent(intent);
		}
	}

	/**
	 * 生命周期方法:onResume
	 */
	public static void resume(Activity activity) {
		Log.i(TAG, ">> resume()");
		if (mAdapter != null) {
			mAdapter.onResume(activity);
		}
	}

	/**
	 * 生命周期方法:onPause
	 */
	public static void pause() {
		Log.i(TAG, ">> pause()");
		if (mAdapter != null) {
			mAdapter.onPause();
		}
	}

	/**
	 * 生命周期方法:onStop;
	 */
	public static void stop() {
		Log.i(TAG, ">> stop()");
		if (mAdapter != null) {
			mAdapter.onStop();
		}
	}

	/**
	 * 通知用户返回
	 */
	public void onBackPressed() {
		Log.i(TAG, ">> extension()");
		if (mAdapter != null) {
			mAdapter.onBackPressed();
		}
	}

	/**
	 * 生命周期方法:onConfigurationChanged
	 *
	 * @param newConfig
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, ">> onConfigurationChanged()");
		if (mAdapter != null) {
			mAdapter.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * 扩展方法
	 *
	 * @param action
	 * @param params
	 */
	public static void extension(String action, String params) {
		Log.i(TAG, ">> extension()");
		if (mAdapter != null) {
			mAdapter.extension(action, params);
		}
	}

	/**
	 * 隐藏工具栏
	 */
	public static void hideToolbar() {
		Log.i(TAG, ">> hideToolbar()");
		if (mAdapter != null) {
			mAdapter.hideToolbar();
		}
	}

	/**
	 * 显示工具栏
	 */
	public static void showToolbar() {
		Log.i(TAG, ">> showToolbar()");
		if (mAdapter != null) {
			mAdapter.showToolbar();
		}
	}

	/**
	 * 获取配置属性值
	 *
	 * @param context
	 * @return
	 */
	public static String getConfig(Context context, String key, String default_value) {
		String cfg_value = PropertyUtil.getConfig(context, key, default_value);
		Log.i(TAG, ">> getConfig()" + key + " ---> " + cfg_value);
		return cfg_value;
	}

	public static void setCommon(String params) {
		Log.i(TAG, ">> setCommon()" + params);
		if (mAdapter != null) {
			mAdapter.setCommon(params);
		}
	}

	/**
	 * 初始化日志（已屏蔽，只输出日志）
	 *
	 * @param context
	 * @param initStep
	 */
	public static void addInitLog(Context context, final String initStep){
		Log.i(TAG, ">> addInitLog() ---> " + initStep + " -- 已屏蔽！");
	}

	/**
	 * 检查设备内存，不足时弹出提示并退出
	 *
	 * @param context
	 * @return 内存不足时返回true
	 */
	public static boolean sendBasicParams(Context context){
		// The context is cast to Activity further down, so passing any other Context throws
		// ClassCastException when memory is low.
		boolean isMemoryMsg = false;
		String strMemory = PropertyUtil.getConfig(context, "mobile_memory_num", "512").trim();
		String memoryMsg = PropertyUtil.getConfig(context, "mobile_memory_msg", "内存不足,不能完美运行游戏").trim();
		int numMemory = 512;
		try {
			 // A non-numeric config value such as "1k" leaves the threshold at 512.
			 numMemory = Integer.parseInt(strMemory);
		}catch (Exception e){
			e.printStackTrace();
		}
		long useMemory = InitLogBiz.getInstance(context).getTotalMemory();
		// Both values are compared as plain numbers in whatever unit getTotalMemory returns. With
		// the default threshold, a total of 400 triggers the warning and a total of 512 does not.
		if (useMemory < numMemory){
			isMemoryMsg = true;
			// The flag is set before the message is queued, so SplashActivity's endLogo no longer
			// moves on to the next screen once the warning is pending.
			SplashActivity.isShowExitPage = true;
			Message msg = new Message();
			msg.what = show_warning_page;
			msg.obj = memoryMsg;
			// The message is queued instead of shown directly, so the dialog is built later on the
			// activity's main looper even when this method is called from another thread.
			getHandler((Activity)context).sendMessage(msg);
		}
		return isMemoryMsg;
	}

	private static Handler getHandler(Activity act) {
		// Each activity gets one handler bound to its main looper, and later calls for the same
		// activity reuse it.
		Handler handler = handlers.get(act);
		if (handler == null) {
			handler = new Handler(act.getMainLooper()){

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case show_warning_page:
							String memoryMsg = (String)msg.obj;
							exit(act, memoryMsg);
							break;
						default:
							break;
					}
				}
			};
			handlers.put(act, handler);
		}
		return handler;
	}

	private static void exit(final Context context,String msg){
		// The dialog needs an activity context. getHandler always passes the Activity it was
		// created for.
		AlertDialog alertDialog=new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						((Activity) context).finish();
						// After finishing the activity, System.exit(0) ends the whole process, so
						// no later screen opens.
						System.exit(0);
					}
				})
				.create();
		// With both flags off, neither a touch outside nor the back key closes the dialog; only
		// the confirm button does.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();

	}


	/**
	 * 获得唯一设备号
	 *
	 * @return
	 */
	public static String getUuid() {
		Log.i(TAG, ">> getUuid()");
		String uniqueId = "00000000-0000-0000-ffff-000000000000";
		try {
			// Before init, mAppContext is null, and the resulting NullPointerException is caught
			// silently, so the fixed id is returned.
			TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			tmDevice = "" + Stack.getDeviceId();
			Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);
			// Concatenating with "" turns a null serial into the text "null", so the hash still
			// has a value.
			tmSerial = "" + tm.getSimSerialNumber();
			Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
			androidId = ""
					+ Stack.secureGetString(mAppContext.getContentResolver(),
					Secure.ANDROID_ID);
			Log.i(TAG, ">> getUuid() androidId >>" + androidId);
			// Same bit layout as Norvofen.getUuid: the Android ID hash fills the high half. The
			// sign-extended serial hash is OR'd over the shifted device hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uniqueId = deviceUuid.toString();
		} catch (Exception e) {
		}
		Log.i(TAG, ">> getUuid() uniqueId >>" + uniqueId);
		return uniqueId;
	}

	public static String getUuidByActivity(Activity activity) {
		// This builds the same id as getUuid but takes services from the given activity instead of
		// mAppContext, so it also works before init.
		String uniqueId = "00000000-0000-0000-ffff-000000000000";
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			tmDevice = "" + Stack.getDeviceId();
			Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);
			tmSerial = "" + tm.getSimSerialNumber();
			Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
			androidId = ""
					+ Stack.secureGetString(activity.getContentResolver(),
					Secure.ANDROID_ID);
			Log.i(TAG, ">> getUuid() androidId >>" + androidId);
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uniqueId = deviceUuid.toString();
		} catch (Exception e) {
		}
		Log.i(TAG, ">> getUuid() uniqueId >>" + uniqueId);
		return uniqueId;
	}

	public static void setUrl(String childUrl){
		Log.i(TAG, ">> setUrl()");
		try
		{
			// Malformed JSON throws before any field changes. A missing key makes getString throw
			// midway, and the fields already assigned keep their new values. For example, JSON
			// without "notify" updates productlist and order but leaves notify and
			// ProductListFilePath as they were.
			JSONObject json = new JSONObject(childUrl);
			productlist = json.getString("productlist");
			order = json.getString("order");
			notify = json.getString("notify");
			ProductListFilePath = json.getString("ProductListFilePath");
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

	}
}
