/*
 * Tests Share.shareToWX in two modes. In the default mode it starts WXEntryActivity, which sends a
 * WebPageReq recorded in WXAPIImpl.lastReq; a second WXEntryActivity then carries WeChat's answer,
 * which reaches native code as success or failure. With share_fb set, sharing goes to the SDK's
 * SHARE extension instead, and only after init answered 100.
 */
package com.lt.netgame.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lt.netgame.activity.Game;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.FileUtil;
import com.norvofen.union.util.PropertyUtil;
import com.solrolin.xiyou.a360.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.WebPageReq;
import com.tencent.mm.sdk.openapi.WXAPIImpl;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.util.ReflectionHelpers;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Clears the static request so a request from an earlier test cannot satisfy this test's
		// waits.
		WXAPIImpl.lastReq = null;
	}

	private void startGame() throws Exception {
		FileUtil.unzipSO("Game", null);
		Robolectric.buildActivity(Game.class).setup();
		// Drains activities Game started, so next() afterwards sees only those started by sharing.
		while (next() != null) {
		}
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the next started activity as the host would, waiting for it. */
	private static void buildNext() {
		// One-slot array so the lambda can store the intent it polled.
		Intent[] intent = new Intent[1];
		Host.until(() -> (intent[0] = next()) != null, 5000, "a started activity");
		assertEquals(WXEntryActivity.class.getName(), intent[0].getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, intent[0]).setup();
	}

	/** shareToWX, then WXEntryActivity sends the request to the stand-in WeChat. */
	private static WebPageReq share(int scene) {
		// Cleared before each share so the wait sees only this share's request.
		WXAPIImpl.lastReq = null;
		Share.shareToWX("http://share.example/p", "http://share.example/i.png", "Title", "Desc", scene);
		buildNext();
		Host.until(() -> WXAPIImpl.lastReq != null, 5000, "the request");
		return (WebPageReq) WXAPIImpl.lastReq;
	}

	@Test
	public void sharesToChatOrTimelineAndGameHearsSuccess() throws Exception {
		startGame();
		WebPageReq req = share(0);
		// Scene 0 maps to a chat session and 1 to the timeline.
		assertEquals(WebPageReq.SCENE_SESSION, req.scene);
		assertEquals("http://share.example/p", req.url);
		assertEquals("Title", req.title);
		assertEquals("Desc", req.description);
		buildNext(); // WeChat's answer
		Host.awaitOutput("[game] nativeWXShareSuccess(", 5000);
		assertEquals(WebPageReq.SCENE_TIMELINE, share(1).scene);
	}

	@Test
	public void cancelDeniedAndOtherCodesReportFailure() throws Exception {
		startGame();
		int[] codes = { BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED };
		for (int i = 0; i < codes.length; i++) {
			share(0);
			Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
					.putExtra(BaseResp.EXTRA_ERR_CODE, codes[i]);
			Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
			int n = i + 1;
			// Splitting with limit -1 keeps trailing parts, so length - 1 counts occurrences; each
			// code must add exactly one failure call.
			Host.until(() -> Host.output().split("nativeWXShareFaild\\(", -1).length - 1 == n, 5000, "failure " + n);
		}
		assertFalse(Host.output().contains("nativeWXShareSuccess"));
	}

	@Test
	public void shareFbGoesToSdkShareExtensionOnlyAfterInit() throws Exception {
		// Loads the config before changing it, as in SDKWrapperTest.cfg.
		PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), "share_fb", "");
		((Properties) ReflectionHelpers.getStaticField(PropertyUtil.class, "config")).setProperty("share_fb", "1");
		startGame();
		Host.until(() -> SDKListener.getInstance().isHadInitOK(), 5000, "SDK init");
		// With init at 101 the share is dropped, and no extension log appears.
		SDKListener.getInstance().onCallBack("{\"code\":101,\"info\":\"\",\"data\":{}}");
		Share.shareToWX("http://share.example/p", "http://share.example/i.png", "Title", "Desc", 0);
		assertNull(extensionLog());
		SDKListener.getInstance().onCallBack("{\"code\":100,\"info\":\"\",\"data\":{}}");
		Share.shareToWX("http://share.example/p", "http://share.example/i.png", "Title", "Desc", 0);
		JSONObject json = new JSONObject(extensionLog());
		assertEquals("Title", json.getString("ContentTitle"));
		assertEquals("Desc", json.getString("ContentDescription"));
		assertEquals("http://share.example/p", json.getString("ContentUrl"));
		assertEquals("http://share.example/i.png", json.getString("ImageUrl"));
		// The extension path starts no activity.
		assertNull(next());
	}

	/** What the adapter's extension "SHARE" received, as it logs it. */
	private static String extensionLog() {
		for (LogItem item : ShadowLog.getLogsForTag("NorvofenAdapter")) {
			if (item.msg.startsWith("执行拓展接口：SHARE|")) {
				// Returns the text after the prefix from the first matching entry, which here is
				// the JSON handed to the extension.
				return item.msg.substring("执行拓展接口：SHARE|".length());
			}
		}
		return null;
	}
}
