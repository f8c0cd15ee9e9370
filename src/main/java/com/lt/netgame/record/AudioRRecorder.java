/*
 * Captures stereo 16-bit PCM at 8000 Hz from the microphone and writes each read buffer into the
 * output file, while tracking a relative volume. start opens the file and the recorder, and stop
 * releases the recorder and closes the file. Calling start again before stop throws.
 */
package com.lt.netgame.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes raw PCM to savePath+recName (getFinalFile). doRecord must be called repeatedly between
 * start and stop to drain the device buffer.
 */
public class AudioRRecorder implements Recorder{
	/**
	 * These capture settings are static, so every instance shares them; they also fix the minimum
	 * buffer size that start chooses.
	 */
	private static int sampleRateInHz=8000;
	private static int channelConfig=AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat=AudioFormat.ENCODING_PCM_16BIT;
	private int audioSource;
	
	/**
	 * volumValue runs from 0 to 10000, and maxVolumValue holds the loudest chunk energy seen.
	 * start resets neither, so the scale carries over between recordings.
	 */
	private int volumValue;
	private float maxVolumValue;
	
	private String savePath;
	private String recName;
	private AudioRecord ar;
	private int bufSize;
	private FileOutputStream pcmFos;
	
	{
		audioSource=MediaRecorder.AudioSource.MIC;
	}
	
	@Override
	public void doRecord() throws IOException {
		byte[] buf=new byte[bufSize];
		// A result of ERROR_INVALID_OPERATION ends the call without writing anything.
		int count=ar.read(buf, 0, bufSize);
		if(ar.ERROR_INVALID_OPERATION==count)
			return;
		if(pcmFos==null)
			return ;
		long v=0;
		// The loop covers the whole buffer, not just count bytes. It sums the squares of the
		// signed byte values and writes the bytes one at a time.
		for (int i = 0; i < buf.length; i++){
			v+=buf[i]*buf[i];
			pcmFos.write(buf[i]);
		}
		// volume is scaled relative to the loudest chunk seen so far
		float currentVo=(float)v/count/10000f;
		if(currentVo>maxVolumValue)
			maxVolumValue=currentVo;
		// Example: a v of 6,400,000 over a count of 640 gives currentVo 1.0; with maxVolumValue at
		// 2.0 the level is 5000, and a new loudest chunk always reads 10000.
		volumValue=(int) (currentVo/maxVolumValue*10000f);
	}

	@Override
	public String errorTip() {
		return null;
	}

	@Override
	public String getFinalFile() {
		return savePath+recName;
	}

	@Override
	public String getRecName() {
		return recName;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public String getText() {
		return "null_str";
	}

	@Override
	public int getVolume() {
		return ar!=null?volumValue:0;
	}

	@Override
	public void init(Context ctx) {
		
	}

	@Override
	public void setRecName(String name) {
		recName=name;
	}

	@Override
	public void setSavePath(String path) {
		savePath=path;
	}

	@Override
	public void start() throws Exception {
		if(ar!=null)
			throw new Exception("MediaRecorder mr is not null");
		try {
			File f=new File(getFinalFile());
			if(f.exists())
				f.delete();
			pcmFos=new FileOutputStream(f);
			// The platform minimum buffer for these settings becomes the size each doRecord reads.
			bufSize= AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			ar=new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSize);
			ar.startRecording();
		} catch (Exception e) {
			// Releasing and nulling both resources lets a later start pass the ar!=null check; the
			// exception is then rethrown.
			if(ar!=null)
				ar.release();
			ar=null;
			if(pcmFos!=null)
				pcmFos.close();
			pcmFos=null;
			throw e;
		}
	}

	@Override
	public void stop() throws Exception {
		if(ar!=null){
			try {
				ar.stop();
				ar.release();
			} catch (Exception e) {
				throw e;
			}finally{
				// Runs even when stop or release throws, so start can run again.
				ar=null;
			}
		}
		if(pcmFos!=null){
			pcmFos.flush();
			pcmFos.close();
			pcmFos=null;
		}
	}

	private String getPCMCache(){
		return savePath+recName+".pcm";
	}
}
