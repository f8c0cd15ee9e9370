/*
 * Holds one process-wide multi-touch flag, which is false until setMultiTouch changes it.
 */
package com.lt.netgame.jni;

public class Touch {

	private static boolean multiTouchFlag = false;

	// 获取是否启动多指触控
	public static boolean getMultiTouch() {
		return multiTouchFlag;
	}

	// 设置是否启动多指触控
	public static void setMultiTouch(boolean flag) {
		multiTouchFlag = flag;
	}
}
