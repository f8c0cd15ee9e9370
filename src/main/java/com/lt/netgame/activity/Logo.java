/*
 * Launch splash Activity that shows a logo and then hands off to the Update Activity. If an Update
 * instance already exists, it skips the logo and starts Update at once. Otherwise, with
 * access_platform "mobile" it initialises the SDK, and with any other value it lets the SDK show
 * channel logos. Both of these paths end by showing the default logo for two seconds on a worker
 * thread, then starting Update and finishing.
 */
package com.lt.netgame.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.LogoCallBack;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.surprise.pluginSdk.plugin_core.Plugin_Util;

/*
 * CalssName 	: Logo
 * Comment   	: 启动logo，主要用来显示logo
 * */
public class Logo extends Activity {
	private final static String TAG = "NetGame Logo";

    /**
     * 释放启动logo所占用内存
     */
    private void release(){
        // Clearing the bitmap before System.gc drops the view's reference so the logo memory can
        // be reclaimed; any exception is only logged.
        try{
            ImageView imageLogo = (ImageView)findViewById(R.id.lt_netgame_image_logo);
            imageLogo.setImageBitmap(null);
            System.gc();
        }catch(Exception e){
            LTLog.printStackTrace(e);
        }
    }

	private Runnable startUpdateWithLogo = new Runnable() {
		@Override
		public void run() {
			
			setChannelLogo(R.drawable.lt_netgame_lt_logo, Color.WHITE); // 直接展示默认的标志
			// This runs on a worker thread, so the sleep holds the logo without blocking the UI.
			// The finally block starts Update even if the sleep is interrupted.
			try 
			{
				// start next Activity 2 second
				Thread.sleep(2000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				Intent intent = new Intent(Logo.this, com.lt.netgame.activity.Update.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityUtil.zoomAnim(Logo.this);
				startActivity(intent);
				finish();
			}
		}
	};
	
	private Runnable startUpdate = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(Logo.this,com.lt.netgame.activity.Update.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityUtil.zoomAnim(Logo.this);
			// 腾讯平台启动时透传启动参数
			if(Norvofen.getInstance().getConfig(NetGameApp.getInstance(),"access_platform", "unknow").equals("tencent")){
				Bundle bundle = getIntent().getExtras();
				if(bundle!=null){
					intent.putExtras(bundle);
				}
			}
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onStart() {
		LTLog.i(TAG, "onStart Start");
		super.onStart();
		LTLog.i(TAG, "onStart End");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LTLog.i(TAG, "onCreate Start");
		super.onCreate(savedInstanceState);

		NetGameApp.getInstance().addActivity(this);

		ActivityUtil.setScreenOn(this.getWindow());
		ActivityUtil.setSensorLand(this);
		
		setContentView(R.layout.lt_netgame_activity_logo);

		// When an Update instance exists, startUpdate goes straight there with no logo and no SDK
		// setup.
		if (Update.getInstance(1) != null) {
			new Thread(this.startUpdate).start();
		} else {
			if(Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow").equals("mobile")){
				Norvofen.getInstance().init(this, new NorvofenListener() {
					@Override
					public void onCallBack(String json) {
						new Thread(startUpdateWithLogo).start();
					}
				}, true, true);  // 在此处进行SDK的初始化
			} else {
				Norvofen.getInstance().startLogo(this, new LogoCallBack() {
					
					@Override
					public void showLogo(int imgId, int color) {
						setChannelLogo(imgId, color);
					}
					
					@Override
					public void endLogo() {
						new Thread(startUpdateWithLogo).start();
					}
				});
			}
		}

		LTLog.i(TAG, "onCreate End");

		Plugin_Util.init(this);
	}

	@Override
	protected void onDestroy() {
		
		this.release();
		
		NetGameApp.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// Both branches return false and super is never called, so no key, Back included, gets the
		// default Activity handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return false;
	}
	
	/**
	 * 根据输入，在UI线程展示该Logo资源和背景色
	 * @param imgId
	 * @param color
	 */
	private void setChannelLogo(final int imgId, final int color) {
    	// Callers include worker threads, so the view changes are posted to the UI thread.
    	runOnUiThread(new Runnable() {
			public void run() {
				LTLog.i(TAG, "setLogo imgId:" + imgId + ",color:" + color);
				
				
				((ImageView) findViewById(R.id.lt_netgame_image_logo)).setImageBitmap(null);
                ((FrameLayout) findViewById(R.id.lt_netgame_layout_logo)).setBackgroundColor(color);

                // The old bitmap is cleared first. RGB_565 uses 2 bytes per pixel, so a 1280x720
                // logo takes 1,843,200 bytes instead of 3,686,400 with ARGB_8888.
                Bitmap logoPic = ActivityUtil.createBitmap(getResources(), imgId, Bitmap.Config.RGB_565);

                ((ImageView) findViewById(R.id.lt_netgame_image_logo)).setImageBitmap(logoPic);

				LTLog.i(TAG, "setLogo End");
			}
		});
    }
}
