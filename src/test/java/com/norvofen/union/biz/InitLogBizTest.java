/*
 * Checks that InitLogBiz posts each init step to /game/addInitLog with device fields, marks it in
 * SharedPreferences once the post is answered, and posts a type only once per versionCode. setUp
 * calls Host.setUp first, which clears the InitLogBiz singleton and restarts StubServer, and only
 * then gets a fresh instance. Tests change the package's versionCode and requested permissions to
 * steer what the biz reads. Because the post finishes later, each test waits for the mark rather
 * than for the request.
 */
package com.norvofen.union.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import host.StubServer;
import host.StubServer.Request;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class InitLogBizTest {
	private static final String PATH = "/game/addInitLog";
	private Context app;
	private PackageInfo info;
	private SharedPreferences spf;
	private InitLogBiz biz;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		// The internal mutable PackageInfo is the object the package manager hands out, so setting
		// versionCode or requestedPermissions here changes what the app sees.
		info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Marks are booleans keyed "<versionCode>_<type>". For example, versionCode 5 and type 3
		// give "5_3".
		spf = app.getSharedPreferences("init_log_file", Context.MODE_PRIVATE);
		biz = InitLogBiz.getInstance(app);
	}

	/**
	 * Counts requests whose type and versionCode fields both match. This is how the tests show
	 * that a type was not posted twice.
	 */
	private long posts(String type, int versionCode) {
		return StubServer.requests().stream().filter(r -> r.path.equals(PATH) && type.equals(r.field("type"))
				&& String.valueOf(versionCode).equals(r.field("versionCode"))).count();
	}

	private void awaitMark(String type) {
		Host.until(() -> spf.getBoolean(info.versionCode + "_" + type, false), 5000, "mark of " + type);
	}

	@Test
	public void postsStepWithDeviceFieldsAndMarksIt() throws Exception {
		biz.addInitLog("3");
		awaitMark("3");
		Request r = StubServer.lastRequest(PATH);
		assertEquals("3", r.field("type"));
		assertEquals("906", r.field("app_id"));
		assertEquals("0000000", r.field("channel_id"));
		assertEquals(String.valueOf(info.versionCode), r.field("versionCode"));
		assertTrue(r.fields.containsKey("imei"));
		// The first /proc/meminfo line is MemTotal in kB, and the ram field is that value in MB.
		// For example, 8000000 kB gives 7812.
		String kb = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
		assertEquals(String.valueOf(Long.parseLong(kb) / 1024), r.field("ram"));
	}

	@Test
	public void eachTypeOncePerVersionCode() throws Exception {
		int v = info.versionCode;
		biz.addInitLog("1");
		awaitMark("1");
		// A second post of type 1 after its mark must not happen. Host.loop(300) gives a stray
		// post time to arrive before the count.
		biz.addInitLog("1");
		biz.addInitLog("2");
		awaitMark("2");
		Host.loop(300);
		assertEquals(1, posts("1", v));
		// A new versionCode makes type 2 postable again. The old version's "_1" mark is expected
		// to be gone.
		info.versionCode = v + 1;
		biz.addInitLog("2");
		awaitMark("2");
		assertEquals(1, posts("2", v + 1));
		assertFalse(spf.contains(v + "_1"));
	}

	@Test
	public void emptyAnswerLeavesStepUnsentAndNoImeiWithoutPermission() throws Exception {
		// With no requested permissions, the imei field is left out, as the last assert shows.
		info.requestedPermissions = new String[0];
		StubServer.stop();
		AtomicInteger hits = new AtomicInteger();
		// This takes StubServer's port and answers 200 with an empty body. hits counts the posts
		// it receives.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 8100), 0);
		empty.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			biz.addInitLog("6");
			Host.until(() -> hits.get() == 1, 5000, "first post");
			Host.loop(300);
			// An empty answer must leave the step unmarked, so the next call posts it again.
			assertFalse(spf.contains(info.versionCode + "_6"));
		} finally {
			empty.stop(0);
		}
		StubServer.start(null);
		biz.addInitLog("6");
		awaitMark("6");
		assertFalse(StubServer.lastRequest(PATH).fields.containsKey("imei"));
	}
}
