/*
 * Drives CoreTestActivity's buttons through login, billing, the step-log button and quit. Each
 * step checks the printed Unity message whose code reports its result. The activity's buttons are
 * the children of the first view under android.R.id.content. NorvofenUnity.init runs after the
 * activity is set up, so its callbacks go to the "onSdk" name.
 */
package com.norvofen.union.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvofen.union.NorvofenUnity;

import host.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class CoreTestActivityTest {
	private ViewGroup buttons;

	/**
	 * Clicks the first button whose text matches exactly. If none matches, the test fails.
	 */
	private void click(String text) {
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals(text)) {
				b.performClick();
				return;
			}
		}
		fail("no button " + text);
	}

	/**
	 * Polls until the latest AlertDialog carries this title, then returns it. The wait fails after
	 * 10 s.
	 */
	private static AlertDialog awaitDialog(String title) {
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000, title);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void buttonsLogInPayLogStepsAndQuit() throws Exception {
		Host.setUp();
		CoreTestActivity a = Robolectric.buildActivity(CoreTestActivity.class).setup().get();
		NorvofenUnity.init(a, true, true, "onSdk");
		buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);

		click("登录");
		AlertDialog login = awaitDialog("用户登录：");
		((EditText) ((ViewGroup) shadowOf(login).getView()).getChildAt(1)).setText("admin3");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.awaitOutput("UnitySendMessage SDKLinkUI onSdk {\"code\":110,", 10000);

		click("计费");
		awaitDialog("确认支付：").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.awaitOutput("UnitySendMessage SDKLinkUI onSdk {\"code\":141,", 10000); // billing answers unpaid
		// The activity sends instantid 222 on the order request and money 1000 to the demo notify
		// endpoint.
		assertEquals("222", StubServer.lastRequest("/order/allplat").field("instantid"));
		assertEquals("1000", StubServer.lastRequest("/charge_demo/notify").field("money"));

		// The log is cleared so only the clicks below are counted. The regex keeps the number
		// after "---> " in each NorvofenUnity log line.
		ShadowLog.clear();
		for (int i = 0; i < 7; i++) {
			click("333333333");
		}
		List<String> steps = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NorvofenUnity")) {
			steps.add(item.msg.replaceAll(".*---> (\\d+).*", "$1"));
		}
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), steps);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The eighth click logs nothing new and shows the toast instead, so the log count stays at
		// 7.
		click("333333333");
		assertEquals("呵呵哒", ShadowToast.getTextOfLatestToast());
		assertEquals(7, ShadowLog.getLogsForTag("NorvofenUnity").size());

		click("退出");
		// Item 0 of the exit chooser gives code 130 and finishes the activity.
		shadowOf(awaitDialog("选择退出结果：")).clickOnItem(0);
		Host.awaitOutput("UnitySendMessage SDKLinkUI onSdk {\"code\":130,", 5000);
		assertTrue(a.isFinishing());
	}
}
