/*
 * Stand-in for the WeChat share helper's WXApi: keeps the app key, and starts a share by filling
 * Global and starting the app's WXEntryActivity, which sends the request (toSession: to a chat,
 * else to the timeline).
 */
package com.joymeng.wxsdk.api;

import android.content.Context;
import android.content.Intent;

import com.joymeng.wxsdk.Global;
import com.joymeng.wxsdk.listener.ShareCallBack;
import com.tencent.mm.sdk.openapi.WXAPIImpl;

public class WXApi {
	private static Context context;

	public static void initWeiXin(Context ctx, String key) {
		context = ctx.getApplicationContext();
		Global.appKey = key;
	}

	public static void shareWeiXin(String url, String image, String title, String desc,
			boolean toSession, ShareCallBack callback) {
		Global.webPageUrl = url;
		Global.iconUrl = image;
		Global.title = title;
		Global.content = desc;
		Global.timeline = !toSession;
		try {
			String entry = WXAPIImpl.findEntryActivity(context);
			// WXEntryActivity is app code; its statics are set through its name.
			Class<?> c = Class.forName(entry);
			c.getField("callback").set(null, callback);
			c.getField("isShare").setBoolean(null, false);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), entry);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			throw new IllegalStateException("no WXEntryActivity", e);
		}
	}
}
