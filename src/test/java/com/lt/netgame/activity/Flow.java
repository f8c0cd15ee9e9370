package com.lt.netgame.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.StubServer;
import testing.Host;

/** Drives Update against the stand-in update server for this package's tests (and the restart test). */
public class Flow {
	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Update update(Intent intent) {
		return Robolectric.buildActivity(Update.class, intent).setup().get();
	}

	/** Runs the app until it starts an intent whose component or action contains what. */
	static Intent started(String what, Runnable each) {
		Intent[] got = new Intent[1];
		Host.until(() -> {
			if (each != null) {
				each.run();
			}
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && (i.getComponent() + i.getAction()).contains(what)) {
				got[0] = i;
			}
			return got[0] != null;
		}, 30000, "start of " + what);
		return got[0];
	}

	public static Intent started(String what) {
		return started(what, null);
	}

	/** Waits for the alert showing this title (or message) text. */
	static AlertDialog dialog(String text) {
		Host.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf(d).getMessage())));
		}, 30000, "dialog " + text);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The shown buttons' texts, positive, neutral, negative. */
	static String buttons(AlertDialog d) {
		String s = "";
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			Button b = d.getButton(which);
			s += b.getVisibility() == View.VISIBLE ? b.getText() + "|" : "";
		}
		return s;
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		Host.loop(50);
	}

	static <T> void addNew(List<T> list, T value) {
		if (value != null && (list.isEmpty() || !Objects.equals(list.get(list.size() - 1), value))) {
			list.add(value);
		}
	}

	/** Writes data at dir/rel, or at the path rel when dir is null. */
	static File put(File dir, String rel, byte[] data) throws Exception {
		File f = new File(dir, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	/** Paths under the update folder that the app fetched, in order. */
	static List<String> gets() {
		List<String> list = new ArrayList<>();
		for (StubServer.Request r : StubServer.requests()) {
			if (r.method.equals("GET")) {
				list.add(r.path.replace("/xiyou/files/", ""));
			}
		}
		return list;
	}

	/** A zip of name, content (String or byte[]) pairs. */
	static byte[] zip(Object... pairs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (int i = 0; i < pairs.length; i += 2) {
				z.putNextEntry(new ZipEntry((String) pairs[i]));
				z.write(pairs[i + 1] instanceof String ? ((String) pairs[i + 1]).getBytes() : (byte[]) pairs[i + 1]);
			}
		}
		return out.toByteArray();
	}

	/** An index.res: for each part its id and file names, as doCheckCompList reads it. */
	static byte[] index(Object... idsAndNames) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(idsAndNames.length / 2);
		for (int i = 0; i < idsAndNames.length; i += 2) {
			String[] names = (String[]) idsAndNames[i + 1];
			ByteArrayOutputStream nb = new ByteArrayOutputStream();
			for (String n : names) {
				new DataOutputStream(nb).writeUTF(n);
			}
			d.writeShort((Integer) idsAndNames[i]);
			d.writeShort(names.length);
			d.writeLong(nb.size());
			d.write(nb.toByteArray());
		}
		return b.toByteArray();
	}

	/** A bsdiff patch taking old to neu. */
	static byte[] bsdiff(byte[] old, byte[] neu) throws Exception {
		File dir = Files.createTempDirectory("bsdiff").toFile();
		File a = put(dir, "a", old), b = put(dir, "b", neu), p = new File(dir, "p");
		if (new ProcessBuilder("bsdiff", a.getPath(), b.getPath(), p.getPath()).inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("bsdiff failed");
		}
		return Files.readAllBytes(p.toPath());
	}
}
