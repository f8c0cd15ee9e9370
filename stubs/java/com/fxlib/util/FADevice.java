/*
 * Stand-in for the fxlib utility library's device helper: a stable UUID from the device's
 * Android ID.
 */
package com.fxlib.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class FADevice {

	public static String getUUID(Context context) {
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}
}
