/*
 * Instance-based counterpart of NorvofenUnity, kept as a lazily created singleton with its own
 * adapter field apart from NorvofenUnity's static one. init builds the adapter from the
 * application context, and the other SDK and lifecycle calls forward to it, doing nothing while it
 * is null. startLogo reads the logo settings and drives a LogoCallBack on the main thread, either
 * showing and then ending the logo or ending at once. getUuid hashes three device identifiers into
 * a UUID. The static log and memory helpers delegate to NorvofenUnity.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Stack;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;
import java.util.UUID;

/**
 * 计费聚合SDK单例类
 *
 */
public class Norvofen {

	// 单例实例
	private static Norvofen mInstance = null;

	// 应用全局上下文
	private Context mAppContext = null;

	// 选中支付方式对应的接口适配器
	private NorvofenAdapter mAdapter = null;

	private static final String VERSION = "v2.0.9";

	private static final String TAG = "Norvofen";

	/**
	 * 获得SDK单例实例
	 *
	 * @return SDK单例实例
	 */
	public static Norvofen getInstance() {
		// The instance is created on first use. After destroy() clears mInstance, the next call
		// builds a fresh instance whose adapter is null, so init must run again.
		if (mInstance == null) {
			mInstance = new Norvofen();
		}
		return mInstance;
	}

	/**
	 * 私有construct
	 */
	private Norvofen() {
		Log.d(TAG, ">>>>>>>> Acme计费聚合SDK，版本：" + VERSION + " <<<<<<<<");
	}

	/**
	 * 销毁SDK实例
	 */
	public void destroy() {
		Log.d(TAG, ">> destroy()");
		if (mAdapter != null) {
			// The adapter gets its onDestroy before the reference is dropped. Every later
			// forwarding call then finds null and does nothing.
			mAdapter.onDestroy();
			mAdapter = null;
		}
		mAppContext = null;
		// Callers that still hold the old instance keep a live object, but its adapter is gone, so
		// their calls only log.
		mInstance = null;
		Log.d(TAG, "Norvofen destroy()");
	}

	/**
	 * 初始化SDK
	 *
	 * @param activity
	 *            初始化Activity
	 * @param listener
	 *            回调接口
	 */
	public void init(Activity activity, NorvofenListener listener, boolean isPortrait, boolean isLandscape) {
		Log.d(TAG, ">> init()");
		addInitLog(activity, "3");
		// The application context is stored rather than the activity, so this long-lived singleton
		// does not keep the activity alive.
		mAppContext = activity.getApplicationContext();
		// The adapter is built only once. A second init reuses it and only repeats adapter.init
		// with the new activity. If create returns null, every forwarding method stays a no-op.
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(activity, listener, isPortrait, isLandscape);
		}
		addInitLog(activity, "4");
	}

	/**
	 * 调用SDK登陆方法
	 */
	public void login(){
		Log.d(TAG, ">> login()");
		// Before init, mAppContext is still null here. NorvofenUnity.addInitLog only logs the step
		// and never reads the context.
		addInitLog(mAppContext, "5");
		if (mAdapter != null) {
			mAdapter.login();
		}
	}

	/**
	 * 注销
	 */
	public void logout() {
		Log.d(TAG, ">> logout()");
		if (mAdapter != null) {
			mAdapter.logout();
		}
	}

	/**
	 * 通知用户切换账号
	 */
	public void switchAccount() {
		Log.d(TAG, ">> switchAccount()");
		if (mAdapter != null) {
			mAdapter.switchAccount();
		}
	}

	/**
	 * 发起支付
	 *
	 * @param commonParams
	 *            订单参数
	 */
	public void pay(Map<String, String> commonParams) {
		Log.d(TAG, ">> pay()");
		if (mAdapter != null) {
			mAdapter.pay(commonParams);
		}
	}

	/**
	 * 游戏退出操作，游戏必须在退出操作中调用该方法才能执行相关退出逻辑
	 */
	public void quit() {
		Log.d(TAG, ">> quit()");
		if (mAdapter != null){
			Log.d(TAG, ">> quit()  !=null");
			mAdapter.quit();
		}
		Log.d(TAG, ">> quit() = null");
	}

	/**
	 * 初始化 Activity 回调方法:onActivityResult ,
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, ">> activityResult()");
		if (mAdapter != null) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 生命周期方法:onRestart
	 */
	public void restart() {
		Log.d(TAG, ">> restart()");
		if (mAdapter != null) {
			mAdapter.onRestart();
		}
	}

	/**
	 * 生命周期方法:onStart,
	 */
	public void start() {
		Log.d(TAG, ">> start()");
		if (mAdapter != null) {
			mAdapter.onStart();
		}
	}

	/**
	 * 生命周期方法:onNewIntent
	 */
	public void newIntent(Intent intent) {
		Log.d(TAG, ">> newIntent()");
		if (mAdapter != null) {
			mAdapter.onNewIntent(intent);
		}
	}

	/**
	 * 生命周期方法:onResume
	 */
	public void resume(Activity activity) {
		Log.d(TAG, ">> resume()");
		if (mAdapter != null) {
			mAdapter.onResume(activity);
		} else {
			Log.d(TAG, " mAdapter == null !");
		}
	}

	/**
	 * 生命周期方法:onPause
	 */
	public void pause() {
		Log.d(TAG, ">> pause()");
		if (mAdapter != null) {
			mAdapter.onPause();
		}
	}

	/**
	 * 生命周期方法:onStop
	 */
	public void stop() {
		Log.d(TAG, ">> stop()");
		if (mAdapter != null) {
			mAdapter.onStop();
		}
	}

	/**
	 * 通知用户返回
	 */
	public void onBackPressed() {
		Log.d(TAG, ">> onBackPressed()");
		if (mAdapter != null) {
			mAdapter.onBackPressed();
		}
	}

	/**
	 * 生命周期方法:onConfigurationChanged
	 *
	 * @param newConfig
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, ">> onConfigurationChanged()");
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
	public void extension(String action, String params) {
		Log.d(TAG, ">> extension()");
		if (mAdapter != null) {
			mAdapter.extension(action, params);
		}
	}

	/**
	 * 隐藏工具栏
	 */
	public void hideToolbar() {
		Log.d(TAG, ">> hideToolbar()");
		if (mAdapter != null) {
			mAdapter.hideToolbar();
		}
	}

	/**
	 * 显示工具栏
	 */
	public void showToolbar() {
		Log.d(TAG, ">> showToolbar()");
		if (mAdapter != null) {
			mAdapter.showToolbar();
		}
	}

	/**
	 * 权限检测 回调方法:onRequestPermissionsResult
	 *
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		Log.d(TAG, ">> onRequestPermissionsResult()");
		if(mAdapter != null){
			mAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 获取配置属性值
	 *
	 * @param context
	 * @return
	 */
	public String getConfig(Context context, String key, String default_value) {
		String cfg_value = PropertyUtil.getConfig(context, key, default_value);
		Log.d(TAG, ">> getConfig()" + key + " ---> " + cfg_value);
		return cfg_value;
	}

	/**
	 * 启动Logo，在初始化方法执行完成后最早调用
	 *
	 * @param activity
	 * @param callback
	 */
	public void startLogo(Activity activity, LogoCallBack callback){
		// A null show time makes the three-argument version use the configured value.
		startLogo(activity, callback, null);
	}

	/**
	 * 启动Logo，在初始化方法执行完成后最早调用
	 *
	 * @param activity
	 * @param callback
	 */
	public void startLogo(Activity activity, LogoCallBack callback, String strShowTime) {
		Log.d(TAG, ">> startLogo()");
		// 获取Logo图片
		String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		// 获取Logo显示时间（毫秒）
		String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "" + 0);
		// 接口重载，优先使用后续入参的显示时间
		if(strShowTime != null && !strShowTime.equals("")){
			showtime = strShowTime;
		}
		// The color must start with '#'. Otherwise, or if any of the three values is empty, the
		// code goes straight to endLogo.
		if (!"".equals(name) && !"".equals(bgcolor) && !"".equals(showtime) && bgcolor.startsWith("#")) {
			try {
				// 获取Logo图片资源ID，并去掉可能会加上的文件后缀
				name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
				// getIdentifier returns 0 when no drawable has that name, and the logoImg > 0
				// check then skips the logo.
				final int logoImg = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
				// 获取Logo背景色，透明度和RGB，然后转换为十进制
				long bgcolor2 = Long.parseLong(bgcolor.substring(1), 16);
				final int logoBgcolor = (int)bgcolor2;
				// 获取Logo显示时间（毫秒）
				int showTime = Integer.parseInt(showtime);
				if (logoImg > 0 && showTime > 0) {
					// Posting to the main looper runs both callbacks on the UI thread whichever
					// thread called startLogo.
					Handler handler = new Handler(Looper.getMainLooper());
					final LogoCallBack logoCallBack = callback;
					// 调用SDK Logo展示接口
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "展示Logo封面");
							logoCallBack.showLogo(logoImg, logoBgcolor);
						}
					}, 0);
					// 调用SDK Logo关闭接口
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "关闭Logo封面");
							logoCallBack.endLogo();
						}
					}, showTime);
					// This return skips the immediate endLogo below; the delayed task calls it
					// instead.
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
		Log.d(TAG, "无需展示Logo");
		// Every path that shows no logo ends here, including parse failures, so callback must not
		// be null.
		callback.endLogo();
	}

	/**
	 * 设置支付公用参数
	 */
	public void setCommon(Map<String, String> commonParams) {
		Log.d(TAG, ">> setCommon()");
		if (mAdapter != null) {
			mAdapter.setCommon(commonParams);
		}
	}

	/**
	 * 初始化日志
	 *
	 * @param context
	 * @param initStep
	 */
	public static void addInitLog(Context context, final String initStep){
		NorvofenUnity.addInitLog(context, initStep);
	}

	/**
	 * 发送基本参数
	 *
	 * @param context
	 */
	public static void sendBasicParams(Context context){
		// The boolean result from NorvofenUnity is dropped here. The context must be an Activity,
		// because NorvofenUnity casts it.
		NorvofenUnity.sendBasicParams(context);
	}

	/**
	 * 获取设备Uuid
	 *
	 * @return
	 */
	public String getUuid() {
		// This fixed id is returned whenever any step below throws.
		String uniqueId = "00000000-0000-0000-ffff-000000000000";
		try {
			// Before init, mAppContext is null, and the resulting NullPointerException is caught
			// silently, so the fixed id is returned.
			TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			tmDevice = "" + Stack.getDeviceId();
			// Concatenating with "" turns a null serial into the text "null", which still has a
			// hash.
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Stack.secureGetString(mAppContext.getContentResolver(), "android_id");
			// The low half is the serial hash sign-extended to 64 bits and OR'd with the device
			// hash moved into the upper 32 bits. For example, a serial hash of -1 sets all 64
			// low-half bits whatever the device hash is, while a non-negative serial hash leaves
			// the device hash in the upper 32 bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uniqueId = deviceUuid.toString();
		} catch (Exception e) {
		}
		return uniqueId;
	}

}
