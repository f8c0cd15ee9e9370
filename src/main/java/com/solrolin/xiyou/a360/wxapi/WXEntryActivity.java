/*
 * Entry activity for the WeChat SDK. It creates an IWXAPI with Global.appKey, passes its intent to
 * the SDK and, when isShare is false, starts a web-page share. The static isShare acts as a
 * one-shot flag: a caller sets it to false and shareWX sets it back to true. onResp maps the SDK
 * result code to the static callback and then finishes.
 */
package com.solrolin.xiyou.a360.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.joymeng.wxsdk.Global;
import com.joymeng.wxsdk.listener.ShareCallBack;
import com.joymeng.wxsdk.util.WXUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final int	SHARE_WEB_PAGE			= 0;
	public static final int	SHARE_PIC				= 1;
	/**
	 * True means no share is pending.
	 */
	public static boolean	isShare					= true;

	private IWXAPI			api;
	public static ShareCallBack callback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = WXAPIFactory.createWXAPI(this, Global.appKey, true);
		// Results carried by the launching intent reach onReq or onResp through this call.
		api.handleIntent(getIntent(), this);
		api.registerApp(Global.appKey);
		
		if(!isShare) {
			shareWX();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents are passed to the SDK only while isShare is false.
		if(!isShare) {
			setIntent(intent);
			api.handleIntent(intent, this);
		}
	}

	/**
	 *分享到微信方法实现
	 * 
	 */
	private void shareWX() {
		if (!isShare) {
			// Set before the thread starts, so a repeated call cannot start a second share.
			isShare = true;
			// The upload runs off the main thread, and the activity finishes once the upload call
			// returns.
			new Thread() {
				@Override
				public void run() {
					new WXUtil(api).uploadWebPage(Global.webPageUrl,
							Global.iconUrl, Global.title, Global.content);
					finish();
				}
			}.start();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 授权被拒绝
			if (callback != null) {
				callback.onAuthDenied();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			if (callback != null) {
				callback.onCancel();
			}
			break;
		case BaseResp.ErrCode.ERR_OK:// 正确返回
			if (callback != null) {
				callback.onSuccess();
			}
			break;
		// Any other error code is reported as onBack.
		default:// 返回
			if (callback != null) {
				callback.onBack();
			}
			break;
		}
		// Finishes on every result, whether or not a callback is set.
		finish();
	}
}
