/*
 * The start: runs one of the app's activities in Robolectric, the Android host here, and does the
 * host's part and no more. It starts the stand-in servers, builds the activity with a mounted SD
 * card and a connected network, keeps the main looper going for the given seconds, builds each
 * activity of the app that gets started, and prints what the screen shows whenever it changes.
 * Not a test. Usage (see README): Launcher <activity class, or its simple name> <seconds>
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		System.setProperty("start.activity", args[0]);
		System.setProperty("start.seconds", args.length > 1 ? args[1] : "20");
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		System.exit(junit.run(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	private final List<Activity> activities = new ArrayList<Activity>();

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		for (NetworkInfo known : cm.getAllNetworkInfo()) {
			if (known.getTypeName() == null) {
				ReflectionHelpers.setField(known, "mTypeName", ConnectivityManager.getNetworkTypeName(known.getType()));
			}
		}
		String folder = System.getProperty("start.update", "");
		File updateFolder = folder.isEmpty() ? Files.createTempDirectory("update").toFile() : new File(folder);
		StubServer.start(updateFolder);
		String name = System.getProperty("start.activity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(RuntimeEnvironment.getApplication(), name.contains(".") ? name : find(name));
		open(intent);
		long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.seconds")) * 1000;
		long last = System.currentTimeMillis();
		String shown = "";
		int toasts = 0;
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				open(next);
			}
			if (ShadowToast.shownToastCount() != toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[screen] toast: " + ShadowToast.getTextOfLatestToast());
			}
			String screen = describe();
			if (!screen.equals(shown)) {
				shown = screen;
				System.out.println("[screen] " + screen);
			}
			Thread.sleep(20);
		}
	}

	private String find(String simpleName) {
		for (android.content.pm.ActivityInfo info : packageActivities()) {
			if (info.name.endsWith("." + simpleName)) {
				return info.name;
			}
		}
		throw new IllegalArgumentException("no activity " + simpleName);
	}

	private android.content.pm.ActivityInfo[] packageActivities() {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
					RuntimeEnvironment.getApplication().getPackageName(),
					android.content.pm.PackageManager.GET_ACTIVITIES).activities;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds the started activity when it is one of the app's; prints any other intent. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		String cls = null;
		if (intent.getComponent() != null) {
			cls = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				cls = info.activityInfo.name;
			}
		}
		if (cls == null) {
			System.out.println("[screen] intent for another app: " + intent);
			return;
		}
		System.out.println("[screen] start " + cls);
		activities.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup().get());
	}

	private String describe() {
		Activity top = null;
		for (Activity activity : activities) {
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				top = activity;
			}
		}
		if (top == null) {
			return "no activity";
		}
		StringBuilder sb = new StringBuilder(top.getClass().getSimpleName()).append(":");
		views(top.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append(" | dialog:");
			if (dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				sb.append(title == null ? "" : " title \"" + title + "\"").append(message == null ? "" : " \"" + message + "\"");
				CharSequence[] items = ((AlertDialog) dialog).getListView() == null ? null : shadowOf((AlertDialog) dialog).getItems();
				for (int i = 0; items != null && i < items.length; i++) {
					sb.append(" item \"").append(items[i]).append('"');
				}
			}
			views(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private void views(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getBackground() instanceof ColorDrawable && view instanceof ViewGroup) {
			sb.append(String.format(" [background #%08x]", ((ColorDrawable) view.getBackground()).getColor()));
		}
		if (view instanceof Button) {
			sb.append(" [button \"").append(((Button) view).getText()).append(view.isEnabled() ? "\"]" : "\" disabled]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			sb.append(" [image ").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append('x')
					.append(((ImageView) view).getDrawable().getIntrinsicHeight()).append(']');
		} else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			sb.append(" [progress ").append(((ProgressBar) view).getProgress()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
