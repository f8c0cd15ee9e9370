/* Stand-in for the WeChat share helper's ShareCallBack: how a share ended. */
package com.joymeng.wxsdk.listener;

public interface ShareCallBack {
	void onSuccess();

	void onCancel();

	void onBack();

	void onAuthDenied();
}
