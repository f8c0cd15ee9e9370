/*
 * Stand-in for the device-id helper library: reads the real values from TelephonyManager and
 * Settings.Secure.
 */
package com;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Stack {

	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) ActivityThread.currentApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String secureGetString(ContentResolver resolver, String name) {
		return Settings.Secure.getString(resolver, name);
	}
}
