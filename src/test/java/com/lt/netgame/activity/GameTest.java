/*
 * Robolectric tests of the Game activity. They drive it through the JNI bridge classes,
 * GameHandler messages and the SDK, and check results through Host's recorded "[game] native…"
 * output, the Norvofen log tag and Robolectric shadows. setUp gives ApkInfo a download URL and
 * runs FileUtil.unzipSO before the activity is built, so startup can pass that URL on. Timed
 * behaviour is stepped with idle, which moves the main looper's clock. Host.until and
 * Host.awaitOutput poll for a result up to a time limit.
 */
package com.lt.netgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lt.netgame.jni.JNIKits;
import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.jni.TextureCache;
import com.lt.netgame.jni.Vibration;
import com.lt.netgame.jni.Video;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.FileUtil;
import com.lt.netgame.util.ProgressRounder;
import com.solrolin.xiyou.install.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Rebuilt for each test by setUp; tests step its lifecycle directly.
	 */
	private ActivityController<Game> game;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ApkInfo.getInstance().setDownURL("http://res.example/down/");
		FileUtil.unzipSO("Game", null);
		game = Robolectric.buildActivity(Game.class).setup();
	}

	/**
	 * Runs the main-looper tasks that fall due within ms of looper time; 0 runs only those already
	 * due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * True while the DeviceInfo singleton is among the application's registered receivers.
	 */
	private static boolean receiverRegistered() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver == DeviceInfo.getInstance());
	}

	/**
	 * Checks three things: startup reaches the native side and the SDK, each lifecycle call is
	 * logged under the Norvofen tag, and destroy both unregisters DeviceInfo and drops the
	 * progress dialog opened just before.
	 */
	@Test
	public void startsAndPassesLifecycleToSdk() {
		Host.awaitOutput("[game] nativeSetFileUtilsAddress(http://res.example/down/)", 3000);
		assertTrue(SDKListener.getInstance().isHadInitOK());
		assertTrue(receiverRegistered());
		GameHandler.getInstance().lockGameWithProgress();
		idle(0);
		// One chain covers every lifecycle call the assertion below expects in the log, ending in
		// destroy.
		game.pause().stop().restart().start().resume().newIntent(new Intent()).pause().stop().destroy();
		List<String> sdk = new ArrayList<>();
		ShadowLog.getLogsForTag("Norvofen").forEach(item -> sdk.add(item.msg));
		assertTrue(sdk.toString(), sdk.containsAll(List.of(">> start()", ">> resume()", ">> pause()",
				">> stop()", ">> restart()", ">> newIntent()", ">> destroy()")));
		assertFalse(sdk.contains(" mAdapter == null !"));
		assertFalse(receiverRegistered());
		assertNull(ProgressRounder.getInstance().mProgress); // pausing keeps it, closing drops it
	}

	/**
	 * Back goes first to the game's nativeOpenExit, then to the SDK quit list of four items.
	 * Picking the last item makes the app show its own exit dialog, whose positive button exits
	 * the host and finishes Game.
	 */
	@Test
	public void backKeyAsksGameThenSdkThenShowsExitDialog() {
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.awaitOutput("[game] nativeOpenExit()", 3000);
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000, "SDK quit dialog");
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, quit.getListView().getCount());
		shadowOf(quit).clickOnItem(3); // the SDK answers 133
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != quit, 3000, "exit dialog");
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.get().getString(R.string.lt_netgame_string_exit), shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(Host::exited, 3000, "exit");
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void toastsClipboardVibrationAndTouchFeedback() {
		// showToast joins its two texts, so "a" and "b" show "ab".
		GameHandler.getInstance().showToast("a", "b");
		idle(0);
		assertEquals("ab", ShadowToast.getTextOfLatestToast());
		SDKWrapper.toastMsg("c");
		idle(0);
		assertEquals("c", ShadowToast.getTextOfLatestToast());
		GameHandler.getInstance().showTestToast("d"); // BuildConfig.DEBUG is true
		idle(0);
		assertEquals("d", ShadowToast.getTextOfLatestToast());
		// Setting the clipboard also shows a toast with the copied text.
		JNIKits.setClipboardContentJNI("CODE42");
		idle(0);
		ClipboardManager cm = (ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CODE42", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板：CODE42", ShadowToast.getTextOfLatestToast());

		Vibrator vibrator = game.get().getSystemService(Vibrator.class);
		// The vibrator shadow records the duration and, for the pattern, the repeat index, here 1.
		Vibration.vibrate(300);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		Vibration.vibrateWithPattern(new long[] { 0, 100, 50 }, 1);
		assertEquals(1, shadowOf(vibrator).getRepeat());
		Vibration.cancelVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
		int[] feedback = { 0 }; // the host's haptics (Robolectric records only the one-argument call)
		// glSurfaceView is swapped by reflection for a view that keeps the constant passed to the
		// two-argument performHapticFeedback.
		ReflectionHelpers.setField(game.get(), "glSurfaceView", new View(game.get()) {
			@Override
			public boolean performHapticFeedback(int constant, int flags) {
				feedback[0] = constant;
				return true;
			}
		});
		Vibration.touchFeedback();
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, feedback[0]);
	}

	/**
	 * Plays through the Video bridge, lets the main looper show the video dialog, and returns that
	 * dialog's VideoView.
	 */
	private VideoView playVideo(String file) {
		Video.playVideoInGame(file);
		idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().findViewById(R.id.lt_netgame_video_view);
	}

	/**
	 * An absolute path is played as a file path. The position saved at pause comes back at resume,
	 * and the skip button ends playback, reports the same path to the native side and closes the
	 * dialog.
	 */
	@Test
	public void videoPlaysKeepsPositionAndEndsOnSkip() {
		VideoView view = playVideo("/sdcard/movie.mp4");
		assertEquals("/sdcard/movie.mp4", shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		view.seekTo(1234);
		game.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		view.seekTo(0); // the host loses the position while paused
		game.resume();
		assertEquals(1234, view.getCurrentPosition());
		ShadowDialog.getLatestDialog().findViewById(R.id.lt_netgame_video_skip).performClick();
		Host.awaitOutput("[game] nativeVideoOver(/sdcard/movie.mp4)", 3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The name start.mp4 is played from R.raw.start as an android.resource URI. Firing the
	 * completion listener ends it the same way skip does.
	 */
	@Test
	public void relativeVideoPlaysRawStartUntilItsEnd() {
		VideoView view = playVideo("start.mp4");
		assertEquals("android.resource://" + game.get().getPackageName() + "/" + R.raw.start,
				shadowOf(view).getVideoURIString());
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		Host.awaitOutput("[game] nativeVideoOver(start.mp4)", 3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * At 3 of 8 the overlay shows "3/8" and bar value 37, which is 3/8 of 100 = 37.5 cut to an
	 * int. At 8 of 8 the overlay is still there after 450 ms and gone 100 ms later.
	 */
	@Test
	public void textureReloadOverlay() {
		TextureCache.initReload();
		TextureCache.reloadTexOneByOne(3, 8);
		idle(0);
		TextView text = game.get().findViewById(R.id.lt_netgame_reload_progress_text);
		assertEquals("正在加载游戏资源…3/8", text.getText().toString());
		assertEquals(37, ((ProgressBar) game.get().findViewById(R.id.lt_netgame_reload_progress_bar1)).getProgress());
		TextureCache.reloadTexOneByOne(8, 8);
		idle(450);
		assertNotNull(game.get().findViewById(R.id.lt_netgame_layout_reload));
		idle(100);
		assertNull(game.get().findViewById(R.id.lt_netgame_layout_reload));
	}

	/**
	 * Covers both lock lengths: each dialog still shows 100 ms before its limit and is gone 100 ms
	 * after it. Pausing hides the short one and resuming shows it again. Unlocking right after a
	 * lock hides the dialog once the looper runs.
	 */
	@Test
	public void progressLockTimesOutHidesOnPauseAndUnlocks() {
		GameHandler.getInstance().lockGameWithShortProgress();
		idle(0);
		Dialog dialog = ProgressRounder.getInstance().mProgress;
		game.pause();
		assertFalse(dialog.isShowing());
		game.resume();
		assertTrue(dialog.isShowing());
		idle(ProgressRounder.SHOW_SHORT_TIME_LIMIT - 100);
		assertTrue(dialog.isShowing());
		idle(200);
		assertFalse(dialog.isShowing());

		GameHandler.getInstance().lockGameWithProgress();
		idle(ProgressRounder.SHOW_TIME_LIMIT - 100);
		dialog = ProgressRounder.getInstance().mProgress;
		assertTrue(dialog.isShowing());
		idle(200);
		assertFalse(dialog.isShowing());
		GameHandler.getInstance().lockGameWithProgress();
		GameHandler.getInstance().unlockGameProgress();
		idle(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Opens the avatar dialog with a GameHandler message, clicks the given item and returns the
	 * intent Game started. Item 0 is the camera and item 1 the album, as the tests below check.
	 */
	private Intent pick(int item) {
		GameHandler.getInstance().sendEmptyMessage(GameHandler.MSG_OPEN_HEAD_DIALOG);
		idle(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(game.get()).getNextStartedActivity();
	}

	/**
	 * A 2000 x 1500 album picture is handed to the native side as image.jpg in the folder from
	 * ApkInfo's getExtendDownPath.
	 */
	@Test
	public void avatarFromAlbumIsDownsizedAndPassedOn() throws Exception {
		File pic = new File(game.get().getFilesDir(), "big.png");
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", pic);
		Intent request = pick(1);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Host.awaitOutput("[game] nativeFileCallBack(" + ApkInfo.getInstance().getExtendDownPath() + "image.jpg)", 3000);
	}

	/**
	 * The camera result carries no data, so the photo is read from image.jpg on external storage.
	 * A 400 x 300 photo gives no callback, while the 2000 x 1500 one does.
	 */
	@Test
	public void cameraPhotoIsPassedOnOnlyWhenDownsized() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Intent request = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);
		Host.awaitOutput("[game] nativeFileCallBack(" + photo.getPath() + ")", 3000);
		// Splitting on the name gives one piece more than there are matches: "x
		// nativeFileCallBack(p) y" splits into 2 pieces, so it holds 1 call.
		assertEquals(1, Host.output().split("nativeFileCallBack").length - 1);
	}

	/**
	 * Opening a second notice dismisses the first, so only one notice dialog shows. Its window is
	 * 80% of the display in each direction, cut to an int; for example, a width of 1000 gives 800.
	 */
	@Test
	public void noticeIsOneDialogAt80Percent() {
		NoticeView.createNotice(game.get(), "News", "http://res.example/notice.html");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		NoticeView.createNotice(game.get(), "News 2", "http://res.example/notice2.html");
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertEquals("News 2", shadowOf(second).getTitle());
		android.view.Display display = game.get().getWindowManager().getDefaultDisplay();
		assertEquals((int) (display.getWidth() * 0.8), second.getWindow().getAttributes().width);
		assertEquals((int) (display.getHeight() * 0.8), second.getWindow().getAttributes().height);
	}

	/** Message data: the count of MSG_DOWNPART reaches Update as a string; empty arrays are left out. */
	@Test
	public void messageData() {
		// The int 3 and the two strings reach Update as one string array, in their given order.
		GameHandler.getInstance().postMsg(GameHandler.MSG_DOWNPART, 3, "/game/", "a.zip,b.zip");
		int toasts = ShadowToast.shownToastCount();
		GameHandler.getInstance().postMsg(GameHandler.MSG_TOAST, new int[0]);
		idle(0);
		Intent update = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Update.class.getName(), update.getComponent().getClassName());
		assertArrayEquals(new String[] { "3", "/game/", "a.zip,b.zip" },
				update.getStringArrayExtra("call_from_game_down_part"));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
