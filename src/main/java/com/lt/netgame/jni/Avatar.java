package com.lt.netgame.jni;

/**
 * Hands the path of the chosen avatar picture to the game.
 */
public class Avatar {

	public static native void nativeFileCallBack(String path);
}
