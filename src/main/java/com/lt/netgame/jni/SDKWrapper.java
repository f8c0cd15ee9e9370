/*
 * Native code and the game activity call these static methods to drive the SDK: lifecycle
 * forwarding, login, account switch, payment, role info and extension keys. init must run first
 * with the Activity; it registers SDKListener and reads two login config flags. Login state lives
 * in static fields. login and switchAccount set the in-progress flag and clear the logged-in flag,
 * and clearing the in-progress flag is left to callers of setSDKLogining. pay and setLoginInfo
 * turn a JSON string from native code into a string map keyed by the constants below.
 */
package com.lt.netgame.jni;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.PluginUtil;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.Norvofen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between native code and the Norvofen; most calls do nothing until SDKListener reports
 * init OK.
 */
public class SDKWrapper {

	/**
	 * Values for sceneType in setLoginInfo; enterServer is used when the JSON has none.
	 */
	public static class SCENETYPE {
		public static String selectServer = "selectServer";
		public static String enterServer = "enterServer";
		public static String levelUp = "levelUp";
		public static String createRole = "createRole";
		public static String exitServer = "exitServer";
	}

	//登录常量
	public static final String LtJoyId = "LtJoyId";
	/**
	 * Each key is both the JSON field name read from native input and the map key handed to
	 * Norvofen, so the JSON must use these exact spellings.
	 */
	public static final String LtAppId = "LtAppId";
	public static final String LtInstantId = "LtInstantId";
	public static final String LtInstantAlias = "LtInstantAlias";
	public static final String LtReserve = "LtReserve";
	public static final String AppName = "AppName";
	public static final String RoleId = "RoleId";
	public static final String RoleName = "RoleName";
	public static final String RoleLevel = "RoleLevel";
	public static final String RoleFighting = "RoleFighting";
	public static final String RoleVipLevel = "RoleVipLevel";
	public static final String RoleBalance = "RoleBalance";
	public static final String RolePartyName = "RolePartyName";
	public static final String ProductId = "ProductId";
	public static final String ProductName = "ProductName";
	public static final String ProductIcon = "ProductIcon";
	public static final String ProductDescript = "ProductDescript";
	public static final String MoneyAmount = "MoneyAmount";
	public static final String AppExt1 = "AppExt1";
	public static final String AppExt2 = "AppExt2";
	public static final String AppExt3 = "AppExt3";
	//可选参数
	public static final String sceneType = "sceneType";
	/**
	 * Optional fields read only by setLoginInfo, each given a default when absent.
	 */
	public static final String professionId = "professionId";
	public static final String profession = "profession";
	public static final String gender = "gender";
	public static final String RolePartyId = "RolePartyId";
	public static final String partyId = "partyId";
	public static final String partyName = "partyName";
	public static final String friendlist = "friendlist";

	//java 接入sdk相关参数
	public static boolean s_IsUseNORVOFEN = false;
	/**
	 * Both config flags stay false until init reads them. Boolean.parseBoolean yields true only
	 * for "true" in any case, so a missing or different value leaves a flag false.
	 */
	public static boolean s_IsAutoLogin = false;
	public static boolean s_IsSDKLogined = false; //sdk 是否登录成功
	public static String TAG = "SDKWrapper";

	/**
	 * In this class only login and switchAccount set it, both to true; it returns to false only
	 * through setSDKLogining.
	 */
	private static boolean m_IsSDKLogining = false;
	private static long m_lastLoginTime = 0;
	/**
	 * Milliseconds, used by isLoginingTimeTooLong.
	 */
	private static final int m_LoginingLimitTime = 6000; //登录超时时间

	public static String getChannelName() {
		// "unknow" is passed as the default when no access_platform value is configured.
		return Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow");
	}

	public static String getConfig() {
		return Norvofen.getInstance().getConfig(NetGameApp.getInstance(),null,null);
	}

	public static void hideFloat() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().hideToolbar();
		}
	}

	/**
	 * SDKListener is registered here as the SDK listener, so the isHadInitOK checks in the other
	 * methods depend on this call.
	 */
	public static void init(Activity con) {

		Norvofen.getInstance().init(con, SDKListener.getInstance(), true, true);
		s_IsUseNORVOFEN = Boolean.parseBoolean(Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "lt_usejoymenglogin", "false"));
		s_IsAutoLogin = Boolean.parseBoolean(Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "lt_platformautologin", "false"));
	}

	public static boolean isAutoLogin() {
		return s_IsAutoLogin;
	}

	private static boolean isLoginingTimeTooLong ()
	{
		// Before the first login m_lastLoginTime is 0, so this is true.
		long nowTime = System.currentTimeMillis();
		return (nowTime - m_lastLoginTime) > m_LoginingLimitTime;
	}

	public static boolean isSDKLogined() {
		return s_IsSDKLogined;
	}

	public static boolean isSDKLogining() {
		return m_IsSDKLogining;
	}

	public static boolean isUseNORVOFEN() {
		return s_IsUseNORVOFEN;
	}

	public static void login() {
		if (SDKListener.getInstance().isHadInitOK()) {

			//已经调用过 但是未收到回调
			if (!isLoginingTimeTooLong() && isSDKLogining()) {
				LTLog.i(TAG, "[SDK] SDK is logining, return");
				return;
			}

			LTLog.i(TAG, "[SDK] login Start");

			// State is set before Norvofen.login() so that any callback it triggers sees the login as
			// pending.
			setSDKLogining(true);
			m_lastLoginTime = System.currentTimeMillis();
			s_IsSDKLogined = false;
			GameHandler.getInstance().lockGameWithProgress();
			Norvofen.getInstance().login();

			LTLog.i(TAG, "[SDK] login End");
		}
	}

	/**
	 * Only the logged-in flag is cleared; the in-progress flag keeps its value.
	 */
	public static void logout() {
		if (SDKListener.getInstance().isHadInitOK()) {
			s_IsSDKLogined = false;
			Norvofen.getInstance().logout();
		}
	}

	public static void onDestroy() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().destroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().newIntent(intent);
		}
	}

	public static void onPause() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().pause();
		}
	}

	public static void onRestart() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().restart();
		}
	}

	public static void onResume(Activity con) {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().resume(con);
		}
	}

	public static void onStart() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().start();
		}
	}

	public static void onStop() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().stop();
		}
	}

	public native static void nativeOpenExit();

	public native static void nativeSetUserType(int userType);

	public native static void nativeEnterGame(String loginResult);

	public native static void nativeExitGame();

	public native static void nativeInviteSuccess();

	/**
	 * Calls quit without the init check used by the other SDK calls.
	 */
	public static void openGameExit() {
		quit();
	}

	public static void openNativeGameExit() {
		// Queued with runOnGLThread so the native exit handler runs on the GL thread rather than
		// the caller's.
		Game.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOpenExit();
			}
		});
	}

	public static void openUserCenter() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().extension("OPEN_SETTING", null);
		}
	}

	/**
	 * Fields missing from orderInfo become "" because optString defaults to the empty string. If
	 * orderInfo does not parse, the exception is printed and Norvofen.pay still runs with an empty
	 * map.
	 */
	public static void pay(String orderInfo) {
		if (SDKListener.getInstance().isHadInitOK()) {
			Map<String, String> info = new HashMap<String, String>();

			JSONObject in;

			try {
				in = new JSONObject(orderInfo);
				info.put(LtJoyId, in.optString(LtJoyId));
				info.put(LtAppId, in.optString(LtAppId));
				info.put(LtInstantId, in.optString(LtInstantId));
				info.put(LtInstantAlias, in.optString(LtInstantAlias));
				info.put(LtReserve, in.optString(LtReserve));
				// AppName always comes from the app's string resource, never from orderInfo.
				info.put(AppName, NetGameApp.getInstance().getResources().getString(R.string.lt_netgame_string_appname));
				info.put(RoleId, in.optString(RoleId));
				info.put(RoleName, in.optString(RoleName));
				info.put(RoleLevel, in.optString(RoleLevel));
				info.put(RoleFighting, in.optString(RoleFighting));
				info.put(RoleVipLevel, in.optString(RoleVipLevel));
				info.put(RoleBalance, in.optString(RoleBalance));
				// optString never returns null, so only a blank name is replaced, with the fixed
				// label "无帮派".
				String tempPartName = in.optString(RolePartyName);
				if (tempPartName == null || tempPartName.trim().equals("")) {
					tempPartName = "无帮派";
				}
				info.put(RolePartyName, tempPartName);
				info.put(ProductId, in.optString(ProductId));
				info.put(ProductName, in.optString(ProductName));
				info.put(ProductIcon, in.optString(ProductIcon));
				info.put(ProductDescript, in.optString(ProductDescript));
				info.put(MoneyAmount, in.optString(MoneyAmount));
				info.put(AppExt1, in.optString(AppExt1, ""));
				info.put(AppExt2, in.optString(AppExt2, ""));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Norvofen.getInstance().pay(info);

		}
	}

	public static void quit() {
		Norvofen.getInstance().quit();
	}

	/**
	 * Only INVITES, SHARE and BINDING reach the SDK extension. simon_openweburl opens eventValue
	 * with ACTION_VIEW through the game activity. The two statistics keys and any other key do
	 * nothing.
	 */
	public static void runExtkey(String key, String eventValue) {
		if (SDKListener.getInstance().isHadInitOK()) {
			if (key.equals("INVITES")) {
				Norvofen.getInstance().extension("INVITES", eventValue);
			}
			else if (key.equals("SHARE")) {
				Norvofen.getInstance().extension("SHARE", eventValue);
			}
			else if (key.equals("BINDING")) {
				Norvofen.getInstance().extension("BINDING", eventValue);
			}
			else if (key.equals("simon_openweburl")) {
				Uri uri = Uri.parse(eventValue);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Game.getInstance().startActivity(intent);
			}
			else if (key.equals("simon_statistics_kochava")) {

			}
			else if (key.equals("simon_statistics_facebook")) {

			}
		}
	}

	/**
	 * Runs without the init check. The map goes to Norvofen.setCommon, and the raw loginInfo
	 * string is saved through PluginUtil. LtAppId comes from config with "0" as its default, so on
	 * a parse failure only LtAppId and AppName are set.
	 */
	public static void setLoginInfo(String loginInfo) {
		Map<String, String> info = new HashMap<String, String>();
		info.put(LtAppId, Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "lt_appid", "0"));
		info.put(AppName, NetGameApp.getInstance().getResources().getString(R.string.lt_netgame_string_appname));

		JSONObject in;

		try {
			in = new JSONObject(loginInfo);
			info.put(LtInstantId, in.optString(LtInstantId));
			info.put(LtInstantAlias, in.optString(LtInstantAlias));
			info.put(RoleId, in.optString(RoleId));
			info.put(RoleLevel, in.optString(RoleLevel));
			info.put(RoleFighting, in.optString(RoleFighting));
			info.put(RoleName, in.optString(RoleName));
			String tempPartName = in.optString(RolePartyName);
			if (tempPartName == null || tempPartName.trim().equals("")) {
				tempPartName = "无帮派";
			}

			info.put(RolePartyName, tempPartName);
			info.put(RoleVipLevel, in.optString(RoleVipLevel));
			// Absent optional fields get fixed defaults; for example, sceneType becomes
			// enterServer and professionId becomes "0".
			info.put(sceneType, in.optString(sceneType, SCENETYPE.enterServer));
			info.put(professionId, in.optString(professionId, "0"));
			info.put(profession, in.optString(profession, "无"));
			info.put(gender, in.optString(gender, "无"));
			info.put(RolePartyId, in.optString(RolePartyId, "0"));
			info.put(partyId, in.optString(partyId, "0"));
			info.put(partyName, in.optString(partyName, "无"));
			info.put(friendlist, in.optString(friendlist, "无"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Norvofen.getInstance().setCommon(info);
		PluginUtil.saveLoginInfo(loginInfo);
	}

	public static void setSDKLogining(boolean m_IsSDKLogining) {
		SDKWrapper.m_IsSDKLogining = m_IsSDKLogining;
	}

	public static void showFloat() {
		if (SDKListener.getInstance().isHadInitOK()) {
			Norvofen.getInstance().showToolbar();
		}
	}

	/**
	 * Unlike login, this has no in-progress check and does not update m_lastLoginTime, so the 6000
	 * ms window is still measured from the last login call.
	 */
	public static void switchAccount() {
		if (SDKListener.getInstance().isHadInitOK()) {
			s_IsSDKLogined = false;
			setSDKLogining(true);
			GameHandler.getInstance().lockGameWithProgress();
			Norvofen.getInstance().switchAccount();
		}
	}

	public static void toastMsg(String msg) {
		GameHandler.getInstance().showToast(msg);
	}
}
