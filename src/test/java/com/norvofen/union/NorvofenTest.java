/*
 * Tests the Norvofen SDK singleton: config lookups, the channel name, the UUID, and the timing of
 * the logo callback. Also tests that destroy replaces the singleton and that init and login work
 * again afterwards.
 */
package com.norvofen.union;

import static com.lt.netgame.jni.SDKWrapperTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lt.netgame.activity.Game;
import com.lt.netgame.jni.SDKWrapper;
import com.solrolin.xiyou.install.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NorvofenTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		listen();
	}

	@After
	public void settle() {
		Host.loop(200);
	}

	@Test
	public void configLogoUuidAndReinit() throws Exception {
		Game game = start();
		Norvofen sdk = Norvofen.getInstance();
		assertEquals("906", sdk.getConfig(game, "lt_appid", null));
		assertEquals("demo", new JSONObject(SDKWrapper.getConfig()).getString("access_platform"));
		assertEquals("demo", SDKWrapper.getChannelName());
		// The UUID reported once the SDK is destroyed.
		String fallback = "00000000-0000-0000-ffff-000000000000";
		assertNotEquals(fallback, sdk.getUuid());
		final List<String> logo = new ArrayList<String>();
		LogoCallBack cb = new LogoCallBack() {
			public void showLogo(int img, int color) {
				logo.add(img == R.drawable.norvofen_demo_logo ? "show" + color : "?");
			}

			public void endLogo() {
				logo.add("end");
			}
		};
		sdk.startLogo(game, cb);
		// At 1999 ms the logo has only been shown; endLogo arrives 1 ms later, at 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals("[show-1]", logo.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// A colour without "#" ends the logo at once, and so does a missing image. That gives
		// three "end" entries and no further "show".
		cfg("platform_logo_bgcolor", "ffffffff");
		sdk.startLogo(game, cb);
		cfg("platform_logo_bgcolor", "#ffffffff");
		cfg("platform_logo_img", "nosuch.png");
		sdk.startLogo(game, cb);
		assertEquals("[show-1, end, end, end]", logo.toString());
		SDKWrapper.onDestroy();
		assertNotSame(sdk, Norvofen.getInstance());
		assertEquals(fallback, Norvofen.getInstance().getUuid());
		// Re-initialising gives a second callback, making two heard in total.
		SDKWrapper.init(game);
		assertEquals(2, heard.size());
		SDKWrapper.login();
		alert("用户登录：");
	}
}
