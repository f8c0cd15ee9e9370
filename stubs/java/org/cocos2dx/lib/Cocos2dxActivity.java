/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): a plain view
 * stands for the GL surface, and one game thread of its own runs what is sent to the GL thread,
 * in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

	private static ExecutorService glThread = Executors.newSingleThreadExecutor();

	private View glSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glSurfaceView = new View(this);
		glSurfaceView.setBackgroundColor(Color.DKGRAY);
		setContentView(glSurfaceView);
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}

	public View getGLSurfaceView() {
		return glSurfaceView;
	}
}
