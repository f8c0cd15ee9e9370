/*
 * Sends SDK callback codes to SDKListener and checks their effects on init state, the login flag,
 * toasts and native calls. Codes arrive either directly through onCallBack or through
 * SDKWrapperTest's send helper. listen() runs before each test, and the 200 ms loop afterwards
 * lets queued work finish before the next test.
 */
package com.lt.netgame.sdk;

import static com.lt.netgame.jni.SDKWrapperTest.*;
import static org.junit.Assert.*;

import com.lt.netgame.jni.SDKWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKListenerTest {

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
	public void otherCodes() throws Exception {
		start();
		SDKListener l = SDKListener.getInstance();
		l.onCallBack("{\"code\":101,\"info\":\"x\"}");
		// A callback with no code leaves the init-ok state set by start().
		l.onCallBack("{\"info\":\"x\",\"data\":{}}");
		assertTrue(l.isHadInitOK());
		send(101, "x");
		assertFalse(l.isHadInitOK());
		send(100, "x");
		SDKWrapper.setSDKLogining(true);
		// Codes 120, 121 and 122 all clear the logining flag. Code 120 also makes the game exit
		// natively and shows a toast.
		send(120, "x");
		assertFalse(SDKWrapper.isSDKLogining());
		Host.awaitOutput("[game] nativeExitGame()", 5000);
		toast("隐藏工具条");
		for (int code : new int[] { 121, 122 }) {
			SDKWrapper.setSDKLogining(true);
			send(code, "x");
			assertFalse(SDKWrapper.isSDKLogining());
		}
		for (int code = 140; code <= 143; code++) {
			send(code, "p" + code);
			toast("p" + code);
		}
		// The SHARE result is expected to produce no invite effect: nativeInviteSuccess must occur
		// exactly once, after the INVITE result.
		l.onCallBack("{\"code\":160,\"info\":\"x\",\"data\":{\"type\":\"SHARE\",\"status\":\"SUCCESS\"}}");
		l.onCallBack("{\"code\":160,\"info\":\"x\",\"data\":{\"type\":\"INVITE\",\"status\":\"SUCCESS\"}}");
		toast("邀請成功!");
		Host.awaitOutput("[game] nativeInviteSuccess()", 5000);
		assertEquals(Host.output().indexOf("nativeInviteSuccess"), Host.output().lastIndexOf("nativeInviteSuccess"));
		send(130, "x");
		// Code 130 ends the app.
		assertTrue(Host.exited());
	}
}
