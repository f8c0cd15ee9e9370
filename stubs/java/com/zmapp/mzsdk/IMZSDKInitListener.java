/* Stand-in for the MZ channel SDK's IMZSDKInitListener: how init ended. */
package com.zmapp.mzsdk;

public interface IMZSDKInitListener {
	void onInitSuccess(InitResult result);

	void onInitFail(int code, String msg);
}
