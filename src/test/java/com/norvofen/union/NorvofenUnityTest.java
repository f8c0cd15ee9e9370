/*
 * Tests that NorvofenUnity passes lifecycle events, common info, extension calls and destroy to
 * its static adapter, that setUrl parses keys, and where the memory threshold lies. Each test puts
 * a Rec into the static mAdapter field so it can record what arrives.
 */
package com.norvofen.union;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.platform.NorvofenDemo;
import com.norvofen.union.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityTest {
	private static final String NO_UUID = "00000000-0000-0000-ffff-000000000000";

	/** The demo adapter, noting what reaches it. */
	static class Rec extends NorvofenDemo {
		final List<String> calls = new ArrayList<String>();

		@Override public void onStart() { calls.add("start"); }
		@Override public void onRestart() { calls.add("restart"); }
		@Override public void onResume(Activity a) { calls.add("resume"); }
		@Override public void onPause() { calls.add("pause"); }
		@Override public void onStop() { calls.add("stop"); }
		@Override public void onNewIntent(Intent i) { calls.add("newIntent " + i.getAction()); }
		@Override public void onActivityResult(int req, int res, Intent d) { calls.add("result " + req + " " + res); }
		/**
		 * Calls the parent so the real destroy still runs.
		 */
		@Override public void onDestroy() { calls.add("destroy"); super.onDestroy(); }
		@Override protected void extension(String key, String msg, DefaultCallback cb) { calls.add(key + " " + msg); }
		@Override public void setCommon(java.util.Map<String, String> info) { calls.add("common " + info); }
	}

	private Rec rec;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		rec = new Rec();
		Host.setStatic(NorvofenUnity.class.getName(), "mAdapter", rec);
	}

	@Test
	public void gameMainActivityLifecycleReachesAdapter() {
		ActivityController<GameMainActivity> c = Robolectric.buildActivity(GameMainActivity.class).setup();
		// The expected order includes a second "start" after "restart", as the Android lifecycle
		// delivers it.
		c.pause().stop().restart().resume();
		c.newIntent(new Intent("again"));
		c.get().onActivityResult(7, Activity.RESULT_OK, null);
		c.pause().stop().destroy();
		assertEquals(Arrays.asList("start", "resume", "pause", "stop", "restart", "start", "resume",
				"newIntent again", "result 7 -1", "pause", "stop", "destroy"), rec.calls);
		// Destroy clears the static adapter.
		assertNull(ReflectionHelpers.getStaticField(NorvofenUnity.class, "mAdapter"));
	}

	@Test
	public void otherCallsReachAdapter() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		NorvofenUnity.init(a, true, true, "onSdk");
		// init sends a code 100 message to the SDKLinkUI object through the onSdk method.
		assertTrue(Host.output().contains("UnitySendMessage SDKLinkUI onSdk {\"code\":100,"));
		// The JSON is turned into a map, shown here as {RoleId=7}.
		NorvofenUnity.setCommon("{\"RoleId\":\"7\"}");
		NorvofenUnity.extension("INVITES", "x");
		assertEquals(Arrays.asList("common {RoleId=7}", "INVITES x"), rec.calls);
		NorvofenUnity.showToolbar();
		assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
		NorvofenUnity.hideToolbar();
		assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
		assertEquals(NorvofenUnity.getUuidByActivity(a), NorvofenUnity.getUuid());
		assertNotEquals(NO_UUID, NorvofenUnity.getUuid());
		NorvofenUnity.destroy();
		// "destroy" is the third call, after the common info and the extension call.
		assertEquals("destroy", rec.calls.get(2));
		assertEquals(NO_UUID, NorvofenUnity.getUuid());
	}

	@Test
	public void setUrlTakesFourKeysAndStopsAtMissingOne() {
		NorvofenUnity.setUrl("{productlist:p, order:o, notify:n, ProductListFilePath:f}");
		assertEquals("p o n f", NorvofenUnity.productlist + " " + NorvofenUnity.order + " " + NorvofenUnity.notify
				+ " " + NorvofenUnity.ProductListFilePath);
		// The missing order key stops parsing. notify and ProductListFilePath keep n and f even
		// though n2 and f2 were given, and only productlist changes.
		NorvofenUnity.setUrl("{productlist:p2, notify:n2, ProductListFilePath:f2}");
		assertEquals("p2 o n f", NorvofenUnity.productlist + " " + NorvofenUnity.order + " " + NorvofenUnity.notify
				+ " " + NorvofenUnity.ProductListFilePath);
	}

	@Test
	public void memoryEqualToLimitIsEnoughBelowItWarns() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		long mb = InitLogBiz.getInstance(a).getTotalMemory();
		// Loads the config first, so the static Properties field exists before it is read by
		// reflection.
		PropertyUtil.getConfig(a, "mobile_memory_num", "");
		Properties config = ReflectionHelpers.getStaticField(PropertyUtil.class, "config");
		config.setProperty("mobile_memory_num", "" + mb);
		// Memory equal to the configured number is enough: the result is false and no exit page is
		// set. One more MB than total memory triggers the warning.
		assertFalse(NorvofenUnity.sendBasicParams(a));
		assertFalse(SplashActivity.isShowExitPage);
		config.setProperty("mobile_memory_num", "" + (mb + 1));
		assertTrue(NorvofenUnity.sendBasicParams(a));
		assertTrue(SplashActivity.isShowExitPage);
	}
}
