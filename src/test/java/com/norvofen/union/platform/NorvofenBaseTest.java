/*
 * Runs NorvofenBase, chosen by setting access_platform to "base", through SDKWrapper's public
 * calls and the MZSDK plugin classes. The tests check the listener codes, the requests to
 * StubServer and the parameters handed to MZPay and MZUser. start, hear, cfg, listen, toast and
 * alert come from SDKWrapperTest. hear(code) follows each call that reports to the game. The last
 * two tests call NorvofenBase's scene mapping and BaseFunction.SdkInfo directly.
 */
package com.norvofen.union.platform;

import static com.lt.netgame.jni.SDKWrapperTest.*;
import static org.junit.Assert.*;

import com.lt.netgame.activity.Game;
import com.lt.netgame.jni.SDKWrapper;
import com.solrolin.xiyou.install.R;
import com.zmapp.mzsdk.IMZSDKUserListener;
import com.zmapp.mzsdk.MZSDK;
import com.zmapp.mzsdk.PayParams;
import com.zmapp.mzsdk.UserExtraData;
import com.zmapp.mzsdk.plugin.MZPay;
import com.zmapp.mzsdk.plugin.MZUser;
import com.zmapp.mzsdk.utils.PhoneUtils;

import host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NorvofenBaseTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		listen();
		cfg("access_platform", "base");
		// MZUser.submitted keeps role reports across tests, so it is emptied to make the count
		// start at zero.
		MZUser.submitted.clear();
	}

	@After
	public void settle() {
		Host.loop(200);
	}

	@Test
	public void initThenLoginThroughTheAuthServer() throws Exception {
		start();
		hear(100);
		SDKWrapper.login();
		hear(110);
		Host.awaitOutput("[game] nativeEnterGame({\"status\":1,\"content\":{\"uid\":", 5000);
		StubServer.Request login = StubServer.lastRequest("/user/platlogin");
		// The platform login posts plat_type "base", the uid made by PhoneUtils.makeZmUid and
		// channel_APPID 10001.
		assertEquals("base " + new PhoneUtils(RuntimeEnvironment.getApplication()).makeZmUid() + " 10001",
				login.field("plat_type") + " " + login.field("uid") + " " + login.field("channel_APPID"));
	}

	@Test
	public void loginFailsOnAnUndecodableAuthReply() throws Exception {
		start();
		StubServer.stop(); // the auth post then reads "" (Host.setUp starts the server again)
		SDKWrapper.login();
		hear(111);
		heard.clear(); // the channel's own login reports a reply without user data
		((IMZSDKUserListener) ReflectionHelpers.getField(MZSDK.getInstance(), "userListener")).onLoginSuccess("{\"status\":\"1\"}");
		hear(111);
	}

	@Test
	public void payFillsTheParamsAndEndsUnpaid() throws Exception {
		start();
		SDKWrapper.login();
		hear(110);
		SDKWrapper.pay("{\"ProductId\":\"p1\",\"MoneyAmount\":\"600\",\"RoleLevel\":\"12\",\"LtInstantId\":\"8001\"}");
		hear(141);
		toast("支付失败, code:1, msg:未支付");
		PayParams p = MZPay.lastParams;
		// ProductId, MoneyAmount, RoleLevel and LtInstantId fill product, price, role level and
		// server id, with ratio 10. The LT order id rides in the extension, and the check value is
		// 8 characters long.
		assertEquals("p1 600 10 12 8001", p.getProductId() + " " + p.getPrice() + " " + p.getRatio() + " "
				+ p.getRoleLevel() + " " + p.getServerId());
		assertEquals(NorvofenBase.Instance.LtOrderId, p.getExtension());
		assertEquals(8, p.getCheck().length());
		// The order post carries the same amount, 600, as fee.
		assertEquals("600", StubServer.lastRequest("/order/allplat").field("fee"));
	}

	@Test
	public void roleReportCarriesTheScene() throws Exception {
		start();
		SDKWrapper.setLoginInfo("{\"RoleName\":\"悟空\",\"LtInstantId\":\"8002\",\"sceneType\":\"levelUp\"}");
		assertEquals(1, MZUser.submitted.size());
		UserExtraData d = MZUser.submitted.get(0);
		// Scene "levelUp" is submitted as data type 4, next to the role name and LtInstantId as
		// server id.
		assertEquals("悟空 8002 4", d.getRoleName() + " " + d.getServerID() + " " + d.getDataType());
	}

	@Test
	public void quitSwitchAndLogout() throws Exception {
		Game game = start();
		SDKWrapper.quit();
		// Quit answers 133 and shows the game's exit alert. Switch account gives 120 and makes the
		// game exit, and logout gives 150.
		hear(133);
		alert(game.getString(R.string.lt_netgame_string_exit));
		IMZSDKUserListener user = ReflectionHelpers.getField(MZSDK.getInstance(), "userListener");
		user.onSwitchAccount();
		hear(120);
		Host.awaitOutput("[game] nativeExitGame()", 5000);
		user.onLogout();
		hear(150);
	}

	@Test
	public void sceneTypeNumbers() {
		String[] scenes = { "selectServer", "createRole", "enterServer", "levelUp", "exitServer", "other" };
		// Each scene maps to its number, and an unknown scene ("other") falls back to 1, the same
		// as selectServer.
		int[] numbers = { 1, 2, 3, 4, 5, 1 };
		for (int i = 0; i < scenes.length; i++) {
			assertEquals(scenes[i], numbers[i], (int) ReflectionHelpers.callInstanceMethod(new NorvofenBase(),
					"toSceneType", ClassParameter.from(String.class, scenes[i])));
		}
	}

	@Test
	public void sdkInfoReadsTheGamesKeys() {
		NorvofenBase base = new NorvofenBase();
		String[] keys = { "MoneyAmount", "RoleBalance", "LtInstantId", "LtInstantAlias", "sceneType", "partyId", "RolePartyId" };
		for (String key : keys) {
			// MoneyAmount is set to "600" so it parses as whole fen. The other keys get their own
			// names plus "!" to show which field reads each one.
			base.getNorvofenInfo().put(key, key.equals("MoneyAmount") ? "600" : key + "!");
		}
		BaseFunction.SdkInfo info = new BaseFunction.SdkInfo(base);
		// ProductName is not set from these keys and prints as an empty string.
		assertEquals("600 RoleBalance! LtInstantId! LtInstantAlias! sceneType! partyId! RolePartyId! ",
				info.MoneyAmount_IntFen + " " + info.Balance + " " + info.ServerId + " " + info.SeverName + " "
						+ info.SceneType + " " + info.PartyId + " " + info.RolePartyId + " " + info.ProductName);
		// "6.5" is not an integer, so MoneyAmount_IntFen comes out 0.
		base.getNorvofenInfo().put("MoneyAmount", "6.5");
		assertEquals(0, new BaseFunction.SdkInfo(base).MoneyAmount_IntFen);
	}
}
