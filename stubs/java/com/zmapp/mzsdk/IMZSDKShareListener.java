/* Stand-in for the MZ channel SDK's IMZSDKShareListener: how a share ended. */
package com.zmapp.mzsdk;

public interface IMZSDKShareListener {
	void onShareResult(boolean success, ShareParams params);
}
