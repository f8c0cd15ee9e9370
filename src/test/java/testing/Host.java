package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import host.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tests: the stand-in servers, a mounted SD card, the game's printed
 * lines, a main looper that keeps going while other threads work, and System.exit turned into
 * an exception so that the app's exits can be seen.
 */
public class Host {

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static class Exit extends SecurityException {
		public Exit() {
			super("System.exit");
		}
	}

	private static final StringBuffer output = new StringBuffer();
	private static volatile boolean exited;
	private static boolean installed;
	private static long lastStep;

	/** Call first in each test's @Before. */
	public static File setUp() throws Exception {
		if (!installed) {
			installed = true;
			final PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					out.write(b);
					output.append((char) b);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					output.append(new String(b, off, len));
				}
			}, true));
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
						if (frame.getClassName().startsWith("com.")) {
							exited = true;
							throw new Exit();
						}
					}
				}
			});
		}
		resetStatics();
		output.setLength(0);
		exited = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		File folder = Files.createTempDirectory("update").toFile();
		StubServer.start(folder);
		StubServer.clearRequests();
		StubServer.setPaid(false);
		return folder;
	}

	/** Singletons of the app live as long as the sandbox; each test starts without them. */
	private static void resetStatics() throws Exception {
		String[][] fields = {
				{ "com.lt.netgame.util.ApkInfo", "api" }, { "com.lt.netgame.util.DownInfo", "instance" },
				{ "com.lt.netgame.util.DeviceInfo", "instance" }, { "com.lt.netgame.activity.Game", "instance" },
				{ "com.lt.netgame.activity.Update", "instance" }, { "com.lt.netgame.activity.GameHandler", "instance" },
				{ "com.lt.netgame.activity.UpdateHandler", "instance" }, { "com.lt.netgame.sdk.SDKListener", "instance" },
				{ "com.lt.netgame.record.RecordKits", "instance" }, { "com.lt.netgame.jni.Video", "gameVP" },
				{ "com.lt.netgame.util.ProgressRounder", "instance" }, { "com.lt.netgame.avatar.PicFileManager", "pfmgr" },
				{ "com.norvofen.union.Norvofen", "mInstance" }, { "com.norvofen.union.NorvofenUnity", "mAdapter" },
				{ "com.norvofen.union.biz.InitLogBiz", "instance" }, { "com.norvofen.union.util.PropertyUtil", "config" },
				{ "com.norvofen.union.platform.NorvofenBase", "Instance" } };
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		setStatic("com.lt.netgame.jni.TextureCache", "reloadLayoutId", -1);
		setStatic("com.lt.netgame.jni.SDKWrapper", "m_lastLoginTime", 0L);
		setStatic("com.lt.netgame.jni.SDKWrapper", "m_IsSDKLogining", false);
		setStatic("com.norvofen.union.SplashActivity", "isShowExitPage", false);
	}

	/** Connects the phone to a network of that type, e.g. TYPE_MOBILE, "MOBILE"; null type name: none. */
	public static void network(int type, String typeName) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		for (NetworkInfo known : cm.getAllNetworkInfo()) {
			if (known.getTypeName() == null) {
				ReflectionHelpers.setField(known, "mTypeName", ConnectivityManager.getNetworkTypeName(known.getType()));
			}
		}
	}

	public static void setStatic(String className, String name, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper for ms of real time, its clock moving with it. */
	public static void loop(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void until(BooleanSupplier condition, long timeoutMs, String what) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "\noutput:\n" + output);
			}
			step();
		}
	}

	private static void step() {
		long now = System.currentTimeMillis();
		long elapsed = Math.max(1, Math.min(now - lastStep, 100));
		lastStep = now;
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
		} catch (RuntimeException e) {
			if (!exited) {
				throw e;
			}
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** What was printed (by the game stand-in, the servers, Unity) since setUp. */
	public static String output() {
		return output.toString();
	}

	/** Waits for a printed line containing text, e.g. "[game] nativeEnterGame(". */
	public static void awaitOutput(final String text, long timeoutMs) {
		until(() -> output.indexOf(text) >= 0, timeoutMs, "output " + text);
	}

	public static boolean exited() {
		return exited;
	}
}
