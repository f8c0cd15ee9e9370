/*
 * Records the microphone straight to an AMR-NB file at savePath+recName with Android's
 * MediaRecorder at 8000 Hz, and reports volume as peak amplitude. Calling start again before stop
 * throws, and stop releases the recorder. There is no recognized text, doRecord does nothing, and
 * errorTip is null.
 */
package com.lt.netgame.record;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

public class MediaRRecorder implements Recorder{
	private static final int RATE_IN_HZ=8000;
	
	private MediaRecorder mr;
	private String savePath;
	private String recName;
	
	@Override
	public void doRecord() throws IOException{
	}

	@Override
	public String getFinalFile() {
		return savePath+recName;
	}

	@Override
	public void setRecName(String name) {
		recName=name;
	}

	@Override
	public int getVolume() {
		// getMaxAmplitude gives the peak since the previous call, and 0 is returned when not
		// recording.
		return mr!=null?mr.getMaxAmplitude():0;
	}

	@Override
	public void setSavePath(String path) {
		savePath=path;
	}

	@Override
	public void start() throws Exception {
		if(mr!=null)
			throw new Exception("MediaRecorder mr is not null");
		try {
			mr=new MediaRecorder();
			// The setters follow MediaRecorder's required order: source, then output format, then
			// encoder, rate and file, before prepare and start.
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setAudioSamplingRate(RATE_IN_HZ);
			mr.setOutputFile(savePath+recName);
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			// Releasing and nulling mr lets start be retried.
			if(mr!=null)
				mr.release();
			mr=null;
			throw e;
		}
	}

	@Override
	public void stop() throws Exception {
		if(mr!=null){
			try {
				mr.stop();
				mr.release();
			} catch (Exception e) {
				throw e;
			}finally{
				// mr is cleared even when stop throws.
				mr=null;
			}
		}
	}

	@Override
	public String getText() {
		return "null_str";
	}

	@Override
	public void init(Context ctx) {
		
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public String getRecName() {
		return recName;
	}

	@Override
	public String errorTip() {
		return null;
	}
}
