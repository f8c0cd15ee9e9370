/* Stand-in for the WeChat share helper's Global: the app key and the page being shared. */
package com.joymeng.wxsdk;

public class Global {
	public static String appKey;
	public static String webPageUrl;
	public static String iconUrl;
	public static String title;
	public static String content;
	/** True to share to the timeline, false to a chat. */
	public static boolean timeline;
}
