/* Stand-in for the MZ channel SDK's phone utilities: a zm uid that stays the same on one device. */
package com.zmapp.mzsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;

public class PhoneUtils {
	private final Context context;

	public PhoneUtils(Context context) {
		this.context = context;
	}

	/** "zm" and the MD5 of the device's ANDROID_ID (of its build fingerprint when there is none). */
	public String makeZmUid() {
		String seed = null;
		if (context != null) {
			seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(seed)) {
			seed = Build.FINGERPRINT;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder("zm");
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
