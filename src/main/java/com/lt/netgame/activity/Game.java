/*
 * Main Cocos2dx game Activity. It publishes itself through a static instance, registers with
 * NetGameApp, creates the GameHandler on the UI thread and starts the SDK wrapper, sharing,
 * recording and the device-info receiver in onCreate. Each lifecycle callback calls super first
 * and then forwards to SDKWrapper; pause and resume also pause or resume video and the progress
 * overlay. The Back key goes to the SDK exit flow, while exit() shows a confirm dialog whose exit
 * button ends the whole app through NetGameApp.finishApp.
 */
package com.lt.netgame.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.avatar.PicFileManager;
import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.jni.Share;
import com.lt.netgame.jni.Video;
import com.lt.netgame.record.RecordKits;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.FileUtil;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.ProgressRounder;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.Norvofen;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Game extends Cocos2dxActivity {
	private static final String TAG = "NetGame Game Main";
	private static Game instance = null;
	
	/**
	 * 获取Game即游戏主Activity的实例
	 * @param processParam 处理参数，指定后实例为空时只记录普通日志而不是错误日志
	 * @return
	 */
	public static Game getInstance(int... processParam) {
		// Any argument, whatever its value, only changes the log level: with no Game,
		// getInstance(1) logs info and getInstance() logs an error, and both return null.
		if (instance == null) {
			if (processParam.length > 0) {
				LTLog.i(TAG, "Game Activity is null, default processes!");
			} else {
				LTLog.e(TAG, "Game Activity is null, Big Bug!");
			}
		} else {
			if (processParam.length > 0) {
				LTLog.i(TAG, "Game Activity is not null, go to game!");
			}
		}
		return instance;
	}
	
	/**
	 * 退出游戏函数
	 */
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Game.this);
		builder.setMessage(R.string.lt_netgame_string_exit);
		builder.setPositiveButton(R.string.lt_netgame_string_bt_exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// finishApp ends the process, so nothing after this call runs.
						NetGameApp.getInstance().finishApp();
					}
				});
		builder.setNegativeButton(R.string.lt_netgame_string_menu_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picture picker sees the result before the framework SDK does.
		PicFileManager.getInstance().handActivityResult(this, requestCode, resultCode, data);
		// 框架调用代码
		Norvofen.getInstance().activityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, ahead of the Cocos2dx base setup.
		FileUtil.loadNative("Game");
		super.onCreate(savedInstanceState);
		
		instance = this;
		NetGameApp.getInstance().addActivity(this);

		ActivityUtil.setScreenOn(getWindow());
		ActivityUtil.setSensorLand(this);

		// 在游戏中去做初始化的工作
		ApkInfo.nativeSetFileUtilsAddress(ApkInfo.getInstance().getDownURL());
		// The first call creates the handler here on the main thread, so the Handler binds to the
		// main Looper that GameHandler messages rely on.
		GameHandler.getInstance();
		SDKWrapper.init(this);
		// The same DeviceInfo object is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver(DeviceInfo.getInstance(), DeviceInfo.getInstance().getReciverFilter());
		Share.init(this);
		
		RecordKits.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		NetGameApp.getInstance().delActivity(this);
		super.onDestroy();
		
		unregisterReceiver(DeviceInfo.getInstance());
		SDKWrapper.onDestroy();
        
        // 进度条如果存在，在destory的时候，需要去做释放
        ProgressRounder.getInstance().closeProgress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// The result of super is ignored and false is always returned, so no key is reported as
		// consumed.
		super.onKeyDown(keyCode, evt);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SDKWrapper.openNativeGameExit();
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKWrapper.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKWrapper.onPause();
		Video.pauseVideoInGame();
		RecordKits.getInstance().onPause();
		// 进度条如果存在，在pause的时候，需要去做暂停
		ProgressRounder.getInstance().pauseProgress();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKWrapper.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKWrapper.onResume(this);
		Video.resumeVideoInGame();
		// 进度条如果存在，在resume的时候，需要去做继续
		ProgressRounder.getInstance().resumeProgress();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKWrapper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKWrapper.onStop();
	}
	
	/**
	 * 根据输入，显示Toast
	 * @param textArray Toast文本资源
	 */
	public void showToast(final String... textArray) {
		String showText = "";
		if (textArray != null) {
			for (String text: textArray) {
				// Pieces are joined with no separator, e.g. {"Lv", "5"} shows "Lv5"; a null array
				// shows nothing.
				showText += text;
			}
			Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
		}
	}
}
