/*
 * Records voice clips, uploads them, and downloads and plays clips by key. Each stage is reported
 * to native code through soundRecCallBackNew on the GL thread. startRec launches a recording
 * thread that polls the Recorder until stopRec raises a flag or MAX_TIME passes; doStop then
 * either discards a too-short clip or uploads it. Dialog updates are posted through GameHandler
 * and handled in handleMsg. playRec plays a cached file at once or queues its key for a permanent
 * download thread, which plays the file once it arrives.
 */
package com.lt.netgame.record;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.HttpUtil;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.Header;

public class RecordKits {
	private final static String TAG = "NetGame Record Toolkits";
	
	/**
	 * Milliseconds; the recording loop stops itself once this much time has passed, and a value of
	 * 0 turns the limit off.
	 */
	private static int MAX_TIME = 15000; // 录制最大时间
	private static int MIN_TIME = 500;   // 录制最小时间
	
	/**
	 * startRec only refuses while RECORD_ING, so a new recording may start while a RECODE_END
	 * upload is still pending.
	 */
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_END = 2;
	
    private static RecordKits instance = null;
    /**
     * Volatile because callers of startRec and the recording thread both write it, and the loop
     * reads it on each pass.
     */
    private volatile int recordState = RECORD_NO;
    
    private Recorder rec;
    private MediaPlayer recPlayer;
    private String curPlayKey;
    
    /**
     * Status codes passed as keyInt to soundRecCallBackNew so native code can tell which stage a
     * key reached.
     */
    private static int RSCCode_DloadBegin = 1;
    private static int RSCCode_DloadOK = 2;
    private static int RSCCode_DloadError = 3;
    private static int RSCCode_PlayBegin = 4;
    private static int RSCCode_PlayEnd = 5;
    private static int RSCCode_recEnd = 6;
    private static int RSCCode_PlayEndOnPause = 7;
    
    /**
     * Holds at most 100 keys: playRec's put blocks when it is full, and addToDownList drops the
     * key silently.
     */
    private ArrayBlockingQueue<String> downList;
    private Thread downThread;
    private long recodeTime;
    
    /**
     * Set by stopRec and read by the recording loop, which clears it before calling doStop.
     */
    private boolean stopRecFlag = false;
    
    // 录音对话框
	private Dialog recDialog  ;
	private ProgressBar recProgress;
	private ImageView recShotImg;
	private TextView recText ;
	
	/**
	 * Sent as the first int of the array; every post uses MSG_SHOW_DIALOG as its flag, so
	 * handleMsg dispatches on vals[0].
	 */
	private static final int MSG_SHOW_DIALOG = 100;
	private static final int MSG_UPDATE_IMG = 101;
	private static final int MSG_TIME_SHORT = 102;
	private static final int MSG_REC_UPLOAD = 103;
	private static final int MSG_REC_UPLOAD_SUC = 104;
	private static final int MSG_REC_UPLOAD_FAL = 105;
	private static final int MSG_CLOSE_DIALOG = 106;
	
	public static final String NULL_STR = "null_str";
	
	/**
	 * Runs the dialog work posted from the recording thread and the upload callbacks, so views are
	 * touched only here.
	 */
	public void handleMsg(Message msg){
    	Bundle b = msg.getData();
    	int vals[] = b.getIntArray("handlerInfoIntArray");
    	if(vals != null){
	    	switch (vals[0]) {
			case MSG_SHOW_DIALOG:
				showDialog();
				break;
			case MSG_UPDATE_IMG:
				setRecVol(vals[1]);
				break;
			case MSG_TIME_SHORT :
				setRecVol(-100);
				setRecText(R.string.lt_netgame_string_rec_time_short);
				break;
			case MSG_REC_UPLOAD :
				setRecText(R.string.lt_netgame_string_rec_upload);
				break;
			case MSG_REC_UPLOAD_SUC :
				setRecText(R.string.lt_netgame_string_rec_upload_ok);
				break;
			case MSG_REC_UPLOAD_FAL :
				setRecText(R.string.lt_netgame_string_rec_upload_fail);
				break;
			case MSG_CLOSE_DIALOG :
				if(recDialog != null && recDialog.isShowing()){
					recDialog.dismiss();
				}
				recDialog = null;
				break;
			}
    	}
	}
	
	private void postMsg(int msgFlag, int[] vals, String... infos){
		GameHandler.getInstance().postMsg(msgFlag, vals, infos);
	}
	
	private void postMsgDelay(long delay,int msgFlag,int[] vals,String...infos){
		GameHandler.getInstance().postMsgDelay(delay, msgFlag, vals, infos);
	}
	
	/**
	 * -100 means "too short" and shows the image; any other value is divided by 100, so volume
	 * 5000 sets progress 50 and anything under 100 truncates to 0.
	 */
	private void setRecVol(int val){
		if(recProgress != null){
			if(val == -100){
				recShotImg.setVisibility(View.VISIBLE);
				recProgress.setVisibility(View.INVISIBLE);
			}else{
				recShotImg.setVisibility(View.INVISIBLE);
				recProgress.setVisibility(View.VISIBLE);
				recProgress.setProgress((int)(val == 0 ? 0 : val/100.0f) );
			}
		}
	}
	
	private void setRecText(int res){
		if(recText != null){
			recText.setText(res);
		}
	}
	
	/**
	 * The dialog is built once and reused until MSG_CLOSE_DIALOG clears it; the view fields are
	 * assigned only here.
	 */
	private void showDialog(){
		if(recDialog == null){
			recDialog = new Dialog(Game.getInstance(), R.style.RecDialogStyle);
			recDialog.setCancelable(false);
			recDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			recDialog.setContentView(R.layout.lt_netgame_dialog_record);
	
			recProgress = (ProgressBar) recDialog
					.findViewById(R.id.lt_netgame_record_progress_bar);
			recShotImg = (ImageView) recDialog.findViewById(R.id.lt_netgame_record_too_short);
			recText = (TextView) recDialog.findViewById(R.id.lt_netgame_record_text);
			recText.setText(R.string.lt_netgame_string_rec_ing);
		}
		recDialog.show();
	}
	
	/**
	 * A config value of 1 picks IFlytekRecorder; the download thread started here runs for the
	 * life of the singleton.
	 */
	private RecordKits()
	{
		if(ApkInfo.getInstance().getUseIflytek() == 1){
			rec = new IFlytekRecorder();
		}else{
			rec = new MediaRRecorder();
		}
		rec.setSavePath(   ApkInfo.getInstance().getExtendRecordPath() );
		
		// 准备下载线程
		downList = new ArrayBlockingQueue<String>(100);
		
		// 启动下载线程, 线程一直运行在后台
		downThread = new Thread(downRun);
		downThread.start();
		
	}
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static RecordKits getInstance(){
		if (instance == null)
		{
			instance = new RecordKits();
			LTLog.i(TAG,"Record init") ;
		}
		return instance;
	}
	
	public static native void soundRecCallBackNew(String key, int keyInt, long recDelay, String recName);
	
	private void addToDownList(String key){
		try{
			downList.add(key);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The old player is released only if it is still playing; finally always installs a fresh
	 * player. prepare() is synchronous, and the prepared listener starts playback and reports
	 * PlayBegin.
	 */
	private void doPlayRec( String key ){
		try{
			if(recPlayer.isPlaying()){
				recPlayer.stop();
				recPlayer.release();
			}
		}catch(Exception e){}finally{
			recPlayer = new MediaPlayer(); 
		}
		curPlayKey = key;
		try {
			recPlayer.setDataSource(  ApkInfo.getInstance().getExtendRecordPath() + curPlayKey);
			recPlayer.setOnCompletionListener(new OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					// curPlayKey is read when playback ends, so a later doPlayRec or stopPlay
					// changes which key is reported.
					mp.stop();
					mp.release();
					sendOrder(curPlayKey, RSCCode_PlayEnd, 0, NULL_STR);
					curPlayKey = null;
				}
			});
			recPlayer.setOnPreparedListener(new OnPreparedListener(){
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					sendOrder(curPlayKey, RSCCode_PlayBegin, 0, NULL_STR);
				}});
			recPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error, reports PlayEnd for the key and drops the player.
			stopPlay(curPlayKey);
		}
	}
	
	/**
	 * Runs on the recording thread after recodeTime has been turned from a start timestamp into a
	 * duration. For example, 400 ms is under MIN_TIME, so the file is deleted and -1 is reported;
	 * 2700 ms is uploaded instead.
	 */
	private void doStop(){
		recordState = RECODE_END;
		try{			
			rec.stop();
			if(recodeTime < MIN_TIME){ // 录制时间太短
				// 不上传
				recordState = RECORD_NO;
				new File(rec.getFinalFile()).delete();
				postMsg(MSG_SHOW_DIALOG, new int[]{MSG_TIME_SHORT});
				sendOrder(rec.getRecName(), RSCCode_recEnd,-1, NULL_STR);
			}else{	
				postMsg(MSG_SHOW_DIALOG, new int[]{MSG_REC_UPLOAD});
				// 向服务器上传录音
				File recFile = new File(rec.getFinalFile());
				// Read now: the next startRec may change them before the upload ends.
				final String recName = rec.getRecName(), recText = rec.getText();
				final long recTime = recodeTime;
				
				AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// 收到结果回调, 并且给出失败提示
						sendOrder(recName, RSCCode_recEnd,-1, NULL_STR);
						postMsg(MSG_SHOW_DIALOG, new int[]{MSG_REC_UPLOAD_FAL});
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// 收到结果回调, 提示录音上传成功
						int time = (int) (recTime / 1000);
						if(time < 1){
							time = 1;
						}
						sendOrder(recName, RSCCode_recEnd, time, recText);
						postMsg(MSG_SHOW_DIALOG, new int[]{MSG_REC_UPLOAD_SUC});
						
						GameHandler.getInstance().showTestToast(recText);
					}};
				HttpUtil.uploadFile(ApkInfo.getInstance().getRecordUploadUrl(), httpHandler, false, recFile);
			}
		}catch(Exception e){
			e.printStackTrace();
			recordState = RECORD_NO;
			new File(rec.getFinalFile()).delete();
			sendOrder(rec.getRecName(), RSCCode_recEnd,-1, NULL_STR);
			postMsg(MSG_SHOW_DIALOG, new int[]{MSG_REC_UPLOAD_FAL});
		}finally{
			// The dialog closes 500 ms after the stop no matter how the upload turns out.
			postMsgDelay(500,MSG_SHOW_DIALOG, new int[]{MSG_CLOSE_DIALOG});
		}
	}
	
	public void init(Context ctx){
		if(rec != null){
			rec.init(ctx);
		}
	}
	
	/**
	 * Like stopPlay, but reports PlayEndOnPause so native code can tell that a pause interrupted
	 * playback.
	 */
	public void onPause(){
		if(curPlayKey != null){
			sendOrder(curPlayKey, RSCCode_PlayEndOnPause, 0, NULL_STR);
		}
		curPlayKey = null;
		if(recPlayer != null){
			try{
				if(recPlayer.isPlaying()){
					recPlayer.stop();
				}
				recPlayer.release();
			}catch(Exception e){}
			finally{
				recPlayer = null;
			}
		}
	}
	
	/**
	 * The file name under the record path is the key itself; the existence check decides between
	 * playing now and downloading first.
	 */
	public void playRec(String key){		
		// 如果已经下载过文件, 直接播放
		if(new File( ApkInfo.getInstance().getExtendRecordPath() + key).exists()){
			doPlayRec(key);
		}else{ // 下载此文件并在下载完成后播放
			try {
				downList.put(key);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 向客户端发送命令
	public void sendOrder(final String key, final int keyInt, final long recDelay, final String recName){
		if(Game.getInstance() != null){
			Game.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					String realKey = key;
					if(realKey == null){
						LTLog.e(TAG, "Key is null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						realKey = NULL_STR;
					}
					soundRecCallBackNew(realKey, keyInt, recDelay, recName);
				}});
			
		}
	}
	
	// 录音线程
	private Runnable recRun = new Runnable(){
		public void run() {
			boolean preOk = true;
			try{
				postMsg(MSG_SHOW_DIALOG, new int[]{MSG_SHOW_DIALOG});
				Thread.sleep(300); // 给一定等待时间, 对话框显示需要时间
				// 开始录音
				recodeTime = System.currentTimeMillis();
				rec.start();			
			}catch(Exception e){
				preOk = false;
				recordState = RECORD_NO;
				// A failed start ends the recording with -1, and preOk skips the loop.
				sendOrder(rec.getRecName(), RSCCode_recEnd,-1, NULL_STR);
			}
			
			try{			
				long lastRecodeTime = System.currentTimeMillis();
				while(preOk && RECORD_ING == recordState){
					// 检查是否需要停止录音
					long thisTime = System.currentTimeMillis();
					// For example, with a start at 1000 and now at 16000, the 15000 ms elapsed
					// meet MAX_TIME and the recording stops.
					boolean needStop = thisTime - recodeTime >= MAX_TIME && MAX_TIME != 0;					
					if( stopRecFlag || needStop ){
						recodeTime = thisTime - recodeTime;
						// A poll may land slightly late: 15020 ms is clamped to 15000.
						if(recodeTime > MAX_TIME){
							recodeTime = MAX_TIME;
						}
						// Cleared here too: a startRec may come while doStop still uploads.
						stopRecFlag = false;
						doStop();
						break;
					}
					rec.doRecord();
					// Volume is posted at most about every 150 ms rather than on each doRecord
					// pass.
					if(RECORD_ING == recordState && thisTime - lastRecodeTime > 150){
						lastRecodeTime = System.currentTimeMillis();
						postMsg( MSG_SHOW_DIALOG, new int[]{MSG_UPDATE_IMG,rec.getVolume()});
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				sendOrder(rec.getRecName(), RSCCode_recEnd,-1, NULL_STR);
			}finally{
				// Runs on every exit path so that a stop request left over from this recording
				// cannot end the next one.
				stopRecFlag = false;
				postMsgDelay(500,MSG_SHOW_DIALOG, new int[]{MSG_CLOSE_DIALOG});
			}
		}
	};
	
	// 开始录音函数
	public void startRec( String recName ){
		// Any playback is stopped first and reported as PlayEnd.
		stopPlay(null);
		if(recordState != RECORD_ING){
			rec.setRecName(recName);
			recordState = RECORD_ING;
			new Thread(recRun).start();
		}
	}
	
	// 结束录制命令
	public void stopRec(  ){
		// Only raises the flag; the recording thread notices it on its next pass and runs doStop.
		if(recordState == RECORD_ING){
			stopRecFlag = true;
		}
	}
		
	// 停止播放
	public void stopPlay(String key){		
		// Reports the current key, if any, before clearing it and releasing the player.
		if(curPlayKey != null){
			sendOrder(curPlayKey, RSCCode_PlayEnd, 0, NULL_STR);
		}
		curPlayKey = null;
		if(recPlayer != null){
			try{
				if(recPlayer.isPlaying()){
					recPlayer.stop();
				}
				recPlayer.release();
			}catch(Exception e){}
			finally{
				recPlayer = null;
			}
		}
	}
	
	// 下载线程
	private Runnable downRun = new Runnable(){
		// Blocks on take() between keys; each key starts an asynchronous download into the record
		// path.
		public void run() {
			while(true){
				try{
					final String filename = downList.take();
					final File file = new File( ApkInfo.getInstance().getExtendRecordPath() + filename );
					FileAsyncHttpResponseHandler httpHandler = new FileAsyncHttpResponseHandler(file){
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, File downFile) {
							// A partial file is deleted so that playRec's existence check does not
							// treat it as cached.
							if (downFile.exists()) {
								downFile.delete();
							}
							sendOrder(filename, RSCCode_DloadError, 0, NULL_STR);
						}
						@Override
						public void onStart() {
							super.onStart();
							sendOrder(filename, RSCCode_DloadBegin, 0, NULL_STR);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, File downFile) {
							sendOrder(filename, RSCCode_DloadOK, 0, NULL_STR);
							// A successful download is played straight away.
							doPlayRec(filename);
						}};
						
					HttpUtil.downFile(ApkInfo.getInstance().getRecordDownUrl() + filename, httpHandler, false);
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
			}
		}
	};
}
