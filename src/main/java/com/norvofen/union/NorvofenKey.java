package com.norvofen.union;

/**
 * SDK公用常量
 */
public class NorvofenKey {

	/**
	 * Scene names of the role report, the same strings as SDKWrapper.SCENETYPE.
	 */
	public static class SCENETYPE_360 {
		public static String selectServer = "selectServer";
		public static String enterServer = "enterServer";
		public static String levelUp = "levelUp";
		public static String createRole = "createRole";
		public static String exitServer = "exitServer";
	}
}
