/*
 * Stand-in for the Cocos2d-x engine's helper: end() and terminateProcess(), as the shell calls
 * them when the app exits.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void end() {
		System.out.println("Cocos2dxHelper.end");
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
