/*
 * Stand-in for a plug-in loader library that the logo screen starts; nothing to load here.
 */
package com.surprise.pluginSdk.plugin_core;

import android.app.Activity;

public class Plugin_Util {

	public static void init(Activity activity) {
	}
}
