/*
 * Shows a full-screen overlay with a progress bar while textures reload. reloadTexOneByOne posts
 * the current and total counts to GameHandler. updateReloadView takes the same counts: it builds
 * the overlay on first use, updates its text and bar, and removes it once the count reaches the
 * total. reloadLayoutId holds the overlay's view id and is -1 while no overlay exists.
 */
package com.lt.netgame.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.solrolin.xiyou.install.R;

public class TextureCache {
	
	private static int reloadLayoutId = -1;

	public static int getReloadLayoutId() {
		return reloadLayoutId;
	}

	public static void initReload() {
		GameHandler.getInstance().sendEmptyMessage(GameHandler.MSG_INIT_RELOADTEXTURE);
	}
	
	public static void initReloadView() {

		// The -1 check keeps repeated progress updates from adding a second overlay.
		if (reloadLayoutId == -1) {
			LayoutInflater inflater = (LayoutInflater) Game.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout reloadLayout = (FrameLayout) inflater.inflate(R.layout.lt_netgame_layout_reload, null);
			Game.getInstance().addContentView(reloadLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT));
			
			Bitmap bmp = BitmapFactory.decodeResource(Game.getInstance().getResources(), R.drawable.lt_netgame_update_back);
			View fl = Game.getInstance().findViewById(R.id.lt_netgame_layout_reload);
			fl.setBackgroundDrawable(new BitmapDrawable(bmp));

			reloadLayoutId = reloadLayout.getId();
		}
	}
	
	public static void reloadTexOneByOne(int currentLoad, int totalLoad) {
		if (currentLoad >= totalLoad) {
			// The completing update is delayed by 500 ms, while earlier ones are posted at once.
			GameHandler.getInstance().postMsgDelay(500L, GameHandler.MSG_RELOADTEXTURE_PRO, new int[] {currentLoad, totalLoad}, NetGameApp.getInstance().getString(R.string.lt_netgame_string_tip_reload_texture));
		} else {
			GameHandler.getInstance().postMsg(GameHandler.MSG_RELOADTEXTURE_PRO, new int[] {currentLoad, totalLoad}, new String[] {NetGameApp.getInstance().getString(R.string.lt_netgame_string_tip_reload_texture)});
		}
	}

	public static void setReloadLayoutId(int reloadLayoutId) {
		TextureCache.reloadLayoutId = reloadLayoutId;
	}
	
	public static void updateReloadView(int currentLoad, int totalLoad) {

		if (currentLoad >= totalLoad) {
			
			ViewGroup decorView = (ViewGroup) Game.getInstance().findViewById(android.R.id.content);
			
			View view = Game.getInstance().findViewById(reloadLayoutId);
			// If either view is missing, nothing is removed and reloadLayoutId keeps its value.
			if (view != null && decorView != null) {
				view.setBackgroundDrawable(null);
				decorView.removeView(view);
				reloadLayoutId = -1;
				
				System.gc();
			}

		} else {
			
			initReloadView();

			TextView tv = (TextView) Game.getInstance().findViewById(R.id.lt_netgame_reload_progress_text);
			tv.setText(Game.getInstance().getString(R.string.lt_netgame_string_tip_reload_texture)+currentLoad+"/"+totalLoad);
			ProgressBar pg = (ProgressBar) Game.getInstance().findViewById(R.id.lt_netgame_reload_progress_bar1);
			// Example: 3 of 8 gives 0.375 * 100 = 37 percent. A count of 0 of 0 takes the removal
			// branch instead, so it does not reach this division.
			pg.setProgress((int) (((float)currentLoad / (float)totalLoad) * 100));
			
		}
	}
}
