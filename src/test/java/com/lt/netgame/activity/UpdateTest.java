/*
 * Exercises the normal update paths: logos, engine copy, index checks, resource zips applied in
 * version order, APK and native-library patches, and sub-packages requested by the game. Each test
 * places server files and settings.properties under the folder from Host.setUp, then runs Update
 * until Game starts. Results are read from the extend resource path, from ApkInfo properties and
 * from gets(), the ordered file requests, which shows what was fetched and that nothing extra was.
 */
package com.lt.netgame.activity;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.lt.netgame.activity.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.FileUtil;
import com.solrolin.xiyou.install.R;

import host.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private File folder;
	/**
	 * Extend resource path, read after Host.setUp so it belongs to this test's setup.
	 */
	private String res;

	@Before
	public void setUp() throws Exception {
		folder = Host.setUp();
		res = ApkInfo.getInstance().getExtendResPath();
	}

	/**
	 * The same n and seed always give the same bytes, so runs repeat. Random bytes barely
	 * compress, so zips holding them stay close to n in size.
	 */
	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/**
	 * Reads a file bundled in the app's assets, such as the engine library the update copies out.
	 */
	private static byte[] asset(String name) throws Exception {
		return RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes();
	}

	@Test
	public void startShowsLogosThenUpdateCopiesEngineAndEntersGame() throws Exception {
		put(folder, "settings.properties", "cideng={\"ci\":\"deng\"}\nwx=wxid\nxf=1".getBytes());
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		ImageView image = logo.findViewById(R.id.lt_netgame_image_logo);
		List<Bitmap> logos = new ArrayList<>();
		// Samples the logo image while waiting for Update to start; two distinct bitmaps are
		// expected, in the order checked below.
		Intent intent = started("Update", () -> addNew(logos,
				image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap()));
		assertEquals(2, logos.size());
		assertTrue(logos.get(0).sameAs(ActivityUtil.createBitmap(logo.getResources(), R.drawable.norvofen_demo_logo, Bitmap.Config.RGB_565)));
		assertTrue(logos.get(1).sameAs(ActivityUtil.createBitmap(logo.getResources(), R.drawable.lt_netgame_lt_logo, Bitmap.Config.RGB_565)));

		Update update = update(intent);
		TextView progress = update.findViewById(R.id.lt_netgame_update_progress_text);
		List<String> texts = new ArrayList<>();
		started("Game", () -> addNew(texts, progress.getText().toString()));
		// Version line built from ApkInfo: APK 1.0.0, engine 1, resources 1.
		assertEquals("版本：1.0.0 引擎：1 资源：1",
				((TextView) update.findViewById(R.id.lt_netgame_update_version_text)).getText().toString());
		// Only the last two progress texts are compared, since earlier ones depend on timing.
		assertEquals(List.of(s(R.string.lt_netgame_string_tip_check_update), s(R.string.lt_netgame_string_allok_start_game)),
				texts.subList(texts.size() - 2, texts.size()));
		// The first run copies libGame.so from the assets to the native path as version 1 without
		// fetching anything, so gets() stays empty.
		assertArrayEquals(asset("gamelibs/libGame.so"), Files.readAllBytes(new File(FileUtil.getNativePath("Game")).toPath()));
		assertEquals("1", ApkInfo.getInstance().getNativeVersion());
		assertEquals(List.of(), gets());
		// the reply's cideng, wx and xf are kept
		assertEquals("deng", update.getSharedPreferences("shua_times", Context.MODE_PRIVATE).getString("ci", null));
		assertEquals("wxid", ApkInfo.getInstance().getProperty("wx_key"));
		assertEquals("1", ApkInfo.getInstance().getProperty("use_iflytek"));
	}

	@Test
	public void noUpdateWithCheckFetchesIndexThenMissingFilesOfOwnParts() throws Exception {
		put(folder, "settings.properties", "resCmpCheck=1".getBytes());
		// Part 1 lists x, y and z, and part 2 lists w.txt. Here y.txt already exists locally and
		// w.txt is outside the parts checked. So only the index, a/x.txt and z.txt are fetched.
		put(folder, "res/index.res", index(1, new String[] { "a/x.txt", "y.txt", "z.txt" }, 2, new String[] { "w.txt" }));
		put(folder, "res/a/x.txt", "x".getBytes());
		put(folder, "res/z.txt", "z".getBytes());
		put(new File(res), "y.txt", "y".getBytes());
		update(null);
		started("Game");
		assertEquals(List.of("res/index.res", "res/a/x.txt", "res/z.txt"), gets());
		assertEquals("xz", read(res + "a/x.txt") + read(res + "z.txt"));
	}

	@Test
	public void testUpdateFileInAppFilesReplacesServerReply() throws Exception {
		// This file in the app's files dir takes the place of the server's reply. newUser reads 0
		// before the run, and the file's gameServerUrl "g" becomes the server URL afterwards.
		put(RuntimeEnvironment.getApplication().getFilesDir(), ApkInfo.LT_GAME_TEST_UPDATE, ("{apkVer:0,soVer:0,resVer:9,resJson:{updateFlag:0,"
				+ "resUrl:r,newUser:1,gameServerUrl:g,serverListUrl:s,part2Url:p,resCmpCheck:0,patchUpdate:0,soPatchUpdate:0,apkForceUpdate:0}}").getBytes());
		assertEquals(0, ApkInfo.getInstance().getNewUser());
		update(null);
		started("Game");
		assertEquals("g", ApkInfo.getInstance().getServerUrl());
	}

	@Test
	public void resourceUpdateWarnsOnMobileThenUnpacksEachVersion() throws Exception {
		// On a mobile network Update warns about the zip size before downloading.
		Host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		File zip = put(folder, "res/2.zip", zip("r/big.bin", bytes(5_800_000, 1), "r/a.txt", "2"));
		put(folder, "res/3.zip", zip("r/a.txt", "3"));
		update(null);
		AlertDialog d = dialog(s(R.string.lt_netgame_string_title_warmtip));
		// The size is shown in MB with two decimals: length / 10485.76, rounded, then / 100. For
		// example, 5,800,000 bytes gives 553.13, which rounds to 553 and shows as 5.53.
		assertEquals(s(R.string.lt_netgame_string_zip_wifi_warning).replace("$", String.valueOf(Math.round(zip.length() / 10485.76) / 100.0)),
				shadowOf(d).getMessage().toString());
		assertEquals("继续|设置|", buttons(d));
		click(d, BUTTON_POSITIVE);
		started("Game");
		// Zip 2 is applied before zip 3, so a.txt holds "3" while big.bin from zip 2 stays.
		assertEquals("3", read(res + "r/a.txt"));
		assertTrue(new File(res + "r/big.bin").isFile());
		assertEquals("3", ApkInfo.getInstance().getProperty("res_ver_code"));
		assertEquals(List.of("res/2.zip", "res/3.zip"), gets());
		// A check request is sent before each version and once after the last, giving resVersion
		// 1, 2 and 3.
		assertEquals(List.of("1", "2", "3"), checks("resVersion"));
	}

	/**
	 * Collects the given field from every updateCheck request, in the order the requests were
	 * sent.
	 */
	private static List<String> checks(String field) {
		List<String> list = new ArrayList<>();
		for (StubServer.Request r : StubServer.requests()) {
			if ("updateCheck".equals(r.field("reqType"))) {
				list.add(r.field(field));
			}
		}
		return list;
	}

	@Test
	public void apkUpdateNotForcedTipsAndExits() throws Exception {
		// Without a forced update, an APK on the server produces only a tip whose button exits.
		put(folder, "apk/2.apk", "new".getBytes());
		update(null);
		AlertDialog d = dialog(s(R.string.lt_netgame_string_apk_update_tips).replace("$", "2"));
		assertEquals("确定|", buttons(d));
		click(d, BUTTON_POSITIVE);
		assertTrue(Host.exited());
	}

	/** Points the installed APK at old, as the host's package manager would; returns the new APK. */
	private byte[] apkUpdate(byte[] patchTarget) throws Exception {
		// neu is old padded with 1000 zero bytes by Arrays.copyOf, giving 31000 bytes.
		byte[] old = bytes(30000, 2);
		byte[] neu = Arrays.copyOf(old, 31000);
		// The installed APK's source file holds old, so the downloaded patch is applied against
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				ApkInfo.getPackageName()).applicationInfo.sourceDir = put(folder, "installed.apk", old).getPath();
		put(folder, "settings.properties", "apkForceUpdate=1".getBytes());
		put(folder, "apk/2.apk", neu);
		// Passing a different target makes the patched result differ from neu, which drives the
		// fallback case.
		put(folder, "apk/2.patch", bsdiff(old, patchTarget == null ? neu : patchTarget));
		update(null);
		return neu;
	}

	/**
	 * Expects the install dialog, presses install, then checks for a VIEW intent of
	 * package-archive type whose file holds exactly apk.
	 */
	private static void install(byte[] apk) throws Exception {
		AlertDialog d = dialog(s(R.string.lt_netgame_string_install_new_apk).replace("$", "2"));
		assertEquals("安装|退出|", buttons(d));
		click(d, BUTTON_POSITIVE);
		Intent i = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(i.getData().getPath()).toPath()));
	}

	@Test
	public void forcedApkUpdatePatchesInstalledApkAndHandsItToInstaller() throws Exception {
		install(apkUpdate(null));
		// Only the patch is fetched, not the full APK.
		assertEquals(List.of("apk/2.patch"), gets());
	}

	@Test
	public void apkPatchNotMatchingSha1FallsBackToFullApk() throws Exception {
		// The patch builds "other" instead of neu; the mismatch raises a download error, and after
		// retry the full APK is fetched.
		byte[] neu = apkUpdate("other".getBytes());
		AlertDialog d = dialog(s(R.string.lt_netgame_string_check_update_down_error));
		assertEquals("重试|退出|", buttons(d));
		click(d, BUTTON_POSITIVE);
		install(neu);
		assertEquals(List.of("apk/2.patch", "apk/2.apk"), gets());
	}

	@Test
	public void nativeLibraryIsPatchedThenReplacedFromZip() throws Exception {
		byte[] apkSo = asset("gamelibs/libGame.so");
		// v2 and v3 are the bundled library padded with 2 and 3 zero bytes.
		byte[] v2 = Arrays.copyOf(apkSo, apkSo.length + 2), v3 = Arrays.copyOf(apkSo, apkSo.length + 3);
		// Version 2 is offered both as a patch and as a full file, and only the patch is fetched.
		put(folder, "so/2.so.patch", bsdiff(apkSo, v2));
		put(folder, "so/2.so", v2);
		update(null);
		started("Game");
		File so = new File(FileUtil.getNativePath("Game"));
		assertArrayEquals(v2, Files.readAllBytes(so.toPath()));
		assertEquals("2", ApkInfo.getInstance().getNativeVersion());
		// Version 3 exists only as a zip, so the second run replaces the library from the zip.
		put(folder, "so/3.so.zip", zip("libGame.so", v3));
		update(null);
		started("Game");
		assertArrayEquals(v3, Files.readAllBytes(so.toPath()));
		assertEquals("3", ApkInfo.getInstance().getNativeVersion());
		assertEquals(List.of("so/2.so.patch", "so/3.so.zip"), gets());
	}

	@Test
	public void gameAsksForSubPackageWhichIsFetchedUnpackedAndRecorded() throws Exception {
		put(folder, "parts/2.zip", zip("p2/a.txt", "a"));
		// Prepares the native library so Game can start. callPartDown then asks for part 2, and
		// the Update it starts is run with that intent.
		FileUtil.unzipSO("Game", null);
		Robolectric.buildActivity(Game.class).setup();
		ApkInfo.getInstance().callPartDown(2, "2.zip", StubServer.FILES_URL + "parts/2.zip");
		update(started("Update"));
		started("Game");
		assertEquals("a", read(res + "p2/a.txt"));
		assertEquals("1,2", ApkInfo.getInstance().getProperty("res_parts"));
	}
}
