/* Stand-in for the iFlytek speech service's SpeechUtility: keeps the init string; the stand-in needs no sign-in. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(params);
	}
}
