/*
 * Tests RecordKits recording, upload and playback inside a Robolectric Game activity by watching
 * the soundRecCallBackNew lines the game prints to Host's captured output. Each test calls
 * startGame with an upload URL, usually StubServer's, then drives startRec/stopRec or playRec and
 * waits for the expected callbacks in order. The third callback argument is the length the game
 * hears: 1 after about 1 to 1.5 s of recording, 2 at a 2 s cap, and -1 on any failure. The BusyMic
 * and BusyAudio shadows make the next microphone start throw, so the tests can check that
 * recording recovers afterwards.
 */
package com.lt.netgame.record;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lt.netgame.activity.Game;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.FileUtil;
import com.solrolin.xiyou.install.R;

import com.sun.net.httpserver.HttpServer;

import host.StubServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordKitsTest {
	/**
	 * Kept so a test can drive lifecycle steps such as pause while a file is playing.
	 */
	private ActivityController<Game> game;
	private RecordKits kits;
	/**
	 * File paths in these tests are built as dir + name with no separator in between.
	 */
	private String dir;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		FileUtil.unzipSO("Game", null);
	}

	private void startGame(String uploadUrl) {
		// The activity is fully set up before the record URLs are stored and the RecordKits
		// singleton is fetched.
		game = Robolectric.buildActivity(Game.class).setup();
		ApkInfo.getInstance().setRecordUrl(uploadUrl, StubServer.recordDownUrl());
		kits = RecordKits.getInstance();
		dir = ApkInfo.getInstance().getExtendRecordPath();
	}

	/** startRec, then the microphone's file as Robolectric's MediaRecorder does not write it. */
	private Dialog record(String name) throws Exception {
		kits.startRec(name);
		// The file is written only after the dialog shows, so it lands after startRec has begun;
		// the wait gives up after 2 s.
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000, "dialog");
		Files.write(new File(dir + name).toPath(), "#!AMR\nvoice".getBytes());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.lt_netgame_record_text)).getText().toString();
	}

	/**
	 * Each line is searched from the index where the previous one was found, so they must appear
	 * in the given order. Because the search restarts at the previous match's start and not after
	 * it, two identical lines in a row match the same occurrence. A partial argument list such as
	 * "d.amr, 1," matches any tail.
	 */
	private static void awaitInOrder(String... lines) {
		int at = 0;
		for (String line : lines) {
			final int from = at;
			Host.until(() -> Host.output().indexOf("[game] soundRecCallBackNew(" + line, from) >= 0, 5000, line);
			at = Host.output().indexOf("[game] soundRecCallBackNew(" + line, from);
		}
	}

	@Test
	public void recordsUploadsAndClosesDialog() throws Exception {
		startGame(StubServer.recordUploadUrl());
		Dialog d = record("a.amr");
		assertEquals(View.VISIBLE, d.findViewById(R.id.lt_netgame_record_progress_bar).getVisibility());
		Host.loop(1500);
		kits.stopRec();
		// The closing parenthesis pins the whole argument list, so a longer list would not match.
		awaitInOrder("a.amr, 6, 1, null_str)");
		assertEquals("a.amr", StubServer.lastRequest("/record/upload").field("file"));
		Host.until(() -> text(d).equals("上传成功"), 1000, "upload ok");
		Host.until(() -> !d.isShowing(), 1000, "dialog closed");
	}

	@Test
	public void failedUploadReportsMinusOne() throws Exception {
		// The .example domain is reserved and never resolves, so the upload fails and the length
		// is reported as -1.
		startGame("http://netcheck.example/record/none");
		Dialog d = record("f.amr");
		Host.loop(1000);
		kits.stopRec();
		awaitInOrder("f.amr, 6, -1, null_str)");
		Host.until(() -> text(d).equals("上传失败，请重试"), 1000, "upload failed");
	}

	@Test
	public void tooShortIsDeletedNotUploaded() throws Exception {
		startGame(StubServer.recordUploadUrl());
		Dialog d = record("s.amr");
		// Stopping as soon as the dialog shows gives a recording too short to keep: it reports -1,
		// shows the too-short image, deletes the file and sends nothing.
		kits.stopRec();
		awaitInOrder("s.amr, 6, -1, null_str)");
		Host.until(() -> d.findViewById(R.id.lt_netgame_record_too_short).getVisibility() == View.VISIBLE, 1000, "image");
		assertEquals(View.INVISIBLE, d.findViewById(R.id.lt_netgame_record_progress_bar).getVisibility());
		assertEquals("录音时间太短", text(d));
		assertFalse(new File(dir + "s.amr").exists());
		assertNull(StubServer.lastRequest("/record/upload"));
	}

	/** MAX_TIME is set to 2 s (the same needStop branch as 15 s); the game hears the capped length. */
	@Test
	public void stopsByItselfAtMaxTime() throws Exception {
		startGame(StubServer.recordUploadUrl());
		// The static value is changed for the whole JVM, so the finally block puts 15000 back for
		// the tests that follow.
		Host.setStatic("com.lt.netgame.record.RecordKits", "MAX_TIME", 2000);
		try {
			record("m.amr");
			// No stopRec is called; the 2 s cap stops the recording, and the game hears 2.
			awaitInOrder("m.amr, 6, 2, null_str)");
		} finally {
			Host.setStatic("com.lt.netgame.record.RecordKits", "MAX_TIME", 15000);
		}
	}

	@Test
	public void secondStartRecWhileRecordingIsIgnored() throws Exception {
		startGame(StubServer.recordUploadUrl());
		record("a.amr");
		// Ignored while a.amr is still recording, so b.amr never appears in any callback.
		kits.startRec("b.amr");
		Host.loop(1000);
		kits.stopRec();
		awaitInOrder("a.amr, 6, 1, null_str)");
		assertFalse(Host.output().contains("b.amr"));
	}

	@Test
	public void levelBarTakesVolumeAtMostEvery150ms() throws Exception {
		startGame(StubServer.recordUploadUrl());
		final List<Long> times = new CopyOnWriteArrayList<>();
		// Placed into the kits' rec field by reflection, so the level bar reads this constant 2550
		// and ends at 25. Each call is timed so the test can check that samples are more than 150
		// ms apart, with at least 3 samples in about 1.2 s.
		MediaRRecorder r = new MediaRRecorder() {
			@Override
			public int getVolume() {
				times.add(System.currentTimeMillis());
				return 2550;
			}
		};
		r.setSavePath(dir);
		ReflectionHelpers.setField(kits, "rec", r);
		Dialog d = record("l.amr");
		Host.loop(1200);
		kits.stopRec();
		awaitInOrder("l.amr, 6, 1, null_str)");
		assertEquals(25, ((ProgressBar) d.findViewById(R.id.lt_netgame_record_progress_bar)).getProgress());
		assertTrue(times.size() >= 3);
		for (int i = 1; i < times.size(); i++) {
			assertTrue(times.get(i) - times.get(i - 1) > 150);
		}
	}


	/** A recording started while the last one still uploads runs, and that upload keeps its name and length. */
	@Test
	public void nextRecordingDuringUploadKeepsItsNameAndLength() throws Exception {
		// reached opens when the upload request arrives. The handler then blocks on answer, so the
		// first upload stays pending while b.amr records.
		final CountDownLatch reached = new CountDownLatch(1), answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		slow.createContext("/", ex -> {
			reached.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			// A length of -1 sends the status with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		slow.start();
		try {
			startGame("http://localhost:" + slow.getAddress().getPort() + "/up");
			record("a.amr");
			Host.loop(1000);
			kits.stopRec();
			Host.until(() -> reached.getCount() == 0, 3000, "upload");
			record("b.amr");
			Host.loop(600);
			answer.countDown();
			// Released after b.amr has recorded for 600 ms, the held upload still reports a.amr
			// with length 1. Later, b.amr reports its own name.
			awaitInOrder("a.amr, 6, 1, null_str)");
			Host.loop(500);
			kits.stopRec();
			awaitInOrder("a.amr, 6, 1, null_str)", "b.amr, 6, 1, null_str)");
		} finally {
			slow.stop(0);
		}
	}

	/**
	 * Registers a fake duration so ShadowMediaPlayer completes playback of that path after ms.
	 */
	private static void media(String path, int ms) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	@Test
	public void playsKeptFileAtOnce() throws Exception {
		startGame(StubServer.recordUploadUrl());
		Files.write(new File(dir + "k.amr").toPath(), "#!AMR\nvoice".getBytes());
		media(dir + "k.amr", 300);
		kits.playRec("k.amr");
		awaitInOrder("k.amr, 4, 0, null_str)", "k.amr, 5, 0, null_str)");
		// A file already in dir plays at once, so no download callback (code 1) appears.
		assertFalse(Host.output().contains("k.amr, 1,"));
	}

	@Test
	public void downloadsUnknownThenPlays_failedDownloadIsRemoved() throws Exception {
		startGame(StubServer.recordUploadUrl());
		// Reads StubServer's private singleton to find the folder it serves downloads from.
		File served = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "instance"), "recordFolder");
		Files.write(new File(served, "d.amr").toPath(), "#!AMR\nvoice".getBytes());
		media(dir + "d.amr", 300);
		kits.playRec("d.amr");
		awaitInOrder("d.amr, 1,", "d.amr, 2,", "d.amr, 4,", "d.amr, 5,");
		assertArrayEquals("#!AMR\nvoice".getBytes(), Files.readAllBytes(new File(dir + "d.amr").toPath()));
		kits.playRec("gone.amr");
		// A name the server does not have goes from 1 to 3, and no file is left behind.
		awaitInOrder("gone.amr, 1,", "gone.amr, 3, 0, null_str)");
		assertFalse(new File(dir + "gone.amr").exists());
	}

	@Test
	public void stopPlayReports5_pauseReports7() throws Exception {
		startGame(StubServer.recordUploadUrl());
		Files.write(new File(dir + "p.amr").toPath(), "#!AMR\nvoice".getBytes());
		// A 60 s duration keeps playback running while it is stopped, and later paused.
		media(dir + "p.amr", 60000);
		kits.playRec("p.amr");
		awaitInOrder("p.amr, 4,");
		kits.stopPlay("p.amr");
		awaitInOrder("p.amr, 4,", "p.amr, 5, 0, null_str)");
		kits.playRec("p.amr");
		Host.loop(100);
		game.pause();
		awaitInOrder("p.amr, 4,", "p.amr, 5,", "p.amr, 4,", "p.amr, 7, 0, null_str)");
	}

	/** Robolectric lists no AMR-NB encoder: the test adds one, run by Robolectric's pass-through codec. */
	@Test
	public void iflytekRecordingIsConvertedToAmrAndUploaded() throws Exception {
		// With this flag set to 1, recording goes through raw PCM that is converted to AMR, so an
		// AMR-NB encoder must be registered first.
		ApkInfo.getInstance().setUseIflytek((byte) 1);
		MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(amr).setIsEncoder(true).build()).build());
		startGame(StubServer.recordUploadUrl());
		kits.startRec("x.amr");
		Host.loop(1500);
		kits.stopRec();
		awaitInOrder("x.amr, 6, 1, null_str)");
		byte[] amrFile = Files.readAllBytes(new File(dir + "x.amr").toPath());
		// Checks the AMR header and that more than 6000 bytes of encoded data were written. The
		// temporary .pcm file is removed, and the uploaded body, which carries form overhead, is
		// larger than the file.
		assertTrue(new String(amrFile, 0, 6).equals("#!AMR\n") && amrFile.length > 6000);
		assertFalse(new File(dir + "x.amr.pcm").exists());
		assertTrue(StubServer.lastRequest("/record/upload").body.length > amrFile.length);
	}

	/** A microphone that is busy for the next start (MediaRecorder.start throws). */
	@Implements(MediaRecorder.class)
	public static class BusyMic extends ShadowMediaRecorder {
		static boolean busy;

		@Override
		@Implementation
		protected void start() {
			if (busy) {
				// Cleared before throwing, so only one start fails and the next one goes through.
				busy = false;
				throw new IllegalStateException("start failed.");
			}
			super.start();
		}
	}

	/** AudioRecord whose next startRecording throws; reads give silence. */
	@Implements(AudioRecord.class)
	public static class BusyAudio {
		static boolean busy;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// A fixed minimum buffer of 640 bytes sets the size of each read.
			return 640;
		}

		@Implementation
		protected int native_read_in_byte_array(byte[] b, int off, int n, boolean blocking) {
			// Claims every requested byte was read, so buffers stay zero-filled, which is silence.
			return n;
		}

		@Implementation
		protected void startRecording() {
			if (busy) {
				busy = false;
				throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
			}
		}
	}

	@Test
	@Config(shadows = { BusyMic.class, BusyAudio.class })
	public void busyMicReportsMinusOne_nextRecordingWorks() throws Exception {
		startGame(StubServer.recordUploadUrl());
		BusyMic.busy = true;
		kits.startRec("e.amr");
		// The failed start is reported as -1, and the next record call still gets its dialog and
		// uploads normally.
		awaitInOrder("e.amr, 6, -1, null_str)");
		record("a.amr");
		Host.loop(1000);
		kits.stopRec();
		awaitInOrder("e.amr, 6, -1, null_str)", "a.amr, 6, 1, null_str)");
	}

	@Test
	@Config(shadows = { BusyMic.class, BusyAudio.class })
	public void audioRecorderStartsAfterAFailedStart_writesItsFinalFile() throws Exception {
		AudioRRecorder r = new AudioRRecorder();
		r.setSavePath(RuntimeEnvironment.getApplication().getFilesDir() + "/");
		r.setRecName("w.raw");
		BusyAudio.busy = true;
		try {
			r.start();
			fail();
		} catch (IllegalStateException e) {
		}
		r.start();
		r.doRecord();
		r.stop();
		// A single doRecord call writes one 640-byte buffer. The length shows that only the
		// second, successful start fed the final file.
		assertEquals(640, new File(r.getFinalFile()).length());
	}
}
