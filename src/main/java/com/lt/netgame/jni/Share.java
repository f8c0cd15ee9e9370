/*
 * Shares a link through the Norvofen SHARE extension when the share_fb config value is "1", and
 * through WeChat via WXApi otherwise. init must run first to register the WeChat key. One static
 * callback serves every WeChat share. It reports the outcome to native code on the GL thread and
 * clears WX_SHARE, which shareToWX sets after starting a WeChat share.
 */
package com.lt.netgame.jni;

import android.content.Context;

import com.joymeng.wxsdk.api.WXApi;
import com.joymeng.wxsdk.listener.ShareCallBack;
import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.util.ApkInfo;
import com.norvofen.union.Norvofen;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
	private static boolean WX_SHARE = false;
	
	/**
	 * Only onSuccess reports success; cancel, back and denied authorization all report failure.
	 */
	private static ShareCallBack callback = new ShareCallBack() {
		
		@Override
		public void onSuccess() {
			Game.getInstance().runOnGLThread(
					new Runnable() {
						
						@Override
						public void run() {
							Share.nativeWXShareSuccess();
						}
					});
			WX_SHARE = false;
		}
		
		@Override
		public void onCancel() {
			Game.getInstance().runOnGLThread(
					new Runnable() {
						
						@Override
						public void run() {
							Share.nativeWXShareFaild();
						}
					});
			WX_SHARE = false;
		}
		
		@Override
		public void onBack() {
			Game.getInstance().runOnGLThread(
					new Runnable() {
						
						@Override
						public void run() {
							Share.nativeWXShareFaild();
						}
					});
			WX_SHARE=false;
		}
		@Override
		public void onAuthDenied() {
			Game.getInstance().runOnGLThread(
					new Runnable() {					
						@Override
						public void run() {
							Share.nativeWXShareFaild();
						}
					});
			WX_SHARE=false;
		}
	};
	
	public static void init (Context context) {
		WXApi.initWeiXin(context,
				ApkInfo.getInstance().getWeixinKey());
	}

	public static native void nativeWXShareFaild();

	public native static void nativeWXShareSuccess();

	public static void shareToWX(String url, String imgage_url, String title,
			String desc, int scene) {
		String share_fb = Norvofen.getInstance().getConfig(NetGameApp.getInstance(),"share_fb","0");
		if (share_fb.equals("1")) {//fb分享
			JSONObject joObject;
			try {
				joObject = new JSONObject();
				joObject.put("ContentTitle", title);
				joObject.put("ContentDescription", desc);
				joObject.put("ContentUrl", url);
				joObject.put("ImageUrl", imgage_url);
				// runExtkey forwards only after the SDK reports init OK; before that, the share is
				// dropped with no native callback.
				SDKWrapper.runExtkey("SHARE", joObject.toString());
			} catch (JSONException e) {
			}
		}else{//微信分享
			WXApi.shareWeiXin(url,  imgage_url, 
					   title, 
					   desc, 
					   scene == 0, 
					   callback);
			WX_SHARE=true;
		}
	}
}
