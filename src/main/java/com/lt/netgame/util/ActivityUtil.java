package com.lt.netgame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.lt.netgame.NetGameApp;
import com.solrolin.xiyou.install.R;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Activity and dialog helpers shared by the game's screens.
 */
public class ActivityUtil {

	public static void setScreenOn(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void setSensorLand(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public static void zoomAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.lt_netgame_activity_zoomin, R.anim.lt_netgame_activity_zoomout);
	}

	public static Bitmap createBitmap(Resources res, int id, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeResource(res, id, opts);
	}

	public static String getString(int resId) {
		return NetGameApp.getInstance().getString(resId);
	}

	/**
	 * 打开系统网络设置
	 */
	public static void openSetting(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * 调用系统安装器安装该APK
	 */
	public static void installAPK(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * which is an AlertDialog button: -1 is BUTTON_POSITIVE.
	 */
	public static void disableDialogBT(DialogInterface dialog, int which) {
		((AlertDialog) dialog).getButton(which).setEnabled(false);
	}

	/**
	 * keep true leaves the dialog on screen after the click that is running; false lets it close
	 * as usual. A button click dismisses the dialog only while its mShowing field is true.
	 */
	public static void forceSetDialogShowing(DialogInterface dialog, boolean keep) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, !keep);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
