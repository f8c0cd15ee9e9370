/*
 * Drives the Update activity into each failure dialog it can show and checks the joined button
 * labels of each one. Where a retry is offered, the test repairs the cause and presses the
 * positive button. Repairs write or delete files under the folder from Host.setUp, whose relative
 * paths such as res/2.zip are the paths gets() later reports as fetched. A test passes when the
 * Game activity starts and, where checked, a retried step appears twice in gets(): once for the
 * failed try and once for the retry.
 */
package com.lt.netgame.activity;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.lt.netgame.activity.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DownInfo;
import com.solrolin.xiyou.install.R;

import host.StubServer;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class UpdateErrorsTest {
	/**
	 * Root for files placed by the tests; relative paths written here reappear in gets() once
	 * fetched.
	 */
	private File folder;

	@Before
	public void setUp() throws Exception {
		folder = Host.setUp();
	}

	/**
	 * A repair step that may throw, so put calls and File::delete can be passed as lambdas or
	 * method references.
	 */
	interface Fix {
		void run() throws Exception;
	}

	/** Waits for the retry dialog with this title, checks its buttons, mends the cause, retries. */
	private static void retry(int title, String buttons, Fix fix) throws Exception {
		// Blocks until the dialog with the given title is up, so the label check sees the dialog
		// that matches this step.
		AlertDialog d = dialog(s(title));
		assertEquals(buttons, buttons(d));
		// The repair must run before the click; clicking first would retry against the same broken
		// state and show the same dialog again.
		fix.run();
		click(d, BUTTON_POSITIVE);
	}

	@Test
	public void noNetworkOffersSettingsAndRetryThenMenuExitEndsApp() throws Exception {
		// With this network state, the first dialog Update shows is the no-network one.
		Host.network(0, null);
		Update update = update(null);
		AlertDialog d = dialog(s(R.string.lt_netgame_string_no_network));
		assertEquals("重试|设置|退出|", buttons(d));
		// The neutral button opens wireless settings but must leave the dialog showing, so the
		// user can come back and press retry.
		click(d, BUTTON_NEUTRAL);
		started(Settings.ACTION_WIRELESS_SETTINGS);
		assertTrue(d.isShowing());
		// Wi-Fi is restored before the positive click; that is what lets the retry succeed and
		// show the network-ok toast.
		Host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		click(d, BUTTON_POSITIVE);
		assertEquals(s(R.string.lt_netgame_string_toast_network_ok), ShadowToast.getTextOfLatestToast());
		started("Game");
		// Menu item 0 ends the app, which Host reports by throwing Host.Exit; the throw is
		// expected, then the exit flag is checked.
		assertThrows(Host.Exit.class, () -> shadowOf(update).clickMenuItem(0));
		assertTrue(Host.exited());
	}

	@Test
	public void unmountedStorageShowsErrorWhoseButtonExits() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		update(null);
		AlertDialog d = dialog(s(R.string.lt_netgame_string_sdcard_unmount));
		// Unmounted storage offers a single button and no retry.
		assertEquals("退出|", buttons(d));
		click(d, BUTTON_POSITIVE);
		assertTrue(Host.exited());
	}

	@Test
	public void failedUpdateCheckIsRetried() throws Exception {
		// With this settings file the update check fails; deleting the file is the repair handed
		// to retry.
		File settings = put(folder, "settings.properties", "xf=x".getBytes());
		update(null);
		retry(R.string.lt_netgame_string_check_update_error, "重试|退出|", settings::delete);
		started("Game");
	}

	@Test
	public void failedDownloadsOfZipIndexAndMissingFileRetryTheirOwnStep() throws Exception {
		// A directory where the zip should be makes the zip download fail.
		new File(folder, "res/2.zip").mkdirs();
		update(null);
		// The repair serves a real zip and turns on resCmpCheck, so the next step fetches the
		// index.
		retry(R.string.lt_netgame_string_check_update_down_error, "重试|退出|", () -> {
			new File(folder, "res/2.zip").delete();
			put(folder, "res/2.zip", zip("r.txt", "r"));
			put(folder, "settings.properties", "resCmpCheck=1".getBytes());
		});
		// The index names m.txt, which the server lacks at that point, so the missing-file
		// download fails next.
		retry(R.string.lt_netgame_string_down_index_error, "重试|退出|",
				() -> put(folder, "res/index.res", index(1, new String[] { "m.txt" })));
		retry(R.string.lt_netgame_string_down_miss_error, "重试|退出|", () -> put(folder, "res/m.txt", "m".getBytes()));
		started("Game");
		// Each step appears exactly twice, showing that a retry repeats only the step that failed.
		assertEquals(List.of("res/2.zip", "res/2.zip", "res/index.res", "res/index.res", "res/m.txt", "res/m.txt"), gets());
		assertEquals("m", read(ApkInfo.getInstance().getExtendResPath() + "m.txt"));
	}

	@Test
	public void failedUnpackOfUpdateRetriesTheUnpack() throws Exception {
		// The server file downloads but cannot be unpacked.
		put(folder, "res/2.zip", "not a zip".getBytes());
		update(null);
		// The repair overwrites the downloaded copy in the extend down path, so the retry unpacks
		// again without fetching; gets() shows one request.
		retry(R.string.lt_netgame_string_update_zip_error, "重试|退出|",
				() -> put(null, ApkInfo.getInstance().getExtendDownPath() + "2.zip", zip("r.txt", "r")));
		started("Game");
		assertEquals(List.of("res/2.zip"), gets());
		assertEquals("r", read(ApkInfo.getInstance().getExtendResPath() + "r.txt"));
	}

	@Test
	public void failedSubPackageDownloadAndUnpackRetryTheirOwnStep() throws Exception {
		// The extra carries id, file name and URL, asking for sub-package 2 directly.
		update(new Intent().putExtra("call_from_game_down_part",
				new String[] { "2", "2.zip", StubServer.FILES_URL + "parts/2.zip" }));
		// With nothing at parts/2.zip the download fails. The repair serves bytes that download
		// but fail to unzip, which leads to the next dialog.
		retry(R.string.lt_netgame_string_down_part_error, "重试|退出|", () -> put(folder, "parts/2.zip", "bad".getBytes()));
		retry(R.string.lt_netgame_string_unzip_part_error, "重试|退出|",
				() -> put(null, ApkInfo.getInstance().getExtendDownPath() + "2.zip", zip("p.txt", "p")));
		started("Game");
		assertEquals(List.of("parts/2.zip", "parts/2.zip"), gets());
		assertEquals("p", read(ApkInfo.getInstance().getExtendResPath() + "p.txt"));
		// After part 2 is unpacked, res_parts grows from "1" to "1,2".
		assertEquals("1,2", ApkInfo.getInstance().getProperty("res_parts"));
	}

	@Test
	public void storageErrorOnApkDownloadRetriesTheDownload() throws Exception {
		// A normal run reaches Game first; the APK storage error is then injected with
		// notifyRetry.
		Update update = update(null);
		started("Game");
		put(folder, "apk/2.apk", "apk".getBytes());
		// Fills the download info the retry will use, pointing at apk/2.apk on the server.
		DownInfo.getInstance().setInfo("2", StubServer.FILES_URL + "apk/2.apk", "3", "2.apk.tmp", null, null, null, null);
		update.notifyRetry(UpdateHandler.MSG_RETRY_UPDATEDOWN_APK_SD_ERROR);
		// Nothing needs repairing here: pressing retry alone must download the APK and lead to the
		// install dialog for version 2.
		retry(R.string.lt_netgame_string_check_update_down_apk_sd_error, "重试|退出|", () -> { });
		dialog(s(R.string.lt_netgame_string_install_new_apk).replace("$", "2"));
		assertEquals(List.of("apk/2.apk"), gets());
	}
}
