/*
 * Stand-in for the WeChat SDK's IWXAPI and for the WeChat app behind it. The app answers a request
 * as it does for a user who confirms: it starts the calling app's WXEntryActivity again with the
 * response in the intent extras (BaseResp.EXTRA_*): ERR_OK when the request holds what it needs,
 * ERR_COMM otherwise.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIImpl implements IWXAPI {
	/** The last request the stand-in app received. */
	public static volatile BaseReq lastReq;

	private final Context context;
	private String appId;

	WXAPIImpl(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return appId != null && appId.length() > 0;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(BaseResp.EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(BaseResp.EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null) {
			return false;
		}
		lastReq = req;
		String entry = findEntryActivity(context);
		if (entry == null) {
			return false;
		}
		final Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), entry);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (req.checkArgs()) {
			intent.putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		} else {
			intent.putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			intent.putExtra(BaseResp.EXTRA_ERR_STR, "bad request");
		}
		intent.putExtra(BaseResp.EXTRA_TRANSACTION, req.transaction);
		// The answer comes later, from the main thread, as the app's would.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
		return true;
	}

	/** The calling app's activity named ….wxapi.WXEntryActivity, or null. */
	public static String findEntryActivity(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info.activities != null) {
				for (ActivityInfo a : info.activities) {
					if (a.name.endsWith(".wxapi.WXEntryActivity")) {
						return a.name;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
