/*
 * Singleton Handler that moves requests from other threads onto the thread it was created on.
 * There handleMessage switches on msg.what to toasts, recording, split-package download, avatar
 * picking, clipboard, the exit dialog, video, the texture reload view and the progress overlay.
 * Senders pack an int array and a string array into the message Bundle under fixed keys, and
 * handleMessage reads both back before switching; progress-open uses arg1 instead. The toast,
 * download, avatar and exit cases act through Game.getInstance().
 */
package com.lt.netgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lt.netgame.avatar.PicFileManager;
import com.lt.netgame.jni.JNIKits;
import com.lt.netgame.jni.TextureCache;
import com.lt.netgame.jni.Video;
import com.lt.netgame.record.RecordKits;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.ProgressRounder;
import com.solrolin.xiyou.jitan.BuildConfig;

public class GameHandler extends Handler {
	private static final String TAG = "NetGame GameHandler";

	private static GameHandler instance;

	// Toast
	public static final int MSG_TOAST = 300;
	// 录屏
	public static final int MSG_RECORD = 100;
	// 分包下载
	public static final int MSG_DOWNPART = 200;
	// 获取头像图片
	public static final int MSG_OPEN_HEAD_DIALOG = 400;
	// 开启系统退出
	public static final int MSG_OPEN_SYS_EXIT = 700;
	// 视频播放
	public static final int MSG_PLAY_VIDEO = 600;
	// 初始化ReloadTexture
	public static final int MSG_INIT_RELOADTEXTURE = 500;
	// 刷新ReloadTexture底图遮罩
	public static final int MSG_RELOADTEXTURE_PRO = 501;
	// 设置系统剪切板
	public static final int MSG_SET_CLIPBOARD = 800;
	// 打开进度条
	public static final int MSG_PROGRESS_OPEN = 1000;
	// 关闭进度条
	public static final int MSG_PROGRESS_CLOSE = 1001;
	// 进度条loading超时
	public static final int MSG_CHECK_LOADING_TIMEOUT = 1002;
	
	/**
	 * 获取GameHandler的唯一实例
	 * @return
	 */
	public static GameHandler getInstance() {
		// This check is not synchronized. The first caller's thread must have a Looper, because
		// the no-argument Handler constructor binds to it; Game.onCreate makes that call on the
		// main thread.
		if (instance == null) {
			instance = new GameHandler();
			LTLog.i(TAG, "Game Handler Init!");
		}
		return instance;
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);

	}
	
	/**
	 * 公用msg，通知主线程去做特定的事
	 */
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		// Either array is null when the sender left it out, since postMsg skips null or empty
		// arrays. Cases that index these arrays depend on the sender supplying enough entries.
		int[] nums = msg.getData().getIntArray("handlerInfoIntArray");
		String[] strs = msg.getData().getStringArray("handlerInfoStringArray");
		switch (msg.what) {
			case MSG_TOAST: {
				
				Game.getInstance().showToast(strs);
				
				break;
			}
			case MSG_RECORD: {
				
				// Receives the whole Message, not the unpacked arrays.
				RecordKits.getInstance().handleMsg(msg);
				
				break;
			}
			case MSG_DOWNPART: {
				// Expects one int and two strings, e.g. postMsg(MSG_DOWNPART, 3, path, list)
				// becomes {"3", path, list} under call_from_game_down_part for the Update
				// Activity.
				int DownUrlCount = nums[0];
				String GamePath = strs[0];
				String FileList = strs[1];
				
				Bundle bundle = new Bundle();
				String[] callDownPartInfo = new String[] {""+ DownUrlCount,GamePath, FileList};
				bundle.putStringArray("call_from_game_down_part", callDownPartInfo);
				Intent intent = new Intent(Game.getInstance(), com.lt.netgame.activity.Update.class);
				intent.putExtras(bundle);
				Game.getInstance().startActivity(intent);

				break;
			}
			case MSG_OPEN_HEAD_DIALOG: {
				PicFileManager.getInstance().showPicturePicker(Game.getInstance());
				break;
			}
			case MSG_SET_CLIPBOARD: {
				JNIKits.setClipboardContent(strs[0]);

				break;
			}
			case MSG_OPEN_SYS_EXIT: {
				Game.getInstance().exit();
				
				break;
			}
			case MSG_PLAY_VIDEO: {
				Video.playVideo(strs[0]);
				break;
			}
			case MSG_INIT_RELOADTEXTURE: {
				TextureCache.initReloadView();
				break;
			}
			case MSG_RELOADTEXTURE_PRO: {
				// Needs two ints, so senders must use the int[] overload of postMsg.
				TextureCache.updateReloadView(nums[0], nums[1]);
				break;
			}
			case MSG_PROGRESS_OPEN: {
				// 锁游戏屏幕弹出进度条
				ProgressRounder.getInstance().openProgress(msg.arg1);
				break;
			}
			case MSG_PROGRESS_CLOSE: {
				// 关闭进度条
				ProgressRounder.getInstance().closeProgress();
				break;
			}
			case MSG_CHECK_LOADING_TIMEOUT: {
				// 检查进度条是否超时
				ProgressRounder.getInstance().checkProgressTimeOut();
				break;
			}
		}
	}
	
    /**
     * 锁游戏屏幕，打开进度条，SHOW_TIME_LIMIT后自动关闭
     */
    public void lockGameWithProgress() {
		postProgressOpen(ProgressRounder.SHOW_TIME_LIMIT);
    }
	
	/**
	 * 锁游戏屏幕，打开进度条，SHOW_SHORT_TIME_LIMIT后自动关闭
	 */
	public void lockGameWithShortProgress() {
		postProgressOpen(ProgressRounder.SHOW_SHORT_TIME_LIMIT);
	}

	private void postProgressOpen(int timeLimit) {
		Message msg = new Message();
		msg.what = MSG_PROGRESS_OPEN;
		msg.arg1 = timeLimit;
		this.sendMessage(msg);
	}
	
    /**
     * Closes the overlay through the same queue, so the close runs after any open request already
     * posted.
     */
    public void unlockGameProgress() {
		this.sendEmptyMessage(MSG_PROGRESS_CLOSE);
    }
	
	/**
	 * 根据输入，发送需要Toast的文本资源
	 * @param textArray Toast文本资源
	 */
	public void showToast(final String... textArray) {
		// Null or empty input sends nothing, so Game.showToast never receives an empty array from
		// here.
		if (textArray != null && textArray.length != 0) {
			Message msg = new Message();
			msg.what = MSG_TOAST;
			Bundle bundle = new Bundle();
			bundle.putStringArray("handlerInfoStringArray", textArray);
			msg.setData(bundle);
			this.sendMessage(msg);
		}
	}
	
	/**
	 * 仅在调试版本中显示的Toast
	 */
	public void showTestToast(final String... textArray) {
		// BuildConfig.DEBUG is a compile-time constant, so release builds never post these toasts.
		if (BuildConfig.DEBUG) {
			showToast(textArray);
		}
	}

	/**
	 * 根据输入，发送携带单个整数和文本资源的消息
	 * @param what 消息类型
	 * @param number 整数数据
	 * @param textArray 文本资源
	 */
	public void postMsg(final int what, final int number, final String... textArray) {
		// Wraps the single number in a one-element array, so this overload always sets the int
		// array key.
		postMsg(what, new int[]{number}, textArray);
	}
	
	/**
	 * 根据输入，发送携带整数数组和文本资源的消息
	 * @param what 消息类型
	 * @param numbers 整数数据
	 * @param textArray 文本资源
	 */
	public void postMsg(final int what, final int[] numbers, final String... textArray) {
		Message msg = new Message();
		msg.what = what;

		Bundle bundle = new Bundle();
		if (textArray != null && textArray.length > 0) {
			bundle.putStringArray("handlerInfoStringArray", textArray);
		}
		if (numbers != null && numbers.length > 0) {
			bundle.putIntArray("handlerInfoIntArray", numbers);
		}
		msg.setData(bundle);
		this.sendMessage(msg);
	}
	
	/**
	 * 根据输入，延迟发送携带整数数组和文本资源的消息
	 * @param dur 延迟时间（毫秒）
	 * @param what 消息类型
	 * @param numbers 整数数据
	 * @param textArray 文本资源
	 */
	public void postMsgDelay(final long dur, final int what, final int[] numbers, final String... textArray) {
		Message msg = new Message();
		msg.what = what;

		Bundle bundle = new Bundle();
		if (textArray != null && textArray.length > 0) {
			bundle.putStringArray("handlerInfoStringArray", textArray);
		}
		if (numbers != null && numbers.length > 0) {
			bundle.putIntArray("handlerInfoIntArray", numbers);
		}
		msg.setData(bundle);
		// Same packing as postMsg, but the delay is in milliseconds, e.g. a dur of 5000 delivers
		// the message about five seconds later.
		this.sendMessageDelayed(msg, dur);
	}
}
