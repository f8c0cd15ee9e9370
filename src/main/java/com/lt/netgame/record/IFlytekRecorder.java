/*
 * Records speech through the iFlytek SpeechRecognizer, collecting recognized text, and on stop
 * converts the PCM the recognizer saved into an AMR file. init must run first: it sets up the SDK
 * and keeps the context. start creates the recognizer once, sets dictation parameters including
 * the PCM cache path, and resets the text and error. The listener's callbacks fill volume,
 * errorTip and finalResult. stop waits until listening ends, then convertTOAMR writes
 * savePath+recName and deletes the cache.
 */
package com.lt.netgame.record;

import android.content.Context;
import android.media.AmrInputStream;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.util.LTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IFlytekRecorder implements Recorder{
	private static final String TAG="Iflytek Recorder";
	private String savePath;
	private String recName;
	private SpeechRecognizer sr;
	private Context ctx;
	private int volume;
	private String errorTip;
	private StringBuffer finalResult;
	
	/**
	 * Its callbacks write the fields that getVolume, errorTip and getText read.
	 */
	private RecognizerListener mrecListener=new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// Once set, the error makes getText return null_str until the next start clears it.
			errorTip=error.getMessage();
			GameHandler.getInstance().showTestToast(errorTip);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		// Each result is JSON whose ws array holds words, and only the first cw candidate's w is
		// kept; for example, ws=[{cw:[{w:"a"}]},{cw:[{w:"b"}]}] appends ab.
		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			LTLog.d(TAG, result.getResultString());
			StringBuffer sb=new StringBuffer();
			try {
				JSONTokener jsonTokener = new JSONTokener(result.getResultString());
				  JSONObject jsonObject = new JSONObject(jsonTokener);
				  JSONArray jsonItems = jsonObject.getJSONArray("ws");
				  for (int i = 0; i < jsonItems.length(); i++){
				    JSONObject rec = jsonItems.getJSONObject(i);
				    JSONArray items = rec.getJSONArray("cw");
				    JSONObject obj = items.getJSONObject(0);
				    String word = obj.getString("w");
				    sb.append(word);
				  }
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}finally{
				// The append in finally runs even after a parse failure, keeping the words read so
				// far, because the return in catch does not skip it.
				finalResult.append(sb);
			}
		}

		@Override
		public void onVolumeChanged(int v) {
			// A v of 30 gives 10000, and 15 gives 5000.
			volume= (int) (v/30f*10000f);
		}
	};
	
	private String getPCMCache(){
		return savePath+recName+".pcm";
	}
	
	protected void convertTOAMR() throws Exception{
		final File t=new File(getPCMCache());
		// Polls up to 10 times, 200 ms apart, for the cache file; if it never appears, the
		// FileInputStream throws.
		int count=10;
		while (count-->0) {
			if(t.exists())
				break;
			Thread.sleep(200);
		}
		AmrInputStream ai=new AmrInputStream(new FileInputStream(t));
		OutputStream os=new FileOutputStream(getFinalFile());
		byte[] b=new byte[1024];
		// AMR file header
		os.write('#');
		os.write('!');
		os.write('A');
		os.write('M');
		os.write('R');
		os.write('\n');
		int count2=0;
		// AmrInputStream encodes the PCM into AMR frames as it is read, and copying stops at the
		// end of the stream.
		while((count2=ai.read(b))>=0){
			os.write(b, 0, count2);
		}
		os.close();
		ai.close();
		// The cache is deleted only after a full copy, so an exception earlier leaves it on disk.
		t.delete();
	}
	
	@Override
	public void doRecord() throws IOException {
	}

	@Override
	public String errorTip() {
		return errorTip;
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

	/**
	 * Returns null_str after an error, before start, or when the text is empty. Text longer than
	 * 60 characters is cut to 57 plus three dots.
	 */
	@Override
	public String getText() {
		String mt="null_str";
		if(errorTip!=null)
			return mt;
		if(finalResult==null)
			return mt;
		String result=finalResult.toString().trim();
		if(result.length()==0)
			result=mt;
		else if(result.length()>60)
			result=result.substring(0, 57)+"...";
		return result;
	}

	@Override
	public int getVolume() {
		return volume;
	}

	@Override
	public void init(Context ctx) {
		this.ctx=ctx;
		SpeechUtility.createUtility(ctx, "appid=YOUR_APP_ID");
	}

	@Override
	public void setRecName(String name) {
		this.recName=name;
	}

	@Override
	public void setSavePath(String path) {
		this.savePath=path;
	}

	@Override
	public void start() throws Exception {
		if(sr==null){
			sr= SpeechRecognizer.createRecognizer(ctx, null);
		}
		// sample_rate 8000 and asr_audio_path make the recognizer save its audio as PCM to the
		// cache that stop converts.
		sr.setParameter("domain", "iat");
		sr.setParameter("language", "zh_cn");
		sr.setParameter("accent", "mandarin ");
		sr.setParameter("sample_rate", "8000");
		sr.setParameter("timeout", "5000");
		sr.setParameter("speech_timeout", "20000");
		sr.setParameter("volume", "100");
		sr.setParameter("asr_audio_path", getPCMCache());
		sr.startListening(mrecListener);
		finalResult=new StringBuffer();
		errorTip=null;
	}

	@Override
	public void stop() throws Exception {
		if(sr!=null){
			try {
				sr.stopListening();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Spins, logging on each pass, until the recognizer stops listening; only then does
		// conversion start.
		while(sr.isListening())
			LTLog.d(TAG, "wait for speech end....");
		convertTOAMR();
	}
}
