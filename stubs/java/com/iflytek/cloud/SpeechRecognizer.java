/*
 * Stand-in for the iFlytek speech service's SpeechRecognizer: records the microphone (8000 Hz mono
 * 16-bit PCM) to the file named by the "asr_audio_path" parameter until stopListening, reporting
 * the level through onVolumeChanged (0..30). It recognizes nothing: stopListening delivers one
 * result with no words.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private static final int SAMPLE_RATE = 8000;

	private final Map<String, String> params = new HashMap<String, String>();
	private volatile boolean running;
	private volatile boolean listening;
	private Thread thread;
	private RecognizerListener listener;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			initListener.onInit(0);
		}
		return recognizer;
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void startListening(RecognizerListener l) {
		if (listening) {
			return;
		}
		listener = l;
		String path = params.get("asr_audio_path");
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
		} catch (Exception e) {
			postError("can not open " + path + ": " + e.getMessage());
			return;
		}
		AudioRecord record = null;
		try {
			int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1600));
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			record.startRecording();
		} catch (Exception e) {
			if (record != null) {
				record.release();
			}
			close(out);
			postError("can not record: " + e.getMessage());
			return;
		}
		running = true;
		listening = true;
		listener.onBeginOfSpeech();
		final AudioRecord rec = record;
		final OutputStream os = out;
		thread = new Thread("SpeechRecognizer") {
			@Override
			public void run() {
				record(rec, os);
			}
		};
		thread.start();
	}

	/**
	 * Reads the microphone into the file until stopListening, then closes both. Never takes in
	 * more than real time's worth of samples, even from a source that does not block.
	 */
	private void record(AudioRecord rec, OutputStream os) {
		short[] buf = new short[800];
		byte[] bytes = new byte[buf.length * 2];
		long start = System.nanoTime();
		long samples = 0;
		try {
			while (running) {
				long ahead = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - start) / 1000000;
				if (ahead > 0) {
					Thread.sleep(ahead);
					continue;
				}
				int n = rec.read(buf, 0, buf.length);
				if (n <= 0) {
					Thread.sleep(20);
					continue;
				}
				samples += n;
				long sum = 0;
				for (int i = 0; i < n; i++) {
					sum += buf[i] * buf[i];
					bytes[i * 2] = (byte) buf[i];
					bytes[i * 2 + 1] = (byte) (buf[i] >> 8);
				}
				os.write(bytes, 0, n * 2);
				listener.onVolumeChanged(level(Math.sqrt((double) sum / n)));
			}
		} catch (Exception e) {
			postError("recording failed: " + e.getMessage());
		} finally {
			try {
				rec.stop();
			} catch (Exception e) {
			}
			rec.release();
			close(os);
			listening = false;
		}
	}

	/** Maps the RMS of the samples to 0..30, 3 dB a step. */
	private static int level(double rms) {
		if (rms < 1) {
			return 0;
		}
		int v = (int) (20 * Math.log10(rms) / 3);
		return Math.min(30, Math.max(0, v));
	}

	public boolean isListening() {
		return listening;
	}

	public void stopListening() {
		if (thread == null) {
			return;
		}
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		thread = null;
		listener.onResult(new RecognizerResult("{\"ws\":[]}"), true);
		listener.onEndOfSpeech();
	}

	/** Errors reach the listener on the main thread, as the service's callbacks do. */
	private void postError(final String message) {
		final RecognizerListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(new SpeechError(message));
			}
		});
	}

	private static void close(OutputStream os) {
		try {
			os.close();
		} catch (IOException e) {
		}
	}
}
