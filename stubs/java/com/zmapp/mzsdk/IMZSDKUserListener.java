/* Stand-in for the MZ channel SDK's IMZSDKUserListener: account events. */
package com.zmapp.mzsdk;

import com.zmapp.mzsdk.verify.MZToken;

public interface IMZSDKUserListener {
	void onSwitchAccount();

	void onSwitchAccount(String data);

	@Deprecated
	void onAuthResult(MZToken token);

	void onLoginFail(int code, String msg);

	void onLoginSuccess(String data);

	void onLogout();

	void onQueryAntiAddiction(int result);

	void onRealNameRegister(boolean registered);
}
