/*
 * Plays a full-screen, non-cancelable video dialog over an activity and calls VPCallback.videoEnd
 * when the video finishes or is skipped. play builds the dialog once, then wires the video view,
 * the completion listener and the skip button. pause saves the position and resume seeks back to
 * it. Completion and skip both dismiss the dialog and set it to null, so the next play call builds
 * a fresh one.
 */
package com.lt.netgame.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lt.netgame.NetGameApp;
import com.solrolin.xiyou.install.R;

public class VideoPlayer {

	private Activity act;
	private Dialog videoDialog;
	private String videoFile;
	private int playPos;
	private VideoView videoView;
	private VPCallback vpcallback;
	
	public VideoPlayer(Activity act, VPCallback vpcallback) {
		this.act = act;
		this.vpcallback = vpcallback;
	}
	
	public String getVideoFile() {
		return videoFile;
	}
	
	public void pause() {
		if(videoDialog != null && videoDialog.isShowing() && videoView != null) {
			// Saved in milliseconds for resume's seekTo.
			playPos = videoView.getCurrentPosition();
			videoView.pause();
		}
	}
	
	public void play(String videofile) {
		videoFile = videofile;
		// While the dialog is showing, a call only records the new file name and does not restart
		// playback.
		if(videoDialog == null || !videoDialog.isShowing()) {
			// An existing dialog that is not showing is reused without inflating again.
			if(videoDialog == null) {
				videoDialog = new Dialog(act, R.style.VideoDialogStyle);
				videoDialog.setCancelable(false);
				videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				videoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				LayoutInflater inflater = (LayoutInflater) act
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout layout = null;
				layout = (RelativeLayout) inflater.inflate(
						R.layout.lt_netgame_dialog_video, null);
				videoDialog.setContentView(layout);
			}
			videoView = (VideoView) videoDialog
					.findViewById(R.id.lt_netgame_video_view);
			// 非绝对路径时播放包内的默认视频资源
			if(!videoFile.startsWith("/")) {
				String uri = "android.resource://" + NetGameApp.getInstance().getPackageName() + "/" + R.raw.start;
				videoView.setVideoURI(Uri.parse(uri));
				videoView.start();
			} else {
				videoView.setVideoPath(videoFile);
			}
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The callback runs before playback stops and the dialog closes.
					vpcallback.videoEnd(VideoPlayer.this);
					videoView.stopPlayback();
					videoDialog.dismiss();
					// After this, the guards in pause, resume and skip fail until play runs again.
					videoDialog = null;
				}
			});
			Button skip = (Button) videoDialog
					.findViewById(R.id.lt_netgame_video_skip);
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					skip();
				}
			});
			videoView.start();
			videoDialog.show();
		}
	}
	

	public void resume() {
		if(videoDialog != null && videoDialog.isShowing() && videoView != null) {
			// Restores the position saved by pause, which is 0 if pause never ran.
			videoView.seekTo(playPos);
			videoView.start();
		}
	}
	
	public void skip() {
		if(videoDialog != null && videoDialog.isShowing() && videoView != null) {
			vpcallback.videoEnd(VideoPlayer.this);
			videoView.stopPlayback();
			videoDialog.dismiss();
			videoDialog = null;
		}
	}

}
