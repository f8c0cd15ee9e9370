/* Stand-in for the WeChat SDK's web-page share request: a page's URL, title and description, to a chat or the timeline. */
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WebPageReq extends BaseReq {
	public static final int SCENE_SESSION = 0;
	public static final int SCENE_TIMELINE = 1;

	public String url;
	public String title;
	public String description;
	public int scene;

	@Override
	public boolean checkArgs() {
		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(title);
	}
}
