/* Stand-in for the MZ channel SDK's IMZSDKPayListener: how a payment ended. */
package com.zmapp.mzsdk;

public interface IMZSDKPayListener {
	void onPaySuccess(PayResult result);

	void onPayFail(int code, String msg);
}
