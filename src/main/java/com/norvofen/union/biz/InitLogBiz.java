/*
 * Reports an init event to a remote HTTP endpoint at most once per app version code and type
 * string. It sends the configured app and channel ids, the device model and the total RAM, and
 * adds a device id when the phone-state permission is granted. The shared instance keeps its
 * progress in a private preferences file: one int holds the last version code seen, and one
 * boolean per "versionCode_type" key marks a type the server already accepted. addInitLog reads
 * the current version code, asks isSendLog whether to send, then posts from a pooled thread.
 */
package com.norvofen.union.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Stack;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InitLogBiz {

	private static InitLogBiz instance = null;
	/**
	 * Static, so each constructor call replaces the context used by every instance, including the
	 * one getInstance returns.
	 */
	private static Context mContext = null;

	private SharedPreferences spf = null;

	public InitLogBiz(Context context) {
		super();
		mContext = context;
		spf = mContext.getSharedPreferences("init_log_file",
				Context.MODE_PRIVATE);
	}

	/**
	 * Lazy, unsynchronised creation. Later calls ignore their context argument.
	 */
	public static InitLogBiz getInstance(Context context) {
		if (instance == null) {
			instance = new InitLogBiz(context);
		}
		return instance;
	}

	/**
	 * Returns true when the type is not yet flagged for this version code. If the stored version
	 * differs (0 when none is stored), the whole file is cleared, dropping the old version's
	 * flags, and the new version is stored. For example, stored 3 and versionCode 4 clears the
	 * file, stores 4 and returns true. Any exception yields false.
	 */
	private boolean isSendLog(int versionCode, String type) {
		boolean flag = false;

		try {
			// 获取版本旧的版本号
			int oldVersion = spf.getInt("init_log_version_key", 0);

			// 本地版本号与提供的版本号一致
			if (oldVersion == versionCode) {
				// 如果记录了发送的步骤就不发送
				if (spf.getBoolean(oldVersion + "_" + type, false)) {
					flag = false;
				} else {
					flag = true;
				}

			} else {
				// 否则本地有版本记录但不是最新版本或者没有版本记录
				// 清空所有东西，创建新版本数据
				SharedPreferences.Editor editor = spf.edit();
				editor.clear();
				editor.commit();

				editor.putInt("init_log_version_key", versionCode);
				editor.commit();
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	public void addInitLog(final String type) {

		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

			final int versionCode = packageInfo.versionCode;

			if (isSendLog(versionCode, type)) {
				// The request runs on a pool thread after isSendLog has already returned, so two
				// quick calls with the same type can both send before the flag is written.
				FJThread.getCachedPool().execute(new Runnable() {

					@Override
					public void run() {
						TelephonyManager telephonyManager = (TelephonyManager) mContext
								.getSystemService(Context.TELEPHONY_SERVICE);

						String appId = PropertyUtil.getConfig(mContext,
								"lt_appid", "");

						String channelId = PropertyUtil.getConfig(mContext,
								"lt_channelid", "");

						Map<String, String> params = new HashMap<String, String>();

						params.put("app_id", appId);
						params.put("channel_id", channelId);
						params.put("versionCode", versionCode + "");
						if (SystemUtil.checkPermission(mContext,
								"android.permission.READ_PHONE_STATE")) {
							// Concatenating with "" turns a null id into the text "null".
							params.put("imei", Stack.getDeviceId()
									+ "");
						}
						params.put("type", type);
						params.put("mobile", Build.MODEL + "");

						params.put("ram",
								String.valueOf(getTotalMemory()));
						try {
							String resultString = FJHttp.request(
									"http://users.sdk.example:8100/game/addInitLog",
									params, "post");

							Log.i("InitLogBiz", ">> addInitLog() ---> "
									+ resultString);
							// Any non-empty reply counts as success. An empty reply or an
							// exception leaves the flag unset, so the same type is sent again on
							// the next call.
							if (!"".equals(resultString)) {

								SharedPreferences.Editor editor = spf.edit();
								editor.putBoolean(
										versionCode + "_" + type,
										true);
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取总内存，返回数据以MB为单位
	 * 
	 * @return
	 */
	public long getTotalMemory() {
		String memInfoPath = "/proc/meminfo";

		String firstLine;

		String[] tokens;
		long totalMemorySize = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);

			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);

			// Only the first line is read, which on Linux is "MemTotal: <n> kB". tokens[1] is the
			// kB count, so 3906252 kB becomes 3814 MB after the division by 1024.
			firstLine = bufferedReader.readLine();

			tokens = firstLine.split("\\s+");

			totalMemorySize = Integer.valueOf(tokens[1]).intValue();

			bufferedReader.close();

		} catch (IOException e) {
			// Only IOException is caught here, and then 0 is returned. Other exceptions leave the
			// method.
			e.printStackTrace();
		}

		return totalMemorySize / 1024;
	}
}
