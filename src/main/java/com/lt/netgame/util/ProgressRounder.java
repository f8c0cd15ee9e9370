/*
 * Singleton that shows one non-cancelable "请稍候" dialog over the Game activity and closes it after
 * a timeout. openProgress closes any current dialog, shows a new one and posts a delayed
 * MSG_CHECK_LOADING_TIMEOUT to GameHandler. checkProgressTimeOut closes the dialog only if it is
 * still the one the timeout was armed for. pauseProgress and resumeProgress hide and reshow the
 * dialog without cancelling the pending timeout.
 */
package com.lt.netgame.util;

import android.app.ProgressDialog;
import android.os.Message;
import android.util.Log;

import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;

public class ProgressRounder {
	private static ProgressRounder instance = null;
	public static String TAG = "ProgressRound";

	/**
	 * 显示界面的最大长时时间
	 */
	public final static int SHOW_TIME_LIMIT = 8000;

	/**
	 * 显示时间最短时间
	 */
	public final static int SHOW_SHORT_TIME_LIMIT = 3000;

	private ProgressRounder() {
	}

	public static ProgressRounder getInstance() {
		if (instance == null) {
			instance = new ProgressRounder();
		}
		return instance;
	}

	/**
	 * 当前的等待中的Dialog对象
	 */
	public ProgressDialog mProgress = null;

	/**
	 * The dialog the pending timeout belongs to, compared by reference with mProgress.
	 */
	private ProgressDialog mCheckCloseProgress = null;

	/**
	 * 设置等待的滚动界面的超时时间
	 * 
	 * @param timeSpan
	 *            超时设定
	 */
	private void setProgressTime(long timeSpan) {
		// With no dialog showing, the timeout is disarmed and no message is posted.
		if (mProgress == null) {
			mCheckCloseProgress = null;
		} else {
			mCheckCloseProgress = mProgress;
			// A timeout still pending for an earlier dialog would close this one early.
			GameHandler.getInstance().removeMessages(GameHandler.MSG_CHECK_LOADING_TIMEOUT);

			Message message = Message.obtain();
			message.what = GameHandler.MSG_CHECK_LOADING_TIMEOUT;
			GameHandler.getInstance().sendMessageDelayed(message, timeSpan);
			Log.i(TAG, "Set ProgressDialog CheckTimeOut[" + timeSpan + "]");
		}
	}

	/**
	 * 检测是否当前为超时关闭
	 */
	public void checkProgressTimeOut() {
		Log.i(TAG, "ProgressDialog is TimeOut!");
		// If closeProgress already ran, mProgress is null and the stale timeout does nothing. If a
		// newer dialog replaced this one, the references differ.
		if (mCheckCloseProgress == mProgress && mProgress != null) {
			closeProgress();
			mCheckCloseProgress = null;
		}
	}

	/**
	 * 关闭加载条对话框
	 */
	public void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				// Clearing the reference makes a later timeout check fail and lets resumeProgress
				// skip.
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开加载条对话框，注意其受超时时间的自动关闭影响
	 * 
	 * @param timeSpan
	 *            显示加载条的时长
	 */
	public void openProgress(int timeSpan) {
		// Keeps at most one dialog on screen.
		closeProgress();
		mProgress = ProgressDialog.show(Game.getInstance(), "", "请稍候", true,
				false);
		// Armed after show, so mProgress is non-null and the timer is set, for example 8000 ms
		// with SHOW_TIME_LIMIT.
		setProgressTime(timeSpan);
	}

	/**
	 * 暂停加载条的显示
	 */
	public void pauseProgress() {
		try {
			if (mProgress != null) {
				// Keeps the reference, so resumeProgress can show the same dialog and the timeout
				// still applies.
				mProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新显示加载条
	 */
	public void resumeProgress() {
		if (mProgress != null) {
			mProgress.show();
		}
	}
}
