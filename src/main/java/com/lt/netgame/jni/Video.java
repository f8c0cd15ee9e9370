/*
 * Bridges video playback between native code and one VideoPlayer bound to the Game activity.
 * playVideoInGame only posts MSG_PLAY_VIDEO with the file name. playVideo creates the player on
 * first use, and when a video ends, nativeVideoOver runs on the GL thread with that player's file.
 */
package com.lt.netgame.jni;

import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.video.VPCallback;
import com.lt.netgame.video.VideoPlayer;

public class Video {
	
	/**
	 * Created once by checkGameVP and reused for every later video.
	 */
	private static VideoPlayer gameVP=null;
	
	private static void checkGameVP(){
		if(gameVP==null){
			gameVP=new VideoPlayer(Game.getInstance(), new VPCallback() {
				
				@Override
				public void videoEnd(final VideoPlayer vp) {
					Game.getInstance().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							nativeVideoOver(vp.getVideoFile());
						}
					});
				}
			});
		}
	}
	
	
	public static native void nativeVideoOver(String file);
	
	
	/**
	 * Pause and resume do nothing until playVideo has created the player.
	 */
	public static void pauseVideoInGame(){
		if(gameVP!=null)
			gameVP.pause();
	}
	
	
	public static void playVideo(String file){
		checkGameVP();
		gameVP.play(file);
	}
	
	public static void playVideoInGame(String file){
		String[] args=new String[1];
		args[0]=file;
		GameHandler.getInstance().postMsg(GameHandler.MSG_PLAY_VIDEO, null,args);
	}
	
	public static void resumeVideoInGame(){
		if(gameVP!=null)
			gameVP.resume();
	}
}
