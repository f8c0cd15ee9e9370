/*
 * Runs Game and drives the SDK wrapper through login, logout, account switch, payment, role info,
 * extensions and quit, answering the SDK's dialogs as a user would. A replacement SDKListener
 * records each handled result in heard. Tests then wait with hear for a code, with alert for a
 * dialog, with toast for a toast, and with Host.awaitOutput for native output. The helpers are
 * public and static so other tests can reuse them, and cfg changes the config read from the assets
 * before Game starts.
 */
package com.lt.netgame.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lt.netgame.activity.Game;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.FileUtil;
import com.norvofen.union.Norvofen;
import com.norvofen.union.util.PropertyUtil;
import com.solrolin.xiyou.install.R;

import host.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {

	/** Every answer the SDK gave the game's listener. */
	public static final List<String> heard = new CopyOnWriteArrayList<String>();
	/**
	 * Order JSON whose MoneyAmount 600 shows as "600" in the pay dialog and as ￥6.00 in the
	 * confirmation.
	 */
	static final String ORDER = "{\"RoleId\":\"7\",\"ProductName\":\"元宝\",\"MoneyAmount\":\"600\",\"LtInstantId\":\"8001\"}";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		listen();
	}

	/** Lets dismissals the app posted run before the next test's activity. */
	@After
	public void settle() {
		Host.loop(200);
	}

	/** Puts in SDKListener's place one that notes each answer once it has handled it. */
	public static void listen() throws Exception {
		heard.clear();
		// super.onCallBack runs before the add, so a code shows up in heard only once its handling
		// is done.
		Host.setStatic("com.lt.netgame.sdk.SDKListener", "instance", new SDKListener() {
			@Override
			public void onCallBack(String result) {
				super.onCallBack(result);
				heard.add(result);
			}
		});
	}

	/** Changes a key of the config read from the assets. */
	public static void cfg(String key, String value) {
		// Loads the config first, so the static field read next holds the loaded properties before
		// one key is changed.
		PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), key, null);
		((Properties) ReflectionHelpers.getStaticField(PropertyUtil.class, "config")).setProperty(key, value);
	}

	public static Game start() throws Exception {
		FileUtil.unzipSO("Game", null);
		return Robolectric.buildActivity(Game.class).setup().get();
	}

	public static void hear(int code) {
		// Waits up to 10 s for the code followed by a comma, so hear(14) cannot match code 141.
		Host.until(() -> heard.toString().contains("{\"code\":" + code + ","), 10000, "code " + code);
	}

	public static void send(int code, String info) {
		// Feeds a result to the listener directly, as if the SDK had answered.
		SDKListener.getInstance().onCallBack("{\"code\":" + code + ",\"info\":\"" + info + "\",\"data\":{}}");
	}

	/** The dialogs shown so far with that title (or message), the newest last. */
	public static List<AlertDialog> shown(String text) {
		List<AlertDialog> list = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title or message into "null" instead of failing the
			// comparison.
			if (d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				list.add((AlertDialog) d);
			}
		}
		return list;
	}

	public static AlertDialog alert(String text) {
		// Waits until the newest matching dialog is showing; older dialogs with the same title may
		// already be dismissed.
		Host.until(() -> !shown(text).isEmpty() && shown(text).get(shown(text).size() - 1).isShowing(), 5000, text);
		return shown(text).get(shown(text).size() - 1);
	}

	static EditText edit(AlertDialog a) {
		// Takes the input field as the second child of the dialog's view.
		return (EditText) ((ViewGroup) shadowOf(a).getView()).getChildAt(1);
	}

	static void type(AlertDialog a, String text) {
		edit(a).setText(text);
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void login(String name) {
		SDKWrapper.login();
		enter(name);
	}

	static void enter(String name) {
		type(alert("用户登录："), name);
		// The login is done once native output ends with this platform uid.
		Host.awaitOutput("\"platform_uid\":\"" + name + "\"}})", 10000);
	}

	public static void toast(String text) {
		Host.until(() -> ShadowToast.showedToast(text), 5000, "toast " + text);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("shua_times", Context.MODE_PRIVATE);
	}

	@Test
	public void initAnswers100AndGatesTheOtherCalls() throws Exception {
		// Turns on this SDK's login and auto-login before Game reads the config.
		cfg("lt_usejoymenglogin", "TRUE");
		cfg("lt_platformautologin", "true");
		start();
		hear(100);
		assertTrue(SDKWrapper.isUseNORVOFEN() && SDKWrapper.isAutoLogin());
		// Init code 101 after 100 makes the wrapper ignore the calls below: no login dialog, no
		// toolbar toast, and heard holds only the two sent codes.
		send(101, "fail");
		SDKWrapper.login();
		SDKWrapper.logout();
		SDKWrapper.showFloat();
		SDKWrapper.pay(ORDER);
		Host.loop(300);
		assertTrue(shown("用户登录：").isEmpty());
		assertFalse(ShadowToast.showedToast("显示工具条"));
		assertEquals(2, heard.size());
	}

	@Test
	public void loginEntersTheGame() throws Exception {
		start();
		SDKWrapper.login();
		AlertDialog dialog = alert("用户登录：");
		// A second login while the dialog is open must not open another.
		SDKWrapper.login();
		Host.loop(300);
		assertEquals(1, shown("用户登录：").size());
		type(dialog, "admin3");
		Host.awaitOutput("[game] nativeEnterGame({\"status\":1,\"content\":{\"uid\":", 10000);
		assertTrue(Host.output().contains("\"user_type\":3},\"platform_data\":{\"platform_uid\":\"admin3\"}}"));
		assertTrue(SDKWrapper.isSDKLogined() && !SDKWrapper.isSDKLogining());
		// Name admin3 gives user_type 3 in the output and an age status of 3.
		assertEquals(3, ApkInfo.getInstance().getAgeStatus());
		assertTrue(prefs().getLong("login_time", 0) > 0);
		toast("显示工具条");
	}

	@Test
	public void wrongNameFailsAndCancelCancels() throws Exception {
		start();
		SDKWrapper.login();
		// "root" is refused with 111; cancelling the next dialog gives 112.
		type(alert("用户登录："), "root");
		hear(111);
		SDKWrapper.login();
		alert("用户登录：").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		hear(112);
		assertFalse(SDKWrapper.isSDKLogined() || SDKWrapper.isSDKLogining());
	}

	@Test
	public void logoutAndSwitchAccount() throws Exception {
		start();
		login("admin3");
		SDKWrapper.logout();
		// Logout answers 150; switchAccount then reopens the login dialog.
		hear(150);
		assertFalse(SDKWrapper.isSDKLogined());
		SDKWrapper.switchAccount();
		enter("admin5");
	}

	@Test
	public void payCreatesAnOrderAndAsksTheBilling() throws Exception {
		start();
		login("admin3");
		SDKWrapper.pay(ORDER);
		AlertDialog pay = alert("确认支付：");
		assertEquals("600", edit(pay).getText().toString());
		pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server has not marked the order paid, so the first payment fails with 141 even
		// though the notify request carried money 600.
		hear(141);
		toast("支付失败");
		StubServer.Request notify = StubServer.lastRequest("/charge_demo/notify");
		assertEquals("600", notify.field("money"));
		assertNotNull(StubServer.lastRequest("/order/allplat"));
		// Once the server reports payment, the same order succeeds with 140.
		StubServer.setPaid(true);
		SDKWrapper.pay(ORDER);
		alert("确认支付：").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		hear(140);
		toast("支付成功");
		heard.clear();
		SDKWrapper.pay(ORDER);
		pay = alert("确认支付：");
		// Stopping the server here makes the notify fail, so the pay answers 141.
		StubServer.stop(); // the notify then fails (Host.setUp starts the server again)
		pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		hear(141);
	}

	@Test
	public void payNeedsLoginAndAnAmountAndMayAskFirst() throws Exception {
		cfg("norvofen_showpayconfirm", "true");
		start();
		SDKWrapper.pay(ORDER);
		AlertDialog confirm = alert("提示");
		// 600 is shown as 6.00 yuan for product "元宝".
		assertEquals("花费￥6.00元购买“元宝”？", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming before login fails with 141 and asks the user to log in.
		hear(141);
		toast("请先登录");
		login("admin3");
		SDKWrapper.pay(ORDER);
		alert("提示").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An amount of 0 is rejected with an error dialog.
		type(alert("确认支付："), "0");
		alert("支付金额不正确");
	}

	@Test
	public void setLoginInfoReportsTheRole() throws Exception {
		start();
		// A blank RolePartyName " " is stored as "无帮派".
		SDKWrapper.setLoginInfo("{\"RoleId\":\"7\",\"RoleName\":\"悟空\",\"RolePartyName\":\" \",\"profession\":\"僧\"}");
		Map<String, String> info = ReflectionHelpers.getField(ReflectionHelpers.getField(Norvofen.getInstance(), "mAdapter"), "mPayInfo");
		assertEquals("悟空", info.get("RoleName"));
		assertEquals("906", info.get("LtAppId"));
		assertEquals("无帮派", info.get("RolePartyName"));
		assertEquals("僧", info.get("profession"));
		// Fields missing from the input get defaults: enterServer, 0, 无 and 0.
		assertEquals("enterServer|0|无|0", info.get("sceneType") + "|" + info.get("professionId") + "|"
				+ info.get("friendlist") + "|" + info.get("partyId"));
		assertEquals("悟空", prefs().getString("RoleName", null));
		assertEquals("无帮派", prefs().getString("RolePartyName", null));
	}

	@Test
	public void extensionsWebPageAndToolbar() throws Exception {
		start();
		SDKWrapper.runExtkey("INVITES", "a");
		SDKWrapper.runExtkey("SHARE", "b");
		SDKWrapper.runExtkey("BINDING", "c");
		SDKWrapper.openUserCenter();
		String logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NorvofenAdapter")) {
			logs += item.msg + ";";
		}
		// openUserCenter goes through the extension OPEN_SETTING with a null argument.
		assertTrue(logs, logs.contains("执行拓展接口：INVITES|a;执行拓展接口：SHARE|b;执行拓展接口：BINDING|c;执行拓展接口：OPEN_SETTING|null;"));
		// This key opens the given URL with a VIEW intent instead of reaching the adapter.
		SDKWrapper.runExtkey("simon_openweburl", "http://web.example/news");
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://web.example/news", web.getAction() + " " + web.getData());
		SDKWrapper.showFloat();
		assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
		SDKWrapper.hideFloat();
		assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitChoices() throws Exception {
		Game game = start();
		String exit = game.getString(R.string.lt_netgame_string_exit);
		SDKWrapper.quit();
		// Item 3 answers 133 and shows the exit dialog.
		shadowOf(alert("选择退出结果：")).clickOnItem(3);
		hear(133);
		alert(exit);
		SDKWrapper.quit();
		// Item 1 gives no answer that later steps check. Item 2 answers 132, and the exit-dialog
		// count stays at one.
		shadowOf(alert("选择退出结果：")).clickOnItem(1);
		SDKWrapper.quit();
		shadowOf(alert("选择退出结果：")).clickOnItem(2);
		hear(132);
		Host.loop(200);
		assertEquals(1, shown(exit).size());
		assertFalse(Host.exited() || game.isFinishing());
		SDKWrapper.quit();
		// Item 0 ends the app, which may surface as Host.Exit; the answer 131 and the exit flag
		// are checked afterwards.
		try {
			shadowOf(alert("选择退出结果：")).clickOnItem(0);
		} catch (Host.Exit e) {
		}
		assertTrue(heard.toString().contains("\"code\":131") && Host.exited());
	}
}
