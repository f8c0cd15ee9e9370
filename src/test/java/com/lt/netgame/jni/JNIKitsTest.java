/*
 * Checks that both clipboard entry points ignore blank and null text: nothing is queued as
 * MSG_SET_CLIPBOARD on GameHandler and the system clipboard gets no primary clip.
 */
package com.lt.netgame.jni;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import com.lt.netgame.activity.GameHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class JNIKitsTest {

	/** Blank or null text is neither posted to the game handler nor put on the clipboard. */
	@Test
	public void blankTextDoesNothing() throws Exception {
		Host.setUp();
		JNIKits.setClipboardContentJNI(" \t");
		JNIKits.setClipboardContentJNI(null);
		// Checked right after the calls; any queued message would still be pending at this point.
		assertFalse(GameHandler.getInstance().hasMessages(GameHandler.MSG_SET_CLIPBOARD));
		JNIKits.setClipboardContent("  ");
		JNIKits.setClipboardContent(null);
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Checked after the direct calls, so neither route sets a clip.
		assertFalse(cm.hasPrimaryClip());
	}
}
