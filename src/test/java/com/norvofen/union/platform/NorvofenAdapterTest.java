/*
 * Tests how NorvofenAdapter turns step answers into listener JSON. Steps subclasses it so that
 * each protected step calls back at once with a code scripted per step name. heardAfter sets those
 * codes, runs a public call and returns what the listener got. The rule tables then compare the
 * first code heard against the expected one. setUp initialises the adapter with init answering 10
 * and the list heard as listener, so every later call reports into heard.
 */
package com.norvofen.union.platform;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norvofen.union.common.DefaultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NorvofenAdapterTest {

	/** An adapter whose every step answers the code set for it in `answers`. */
	static class Steps extends NorvofenAdapter {
		/**
		 * Answers persist between heardAfter calls, so each rule only sets the steps it names.
		 */
		final Map<String, Integer> answers = new HashMap<String, Integer>();

		/**
		 * The step name goes through as the callback message, which the adapter puts in "info"
		 * (see "info":"ext").
		 */
		void answer(String step, DefaultCallback cb, Object data) {
			cb.onCallback(answers.get(step), step, data);
		}

		protected void init(DefaultCallback cb) { answer("init", cb, null); }
		protected void platformLogin(DefaultCallback cb) { answer("login", cb, null); }
		protected void antiAddictionQuery(DefaultCallback cb) { answer("age", cb, null); }
		protected void createLtOrder(DefaultCallback cb) { answer("order", cb, null); }
		protected void platformPay(DefaultCallback cb) { answer("pay", cb, null); }
		protected void quit(DefaultCallback cb) { answer("quit", cb, null); }
		protected void logout(DefaultCallback cb) { answer("logout", cb, null); }
		/**
		 * The data is JSON text with the key, which arrives as the data object {"key":"SHARE"}.
		 */
		protected void extension(String key, String msg, DefaultCallback cb) { answer("ext", cb, "{\"key\":\"" + key + "\"}"); }
		public void switchAccount() { }

		/**
		 * On success the adapter adds user_type to this content, taken from the age answer.
		 */
		protected void ltuserLogin(DefaultCallback cb) {
			try {
				answer("user", cb, new JSONObject("{\"content\":{\"uid\":\"9\"}}"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A thread-safe list, since heardAfter polls it while the adapter's callbacks add to it.
	 */
	final List<String> heard = new CopyOnWriteArrayList<String>();
	Steps steps = new Steps();
	Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// init must answer 10 before init runs, so that the adapter counts as initialised for the
		// tests' calls.
		steps.answers.put("init", 10);
		steps.init(activity, heard::add, false, false);
	}

	@After
	public void settle() {
		// Lets late callbacks run before the next test's Host.setUp resets the statics.
		Host.loop(200);
	}

	/** Sets the answers ("step=code ...") and runs the call; what the listener heard then. */
	String heardAfter(String answers, Runnable call, boolean wait) {
		heard.clear();
		for (String a : answers.split(" ")) {
			steps.answers.put(a.split("=")[0], Integer.valueOf(a.split("=")[1]));
		}
		call.run();
		// With wait true, heardAfter polls for steps that call back later, such as login and pay.
		// With wait false, it reads heard right away.
		if (wait) {
			Host.until(() -> !heard.isEmpty(), 5000, answers);
		}
		return heard.toString();
	}

	@Test
	public void initQuitLogoutAndExtensionCodes() {
		// Each rule pairs a scripted answer with the expected listener code. An empty code means
		// nothing is heard, for example logout=12 and ext=13. quit=34 falls back to 131, like
		// quit=31.
		String[][] rules = { { "init=10", "100" }, { "init=11", "101" }, { "quit=30", "130" }, { "quit=31", "131" },
				{ "quit=32", "132" }, { "quit=33", "133" }, { "quit=34", "131" }, { "logout=10", "150" },
				{ "logout=11", "151" }, { "logout=12", "" }, { "ext=10", "160" }, { "ext=11", "161" },
				{ "ext=12", "162" }, { "ext=13", "" } };
		for (String[] rule : rules) {
			String got = heardAfter(rule[0], () -> {
				switch (rule[0].substring(0, rule[0].indexOf('='))) {
				case "init": steps.init(activity, heard::add, false, false); break;
				case "quit": steps.quit(); break;
				case "logout": steps.logout(); break;
				default: steps.extension("SHARE", "m");
				}
			}, false);
			assertTrue(rule[0] + " " + got, rule[1].isEmpty() ? got.equals("[]") : got.startsWith("[{\"code\":" + rule[1] + ","));
		}
	}

	@Test
	public void loginAndPayCodes() {
		// For login, 11 and 13 give 111 and 12 gives 112, and after login 10 the user step maps
		// the same way. A full success gives 110, with age 1 giving user_type 1, 2 giving 2 and 0
		// giving 3. For pay, order 11 and 12 give 141 and 142. After order 10, pay 20 to 23 give
		// 140 to 143 and 24 gives 141.
		String[][] rules = { { "login=11", "111" }, { "login=12", "112" }, { "login=13", "111" },
				{ "login=10 user=11", "111" }, { "login=10 user=12", "112" },
				{ "login=10 user=10 age=1", "110,\"info\":\"登录成功\",\"data\":{\"content\":{\"uid\":\"9\",\"user_type\":1}}" },
				{ "login=10 user=10 age=2", "110,\"info\":\"登录成功\",\"data\":{\"content\":{\"uid\":\"9\",\"user_type\":2}}" },
				{ "login=10 user=10 age=0", "110,\"info\":\"登录成功\",\"data\":{\"content\":{\"uid\":\"9\",\"user_type\":3}}" },
				{ "order=11", "141" }, { "order=12", "142" }, { "order=10 pay=20", "140" }, { "order=10 pay=21", "141" },
				{ "order=10 pay=22", "142" }, { "order=10 pay=23", "143" }, { "order=10 pay=24", "141" } };
		for (String[] rule : rules) {
			String got = heardAfter(rule[0], () -> {
				if (rule[0].startsWith("login")) {
					steps.login();
				} else {
					steps.pay("{\"MoneyAmount\":\"600\"}");
				}
			}, true);
			assertTrue(rule[0] + " " + got, got.startsWith("[{\"code\":" + rule[1]));
		}
	}

	@Test
	public void payInfoKeepsOnlyTheKnownKeys() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("RoleId", "7");
		expected.put("MoneyAmount", "600");
		expected.put("friendlist", "null");
		// Unknown keys such as Cheat are dropped. The number 600 comes back as "600" and JSON null
		// as "null". Text that is not JSON gives an empty map.
		assertEquals(expected, steps.getPayInfo("{\"RoleId\":\"7\",\"MoneyAmount\":600,\"Cheat\":\"1\",\"friendlist\":null}"));
		assertTrue(steps.getPayInfo("not json").isEmpty());
	}

	@Test
	public void callbackJsonForTheListenerAndUnity() throws Exception {
		assertEquals("[{\"code\":160,\"info\":\"ext\",\"data\":{\"key\":\"SHARE\"}}]",
				heardAfter("ext=10", () -> steps.extension("SHARE", "m"), false));
		// Quotes, a backslash and a newline must come back unchanged after parsing, so the adapter
		// has to escape info.
		heardAfter("init=10", () -> steps.platformAccountSwitch("a \"b\" \\c\nd"), false);
		assertEquals("a \"b\" \\c\nd", new JSONObject(heard.get(0)).getString("info"));
		assertEquals("[{\"code\":150,\"info\":\"logout\",\"data\":{}}]", heardAfter("logout=10", steps::logout, false));
		// A second adapter started in Unity form prints UnitySendMessage to SDKLinkUI under the
		// name "OnSdk". An init answer of 11 becomes code 101.
		Steps unity = new Steps();
		unity.answers.put("init", 11);
		unity.init(activity, false, false, "OnSdk");
		assertTrue(Host.output().contains("UnitySendMessage SDKLinkUI OnSdk {\"code\":101,\"info\":\"init\",\"data\":{}}"));
	}
}
