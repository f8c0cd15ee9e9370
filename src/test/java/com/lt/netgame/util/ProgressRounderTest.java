/*
 * Checks that the timeout of a progress dialog closed early does not close a later dialog, by
 * stepping the main looper's clock by hand.
 */
package com.lt.netgame.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ProgressRounderTest {

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The timeout of a dialog closed early does not close the dialog opened after it. */
	@Test
	public void earlierTimeoutLeavesLaterDialog() throws Exception {
		Host.setUp();
		FileUtil.unzipSO("Game", null);
		Robolectric.buildActivity(Game.class).setup();
		// Timeline: lock at 0 ms, unlock at 1000 ms, short lock at 7000 ms. The first dialog's
		// timeout falls at 8500 ms, while the later dialog is still showing. The later dialog is
		// gone by 10100 ms, so its own timeout is between 1500 and 3100 ms.
		GameHandler.getInstance().lockGameWithProgress();
		idle(1000);
		GameHandler.getInstance().unlockGameProgress();
		idle(6000);
		GameHandler.getInstance().lockGameWithShortProgress();
		idle(1500); // the first timeout is due now
		Dialog later = ProgressRounder.getInstance().mProgress;
		assertTrue(later.isShowing());
		idle(1600);
		assertFalse(later.isShowing());
	}
}
