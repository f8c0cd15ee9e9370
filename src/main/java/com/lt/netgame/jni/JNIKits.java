/*
 * Copies non-blank text to the system clipboard and confirms it with a toast. The JNI variant does
 * not touch the clipboard itself; it posts the text to GameHandler as MSG_SET_CLIPBOARD. Both
 * return early on null or blank text.
 */
package com.lt.netgame.jni;

import android.content.Context;
import android.text.ClipboardManager;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.GameHandler;
import com.solrolin.xiyou.install.R;

public class JNIKits {

	public static void setClipboardContent(String text) {
		if (text == null || text.trim().equals("")) {
			return;
		}
		//获取剪贴板管理器

		ClipboardManager cm = (ClipboardManager) NetGameApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);

		// "$0$" in the string resource is replaced with the copied text.
		String tempString = NetGameApp.getInstance().getString(R.string.lt_netgame_string_toast_code_clipboard).replace("$0$", text);
		GameHandler.getInstance().showToast(tempString);
	}

	public static void setClipboardContentJNI(String text) {
		if (text == null || text.trim().equals("")) {
			return;
		}
		// MSG_SET_CLIPBOARD carries the text as its only string argument.
		GameHandler.getInstance().postMsg(GameHandler.MSG_SET_CLIPBOARD, null, new String[] {text});
	}

}
