/*
 * Stand-in for the MZ channel SDK's MZPay: there is no billing behind it, so every payment ends
 * unpaid: the pay listener hears onPayFail on the calling thread. The last PayParams is kept in
 * `lastParams`.
 */
package com.zmapp.mzsdk.plugin;

import com.zmapp.mzsdk.IMZSDKPayListener;
import com.zmapp.mzsdk.MZSDK;
import com.zmapp.mzsdk.PayParams;

public class MZPay {
	public static final int CODE_UNPAID = 1;

	private static final MZPay instance = new MZPay();

	/** The last payment asked for. */
	public static volatile PayParams lastParams;

	private MZPay() {
	}

	public static MZPay getInstance() {
		return instance;
	}

	public void pay(PayParams params) {
		lastParams = params;
		IMZSDKPayListener l = MZSDK.getInstance().getSDKPayListener();
		if (l != null) {
			l.onPayFail(CODE_UNPAID, "未支付");
		}
	}
}
