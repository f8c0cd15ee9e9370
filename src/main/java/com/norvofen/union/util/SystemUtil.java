/*
 * Asks PackageManager whether this app's own package holds a permission; any exception counts as
 * not granted.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

	/**
	 * Returns true only when this package holds the permission.
	 */
	public static boolean checkPermission(Context context, String permission) {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
