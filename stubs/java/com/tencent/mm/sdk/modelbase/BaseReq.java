/* Stand-in for the WeChat SDK's BaseReq: a request an app sends to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** Whether the request holds what WeChat needs to carry it out. */
	public abstract boolean checkArgs();
}
