/*
 * Tests DeviceInfo: network changes are passed on to the game, the wireless settings screen opens,
 * the device-info query string is built, and a UUID is derived from hashes of the Android ID, IMEI
 * and SIM serial.
 */
package com.lt.netgame.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lt.netgame.activity.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void networkChangesReachGameAndSettingsOpen() throws Exception {
		FileUtil.unzipSO("Game", null);
		Robolectric.buildActivity(Game.class).setup();
		Host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A mobile network makes the game pause downloads with nativeContinueDown(false);
		// switching to Wi-Fi resumes them with true. Each change reaches the game through the
		// connectivity broadcast.
		Host.awaitOutput("[game] nativeContinueDown(false)", 3000);
		Host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.awaitOutput("[game] nativeContinueDown(true)", 3000);
		DeviceInfo.openSetting();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void deviceFieldsUrlAndUuid() {
		// Granted before the telephony values are set and read.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("860001");
		shadowOf(tm).setSubscriberId("460011");
		shadowOf(tm).setSimOperator("46001");
		shadowOf(tm).setSimSerialNumber("8986");
		Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2");
		String url = DeviceInfo.getInstance().getDeviceInfoURL("&");
		String screen = app.getResources().getDisplayMetrics().widthPixels + "x"
				+ app.getResources().getDisplayMetrics().heightPixels;
		// Fields must appear in exactly this order, each prefixed by the separator passed in, here
		// "&".
		assertTrue(url, url.matches("&screenSize=" + screen + "&operator=46001&language=\\w+&country=\\w*"
				+ "&imsi=460011&imei=860001&androidId=a1b2&osVersion=[\\w.]+&phoneModel=\\S+&netState=WIFI&memory=\\d+"));
		// hashes of "a1b2", then "860001" and "8986": 002cdc00, 629ee3ff, 001a51bf
		assertEquals("00000000-002c-dc00-629e-e3ff001a51bf", DeviceInfo.getInstance().getUuid());
		shadowOf(tm).setSimSerialNumber(null); // no SIM: "null" hashes to 0033c587
		assertEquals("00000000-002c-dc00-629e-e3ff0033c587", DeviceInfo.getInstance().getUuid());
	}
}
