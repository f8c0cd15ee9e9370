/* Stand-in for the WeChat share helper's WXUtil: builds the web-page share request and sends it. */
package com.joymeng.wxsdk.util;

import com.joymeng.wxsdk.Global;
import com.tencent.mm.sdk.modelmsg.WebPageReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WXUtil {
	private final IWXAPI api;

	public WXUtil(IWXAPI api) {
		this.api = api;
	}

	public boolean uploadWebPage(String url, String iconUrl, String title, String content) {
		WebPageReq req = new WebPageReq();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.url = url;
		req.title = title;
		req.description = content;
		req.scene = Global.timeline ? WebPageReq.SCENE_TIMELINE : WebPageReq.SCENE_SESSION;
		return api.sendReq(req);
	}
}
