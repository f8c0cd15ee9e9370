/*
 * Tests SplashActivity: the logo's background colour, image and default showing time, the hand-off
 * through JumpActivity to the Logo activity, going on at once when the image or colour is bad, and
 * the low-memory tip. setUp loads the shared Properties config, which each test changes before
 * building a splash.
 */
package com.norvofen.union;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lt.netgame.activity.Logo;
import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.util.PropertyUtil;
import com.solrolin.xiyou.install.R;

import java.time.Duration;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private Properties config;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), "", "");
		config = ReflectionHelpers.getStaticField(PropertyUtil.class, "config");
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void logoShowsForDefaultTimeThenHandsOnToGameEntry() throws Exception {
		// With no show time set, the default applies: nothing starts at 2999 ms, and the splash
		// finishes at 3000 ms.
		config.remove("platform_logo_showtime");
		config.setProperty("platform_logo_bgcolor", "#ff112233");
		// Taken before the activity is built, so the idle steps land exactly on 2999 ms and 3000
		// ms after this point.
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = splash();
		ViewGroup logo = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xff112233, ((ColorDrawable) logo.getBackground()).getColor());
		ImageView image = (ImageView) logo.getChildAt(0);
		assertEquals(R.drawable.norvofen_demo_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
		idle(start + 2999 - SystemClock.uptimeMillis());
		assertNull(next());
		idle(1);
		assertTrue(splash.isFinishing());
		Intent intent = next();
		assertEquals("joymeng.intent.action.SPLASH", intent.getAction());
		// The splash intent action resolves to JumpActivity, which finishes and starts Logo.
		ResolveInfo info = splash.getPackageManager().resolveActivity(intent, 0);
		assertEquals(JumpActivity.class.getName(), info.activityInfo.name);
		Activity jump = Robolectric.buildActivity(JumpActivity.class, intent).setup().get();
		assertTrue(jump.isFinishing());
		assertEquals(Logo.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void missingImageOrColourWithoutHashGoesOnAtOnce() {
		// A missing image, then a colour without "#", each start the next activity at once.
		config.setProperty("platform_logo_img", "no_such_logo.png");
		splash();
		assertEquals("joymeng.intent.action.SPLASH", next().getAction());
		config.setProperty("platform_logo_img", "norvofen_demo_logo");
		config.setProperty("platform_logo_bgcolor", "ffffffff");
		splash();
		assertEquals("joymeng.intent.action.SPLASH", next().getAction());
	}

	@Test
	public void lowMemoryShowsTipInsteadOfLogoAndItsButtonEndsApp() {
		long mb = InitLogBiz.getInstance(RuntimeEnvironment.getApplication()).getTotalMemory();
		config.setProperty("mobile_memory", "true");
		// A limit one MB above total memory counts as low memory.
		config.setProperty("mobile_memory_num", "" + (mb + 1));
		config.setProperty("mobile_memory_msg", "内存太少");
		SplashActivity splash = splash();
		idle(5000);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(tip).getTitle());
		assertEquals("内存太少", shadowOf(tip).getMessage());
		// Even after 5000 ms, the tip replaces the logo: the content view stays empty and no
		// activity is started.
		assertEquals(0, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		assertNull(next());
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(Host::exited, 2000, "exit");
		assertTrue(splash.isFinishing());
	}
}
