/*
 * Stand-in for the MZ channel SDK's MZSDK: keeps the listeners and the game's activity, answers
 * init at once with success, and gives the app's ids: the app id from the application meta-data
 * MZ_APP_ID (0 when absent), channel 0, the package name as the app key.
 */
package com.zmapp.mzsdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zmapp.mzsdk.utils.PhoneUtils;

import java.util.Map;

public class MZSDK {
	private static final MZSDK instance = new MZSDK();

	private IMZSDKInitListener initListener;
	private IMZSDKUserListener userListener;
	private IMZSDKShareListener shareListener;
	private IMZSDKPayListener payListener;
	private Activity activity;
	private Map<String, String> params;
	private int appId;

	private MZSDK() {
	}

	public static MZSDK getInstance() {
		return instance;
	}

	public void setSDKInitListener(IMZSDKInitListener l) {
		initListener = l;
	}

	public void setSDKUserListener(IMZSDKUserListener l) {
		userListener = l;
	}

	public void setSDKShareListener(IMZSDKShareListener l) {
		shareListener = l;
	}

	public void setSDKPayListener(IMZSDKPayListener l) {
		payListener = l;
	}

	public IMZSDKPayListener getSDKPayListener() {
		return payListener;
	}

	public void init(Activity activity, Map<String, String> params) {
		this.activity = activity;
		this.params = params;
		appId = readAppId();
		if (initListener != null) {
			initListener.onInitSuccess(new InitResult());
		}
	}

	private int readAppId() {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object v = meta == null ? null : meta.get("MZ_APP_ID");
			if (v instanceof Number) {
				return ((Number) v).intValue();
			}
			if (v != null) {
				return Integer.parseInt(v.toString().trim());
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/** Lifecycle hook; the stand-in has nothing to set up. */
	public void onCreate() {
	}

	public PhoneUtils getPhoneUtils() {
		return new PhoneUtils(activity);
	}

	public int getSDKChannel() {
		return 0;
	}

	public int getAppID() {
		return appId;
	}

	public String getAppKey() {
		return activity == null ? "" : activity.getPackageName();
	}

	public int getSDKVersionCode() {
		return 1;
	}

	public void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
