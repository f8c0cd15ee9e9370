/*
 * Static helpers for channel code: reading application meta-data, JSON values and integers with
 * fallbacks, showing a toast on the main thread, and launching the game's entry activity.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.fxlib.util.FAApk;

import org.json.JSONObject;

/**
 * 渠道接入的公用工具
 */
public class Tools {

	private static final String TAG = "Tools";

	/**
	 * The application meta-data as a string, "" when it is absent.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. Values may be numbers or booleans,
			// so they are turned into text.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getJsonValue(JSONObject json, String key) {
		return json.optString(key, "");
	}

	/**
	 * 在主线程Toast提示
	 */
	public static void showText(final String text) {
		// Posted to the main handler, so it can be called from any thread;
		// NorvofenBase.Instance.activity must be set when it runs.
		FAApk.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(NorvofenBase.Instance.activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The number in text, or defaultValue when it does not parse.
	 */
	public static int ToInt(String text, int defaultValue, String name) {
		try {
			// The text is trimmed first, so " 12 " gives 12; null, "" or "1.5" throw and return
			// defaultValue.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			Log.e(TAG, name + " 不是整数: " + text);
			return defaultValue;
		}
	}

	public static int ToInt(String text, String name) {
		return ToInt(text, 0, name);
	}

	/**
	 * 打开游戏的启动Activity
	 */
	public static void showGameEntryActivity(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		activity.startActivity(intent);
	}
}
