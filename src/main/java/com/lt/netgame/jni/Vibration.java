/*
 * Static helpers that drive the device vibrator through the application context, or send a short
 * haptic tap through the game's GL surface view.
 */
package com.lt.netgame.jni;

import android.app.Service;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;

public class Vibration {

	public static void cancelVibrate(){
		Vibrator vibrator=(Vibrator) NetGameApp.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.cancel();
	}
	
	/**
	 * Every exception, including one from Game.getInstance(), is swallowed.
	 * FLAG_IGNORE_GLOBAL_SETTING plays the tap even when system haptic feedback is turned off.
	 */
	public static void touchFeedback(){
		try{
			View v=Game.getInstance().getGLSurfaceView();
			if(v!=null)
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}catch (Exception e) {
		}
	}
	
	public static void vibrate(long time){
		Vibrator vibrator=(Vibrator) NetGameApp.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}
	
	/**
	 * Per the Android Vibrator API, repeat is the index in pattern to loop back to, or -1 to play
	 * the pattern once.
	 */
	public static void vibrateWithPattern(long[] pattern,int repeat){
		Vibrator vibrator=(Vibrator) NetGameApp.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}
	
}
