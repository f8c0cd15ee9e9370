/*
 * Robolectric tests of NetGameApp's market and restart paths. Each test runs against a Game
 * activity that is built after Host.setUp and FileUtil.unzipSO.
 */
package com.lt.netgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lt.netgame.activity.Flow;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.Logo;
import com.lt.netgame.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.Host;

/** finishApp is seen through Game.exit's dialog in GameTest. */
@RunWith(RobolectricTestRunner.class)
public class NetGameAppTest {
	private ActivityController<Game> gameController;
	private Game game;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		FileUtil.unzipSO("Game", null);
		gameController = Robolectric.buildActivity(Game.class).setup();
		game = gameController.get();
	}

	@Test
	public void finshToMarketOpensStorePageThenExits() {
		// finshToMarket may end by throwing Host.Exit; it is caught so the checks below still run.
		try {
			NetGameApp.getInstance().finshToMarket();
		} catch (Host.Exit e) {
		}
		assertTrue(Host.exited());
		assertTrue(game.isFinishing());
		// The next started intent is the store page, built from the package name.
		Intent market = shadowOf(NetGameApp.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());
	}

	@Test
	public void restartAppRelaunchesLogoWhichReachesUpdate() {
		NetGameApp.getInstance().restartApp();
		// A restart finishes Game without exiting the host.
		assertFalse(Host.exited());
		assertTrue(game.isFinishing());
		Intent launch = shadowOf(NetGameApp.getInstance()).getNextStartedActivity();
		assertEquals(Logo.class.getName(), launch.getComponent().getClassName());
		// Game is destroyed before Logo is built from the captured launch intent. Flow.started
		// then waits up to 30 seconds for Update to start.
		gameController.destroy();
		Robolectric.buildActivity(Logo.class, launch).setup();
		Flow.started("Update");
	}
}
