/*
 * Saves channel data and login data into one private SharedPreferences file named by
 * PLUGIN_CONFIG_FILE. saveCidengConfig copies every key of a JSON object as a string.
 * saveLoginInfo stores a fixed set of role fields. saveLoginTime keeps the first and the latest
 * login timestamps. All three methods write to the same file, so config keys and the fixed login
 * keys share one key space, and each method commits synchronously.
 */
package com.lt.netgame.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lt.netgame.NetGameApp;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 渠道数据
 */
public class PluginUtil {

	private static final String PLUGIN_CONFIG_FILE = "shua_times";
	private static final String PLUGIN_FIRST_LOGIN_FLAG = "plugin_first_login_flag";
	private static final String PLUGIN_FIRST_LOGIN_TIME = "regist_time";
	private static final String PLUGIN_LASTE_LOGIN_TIME = "login_time";

	/** 保存返回的配置数据，逐个键写入
	 */
	public static void saveCidengConfig(String cidengJson) {
		// A null argument returns without touching storage.
		if(cidengJson == null) {
			return;
		}
		JSONObject cidengObj = null;
		// If the JSON is malformed, the error is logged and cidengObj stays null, so nothing is
		// written.
		try {
			cidengObj = new JSONObject(cidengJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(cidengObj != null) {
			SharedPreferences preferences = NetGameApp.getInstance().getSharedPreferences(
					PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			Iterator<?> keys = cidengObj.keys();
		    while(keys.hasNext()){
		    	String key = keys.next().toString();
		    	// Every value is stored as a string, so a numeric config value must be read back
		    	// with getString, not getInt.
		    	String value = cidengObj.optString(key, null);
		    	if(value != null) {
		    		editor.putString(key, value);
		    	}
		    }
		    // One commit writes all collected keys in a single batch.
		    editor.commit();
		}
	}

	/** 保存登陆信息
	 */
	public static void saveLoginInfo(String loginJson) {
		SharedPreferences preferences = NetGameApp.getInstance().getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		try {
			JSONObject loginObj = new JSONObject(loginJson);
			// optString returns "" for a missing field, so an absent field overwrites any earlier
			// stored value with an empty string.
			editor.putString("LtInstantId", loginObj.optString("LtInstantId"));
			editor.putString("LtInstantAlias",loginObj.optString("LtInstantAlias"));
			editor.putString("RoleId", loginObj.optString("RoleId"));
			editor.putString("RoleLevel", loginObj.optString("RoleLevel"));
			editor.putString("RoleFighting", loginObj.optString("RoleFighting"));
			editor.putString("RoleName", loginObj.optString("RoleName"));
			String party =  loginObj.optString("RolePartyName");
			// A blank or whitespace-only party name is replaced by the placeholder, for example "
			// " becomes "无帮派".
			if(party == null || party.trim().equals("")){
				editor.putString("RolePartyName", "无帮派");
			}else{
				editor.putString("RolePartyName", party);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			// Runs even after a parse failure; in that case nothing was put, so no stored values
			// change.
			editor.commit();
		}
	}

	public static void saveLoginTime() {
		SharedPreferences preferences = NetGameApp.getInstance().getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);
		// The flag defaults to true, so the very first call on a device counts as the first login.
		boolean first = preferences.getBoolean(PLUGIN_FIRST_LOGIN_FLAG, true);
		SharedPreferences.Editor editor = preferences.edit();
		//当前登陆时间
		long currentTime = System.currentTimeMillis();
		// Only the first call stores regist_time and clears the flag, and on that call regist_time
		// equals login_time. Later calls update login_time alone.
		if(first) {
			//首次登陆
			editor.putBoolean(PLUGIN_FIRST_LOGIN_FLAG, false);
			editor.putLong(PLUGIN_FIRST_LOGIN_TIME, currentTime);
		}
		editor.putLong(PLUGIN_LASTE_LOGIN_TIME, currentTime);
		editor.commit();
	}
}
