/*
 * Bridges a channel SDK (MZSDK with its MZUser and MZPay plugins) to the NorvofenBase platform
 * layer, relaying init, login, logout, account switch and payment outcomes. initMZSDK registers
 * every listener before calling init and onCreate, so the callbacks are in place when the SDK
 * reports back. Login runs the channel's own login when the channel supports it; otherwise a
 * background thread posts a Base64 JSON body to the auth server. Both paths feed the reply to
 * parseAuthResult, which stores it in the static userJson and hands it to loginSuccCallback, which
 * copies uid, sign and t into NorvofenBase login parameters.
 */
package com.zm.h5rt;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.platform.NorvofenBase;
import com.norvofen.union.platform.Tools;
import com.zmapp.mzsdk.IMZSDKInitListener;
import com.zmapp.mzsdk.IMZSDKPayListener;
import com.zmapp.mzsdk.IMZSDKShareListener;
import com.zmapp.mzsdk.IMZSDKUserListener;
import com.zmapp.mzsdk.InitResult;
import com.zmapp.mzsdk.MZSDK;
import com.zmapp.mzsdk.PayParams;
import com.zmapp.mzsdk.PayResult;
import com.zmapp.mzsdk.ShareParams;
import com.zmapp.mzsdk.UserExtraData;
import com.zmapp.mzsdk.plugin.MZPay;
import com.zmapp.mzsdk.plugin.MZUser;
import com.zmapp.mzsdk.utils.Base64;
import com.zmapp.mzsdk.utils.MZHttpUtils;
import com.zmapp.mzsdk.verify.MZToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmSdkWrapper {
	
	public static String TAG = "h5rt";
	
	/**
	 * Holds the last accepted auth reply as {"userdata": ..., "common": ...}; it is replaced each
	 * time parseAuthResult gets past the uid check.
	 */
	private static JSONObject userJson = null;
	
	private static int loginOrInit = -1;
	private static Object lockobj = new Object();
	
	public static final String AUTH_URL = "http://sdk-auth.example/authserver/auth";
	
	private static Map<String, String> channelDataMap = null;
	
	/**
	 * 第三方用户信息
	 */
	private static JSONObject userInfo = null;
	
	/**
	 * Used by the direct auth path when no third-party profile is set, so name and avatar are sent
	 * empty.
	 */
	private static String encodeLoginResult() {
		return encodeLoginResult(MZSDK.getInstance().getPhoneUtils().makeZmUid(), "", "");
	}
	
	/**
	 * Builds {"app":{appid,sdkid,appkey,zmuid},"sdk":{channlesdkver,uid,name,avatar}} from the
	 * SDK's current settings and Base64-encodes its bytes in the platform default charset.
	 */
	private static String encodeLoginResult(String zmUid, String nick, String head) {
		int sdkChannelID = MZSDK.getInstance().getSDKChannel();
		int appId = MZSDK.getInstance().getAppID();
		String appKey = MZSDK.getInstance().getAppKey();
		String zm_uid = MZSDK.getInstance().getPhoneUtils().makeZmUid();
		// Starts empty, so a JSONException still yields an encoded string rather than null.
		String postBody = "";
		try {
			JSONObject postJson = new JSONObject();
			JSONObject appJson = new JSONObject();
			appJson.put("appid", appId);
			appJson.put("sdkid", sdkChannelID);
			appJson.put("appkey", appKey);
			appJson.put("zmuid", zm_uid);
			
			JSONObject sdkJson = new JSONObject();
			sdkJson.put("channlesdkver", MZSDK.getInstance().getSDKVersionCode());
			
			sdkJson.put("uid", zm_uid);
			sdkJson.put("name", nick);
			sdkJson.put("avatar", head);

			postJson.put("app", appJson);
			postJson.put("sdk", sdkJson);
			postBody = postJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return Base64.encode(postBody.getBytes());
	}
	
	public static void initMZSDK(final Activity activity) {
		MZSDK.getInstance().setSDKInitListener(new IMZSDKInitListener() {
			
			@Override
			public void onInitFail(int code, String msg) {
				Log.e(TAG, "init fail... msg_:" + msg + " code_:" + code);
				NorvofenBase.Instance.initFail();
				
			}
			
			@Override
			public void onInitSuccess(InitResult result) {
				Log.i(TAG, "init succ...");
				NorvofenBase.Instance.initSuccess();
			}
		});
		
		MZSDK.getInstance().setSDKUserListener(new IMZSDKUserListener() {
			
			// The no-argument variant delegates, so both switch callbacks reach
			// platformSwitchAccount.
			@Override
			public void onSwitchAccount() {
				onSwitchAccount(null);
			}
			
			@Override
			public void onSwitchAccount(String data) {
				NorvofenBase.Instance.platformSwitchAccount();
			}
			
			@Override
			@Deprecated
			public void onAuthResult(MZToken token) {
				Log.d(TAG, "账号认证回调："+token.toString());
			}
			
			@Override
			public void onLoginFail(int code, String msg) {
				Log.d(TAG, "login fail...");
				NorvofenBase.Instance.Platform_loginFail();
			}
			
			@Override
			public void onLoginSuccess(String dataStr) {
				Log.d("mzsdk", "onLoginSuccess data:" + dataStr );
				if(parseAuthResult(dataStr)) {
					
				} else {
					Log.d("mzsdk", "auth fail" );
					loginFail();
				}
			}
			
			@Override
			public void onLogout() {
				Log.d(TAG, "账号注销回调");
				NorvofenBase.Instance.loginOutSuccess();
			}

			@Override
			public void onQueryAntiAddiction(int result) {
				Log.d(TAG, "防沉迷返回:" + result);
			}

			@Override
			public void onRealNameRegister(boolean registered) {
				Log.d(TAG, "实名认证返回 :" + registered);
			}
		});
		
		MZSDK.getInstance().setSDKShareListener(new IMZSDKShareListener() {
			
			@Override
			public void onShareResult(boolean success, ShareParams params) {
			}
		});
		
		
		
		MZSDK.getInstance().setSDKPayListener(new IMZSDKPayListener() {
			
			@Override
			public void onPaySuccess(PayResult result) {
				Log.d("zmsdktest", "onPaySuccess:" + result.getProductID() + " " + result.getProductName() + " " + result.getExtension());
				// Posts to the activity's UI thread so the platform callback runs there, whatever
				// thread the SDK calls from.
				activity.runOnUiThread(new Runnable() {
				      public void run() {
				    	  	NorvofenBase.Instance.paySuccess();
				      }
				    });
			}
			
			@Override
			public void onPayFail(final int code, final String msg) {
				// Code and message are captured as finals so the Runnable can show them in the
				// failure toast.
				activity.runOnUiThread(new Runnable() {
				      public void run() {
				    	  	NorvofenBase.Instance.payFail();
				    		Tools.showText("支付失败, code:" + code + ", msg:" + msg);
				      }
				    });
			}
		});
		
		MZSDK.getInstance().init(activity, channelDataMap);
		MZSDK.getInstance().onCreate();
		
	}
	
	private static void loginFail() {
		Log.e(TAG, "login fail...");
		NorvofenBase.Instance.Platform_loginFail();
	}
	
	
	/**
	 * Expects {"userdata":{"uid","sign","t"}}. A missing key throws before any parameter is added,
	 * so the platform gets a failure and never sees a partial set. channel_APPID is added last,
	 * then the platform is told login succeeded.
	 */
	public static void loginSuccCallback(JSONObject jsonobj) {

		String uid = "";
		String sign = "";
		String t = "";

		try {
			JSONObject userData = jsonobj.getJSONObject("userdata");
			uid = userData.getString("uid");
			sign = userData.getString("sign");
			t = userData.getString("t");
		} catch (JSONException e) {
			e.printStackTrace();
			Tools.showText("解析渠道用户参数信息 userdata 异常！");
			loginFail();
			return;
		}
		
		NorvofenBase.Instance.AddLoginParams("uid", uid);
		NorvofenBase.Instance.AddLoginParams("sign", sign);
		NorvofenBase.Instance.AddLoginParams("t", t);
		NorvofenBase.Instance.AddLoginParams("channel_APPID", NorvofenBase.Instance.channel_APPID);
		NorvofenBase.Instance.Platform_loginSuccess();
	}
	
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: the channel's exit flow runs if it supports "exit", otherwise the
		// platform's own quit.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
       	  if(MZUser.getInstance().isSupport("exit")) {
       		MZUser.getInstance().exit();
       	  }else{
       		NorvofenBase.Instance.quitCustom();
       	  }
   		return true;
      }
     return true;

	}
	


	/**
	 * Example: {"status":"0","userdata":{"uid":"42"}} becomes userJson
	 * {"userdata":{"uid":"42","name":"42"},"common":{"sdkindex":"<channel id>"}}. It then reaches
	 * loginSuccCallback, whose lookup of "sign" fails there, so the platform gets a login failure.
	 */
	private static boolean parseAuthResult(String data) {
		boolean bParseOk = false;
		boolean isEmpty = TextUtils.isEmpty(data);
		try {
			if(!isEmpty) {
				JSONObject j = new JSONObject(data);
				if("0".equals(j.getString("status"))) {
					if(j.has("userdata")) {
						JSONObject userData = j.getJSONObject("userdata");
						if(null != userData && !userData.isNull("uid")) {
							userJson = new JSONObject();
							userJson.put("userdata", userData);
							// userData is the same object that was stored in userJson, so adding
							// name through userJson also changes userData.
							if(!userData.has("name")) {
								String uid = userData.getString("uid");
								userJson.getJSONObject("userdata").put("name", uid);
								Log.d(TAG, "Lack of username, use uid instead.");
							}
							if(!j.isNull("common")) {
								JSONObject commonData = j.getJSONObject("common");
								userJson.put("common", commonData);
								Log.d(TAG, "basePkt with channel sdk, use commondata=" + commonData.toString());
							} else {
								// Without a "common" block, one is built with the channel id as a
								// string, so userJson always carries "common".
								JSONObject commonData = new JSONObject();
								commonData.put("sdkindex", MZSDK.getInstance().getSDKChannel() + "");
								userJson.put("common", commonData);
								Log.d(TAG, "basePkt without channel sdk, force sdkindex=0");
							}
							// isNull lets an empty uid through, so it is checked again here.
							// bParseOk is still set, because loginFail has already been called and
							// the caller must not report the failure again.
							String uid = userData.optString("uid", "");
							if(TextUtils.isEmpty(uid)) {
								loginFail();
							} else {
								loginSuccCallback(userJson);
							}
							bParseOk = true;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bParseOk;
	}

	/**
	 * init and pay are always reported as supported, while share and reportRoleStatus depend on
	 * the channel. Any other name, null included, gives false.
	 */
	public static boolean zmsdk_isSupportMethod(String method) {
		boolean result = false;
		if("init".equals(method)||"pay".equals(method)) {
			result = true;
		} else if ("share".equals(method)) {
			result = MZUser.getInstance().isSupport("share");
		} else if ("reportRoleStatus".equals(method)) {
			result = MZUser.getInstance().isSupport("report")||MZUser.getInstance().isSupport("submitExtraData");
		}
		return result;
	}

	public static void zmsdk_login() {
		Log.e(TAG, "call MZSDK login");
		if(MZUser.getInstance().isSupport("login")) {
			// The channel login is started on the main thread, and its result returns through
			// onLoginSuccess or onLoginFail.
			MZSDK.getInstance().runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					Log.w(TAG, "login start");
					MZUser.getInstance().login();
					
				}
			});
		} else {
			Log.w(TAG, "login no support!!! ");
			// Without a channel login, authenticate directly against the auth server
			class AuthThread extends Thread {
				@Override
				public void run() {
					String body = "";
					if(userInfo != null) {
						String nick = "";
						String head = "";
						try {
							nick = userInfo.getString("nick");
							head = userInfo.getString("head");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						body = encodeLoginResult(MZSDK.getInstance().getPhoneUtils().makeZmUid(), nick, head);
					} else {
						body = encodeLoginResult();
					}
					String result = MZHttpUtils.httpPost(AUTH_URL, body);
					// An accepted reply has already been reported by parseAuthResult, so only a
					// rejected one needs loginFail.
					if(parseAuthResult(result)) {
						
					} else {
						loginFail();
					}
				}
			}
			new AuthThread().start();
		}
	}

	public static void zmsdk_pay(PayParams params) {
		// The outcome arrives through the pay listener registered in initMZSDK.
		MZPay.getInstance().pay(params);
	}
	
	public static void zmsdk_submitExtraData(UserExtraData data) {
		Log.d(TAG, data.toString());
		MZUser.getInstance().submitExtraData(data);
	}

}
