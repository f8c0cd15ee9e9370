/*
 * Logging entry points whose every method body is empty, so calls through them print and store
 * nothing.
 */
package com.lt.netgame.util;

public class LTLog {
	public static void d(String TAG, String s) {
	}

	public static void e(String TAG, String s) {
	}

	public static void i(String TAG, String s) {
	}

	public static void printStackTrace(Exception e) {
	}

	public static void println(String s) {
	}

	public static void v(String TAG, String s) {
	}

	public static void w(String TAG, String s) {
	}
}
