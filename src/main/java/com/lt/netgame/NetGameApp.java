/*
 * Application subclass that keeps a static reference to itself and a list of live Activities,
 * which Game and Logo add in onCreate and remove in onDestroy. Each of the three exit paths
 * invokes onTerminate, finishes every listed Activity and ends the Cocos2dx engine. finishApp and
 * finshToMarket then kill the process. restartApp instead relaunches the launcher Activity in the
 * same process.
 */
package com.lt.netgame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lt.netgame.util.LTLog;
import com.norvofen.union.NorvofenApplication;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NetGameApp extends  NorvofenApplication {
	private final static String TAG = "NetGame App";
	/**
	 * Assigned only in onCreate, so getInstance returns null until the framework has created the
	 * Application.
	 */
	private static NetGameApp  instance = null;
    /**
     * Becomes null after finishApp or finshToMarket; only restartApp replaces it with a new empty
     * list.
     */
    private ArrayList<Activity> activityList;
	
    /**
     * 获取Application实例的函数
     * @return
     */
	public static NetGameApp getInstance() {
		if (instance == null) {
			LTLog.e(TAG, "Application instacnce is null, this can't be happend!");
		}
		return instance;
	}
	
	/**
	 * 将Activity 添加到Application管理的Activity List中
	 * @param activity
	 */
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	/**
	 * 将Activity 从Application管理的Activity List中移除
	 * @param activity
	 */
	public void delActivity(Activity activity){
		activityList.remove(activity);
	}
	
	/**
	 * application 退出函数
	 */
	public void finishApp(){
		onTerminate();
		// finish() does not run onDestroy synchronously, so delActivity does not change the list
		// while this loop iterates.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList = null;
		Cocos2dxHelper.end();
		Cocos2dxHelper.terminateProcess();
		System.exit(0);
	}
	
	/**
	 * application 跳转到市场 然后退出的方法
	 */
	public void finshToMarket() {
		onTerminate();
		for (Activity activity:activityList) {
			activity.finish();
		}
		activityList = null;
		Cocos2dxHelper.end();
		
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		// NEW_TASK is added because the store Intent is started from the Application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		Cocos2dxHelper.terminateProcess();
		System.exit(0);
	}

	/**
	 * app 重启的方法
	 */
	public void restartApp(){
		onTerminate();
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The finished Activities later call delActivity on this new list from onDestroy, where
		// remove finds nothing.
		activityList = new ArrayList<Activity>();
		Cocos2dxHelper.end();
		Intent intent = getBaseContext().getPackageManager()
		.getLaunchIntentForPackage(getBaseContext().getPackageName());              
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Application 的生命周期函数
	 */
	@Override
	public void onCreate() {
		LTLog.i(TAG, "onCreate Start");
		super.onCreate();
		activityList = new ArrayList<Activity>();
		instance = this;

		LTLog.i(TAG, "onCreate End");
	}
	
	@Override
	public void onLowMemory() {
		LTLog.w(TAG, "onLowMemory!!!");
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		LTLog.i(TAG, "onTerminate Start");
		super.onTerminate();
		LTLog.i(TAG, "onTerminate End");
	}
}
