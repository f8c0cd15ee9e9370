/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request. The stand-in WeChat app
 * sends it back in the intent extras named by the EXTRA_ constants.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
