/*
 * Launch activity that goes full-screen and then either shows a configured logo for a set time or
 * hands off at once to the next activity. When the mobile_memory config is "true", it first runs
 * NorvofenUnity.sendBasicParams. If memory is short, the logo is skipped, and the static
 * isShowExitPage flag keeps endLogo from leaving while the exit dialog is up. The logoCallback
 * field builds the logo view in showLogo. Its endLogo opens the activity that handles a fixed
 * action inside this package and then finishes the splash.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.norvofen.union.util.PropertyUtil;

/**
 * 启动Activity类
 */
public class SplashActivity extends Activity {

	private static final String TAG = ClassLoader.class.getName();

	/**
	 * NorvofenUnity.sendBasicParams sets this on low memory. endLogo reads it so that the splash
	 * stays open behind the warning dialog.
	 */
	public static boolean isShowExitPage = false;

	public static Activity Instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This static field refers to the most recently created splash activity.
		Instance = this;
		// The window feature must be requested before any content is added. showLogo adds the logo
		// view later through addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String mobileMemory = PropertyUtil.getConfig(this, "mobile_memory", "false").trim();
		// Only the exact text "true", after trimming, turns on the memory check. "TRUE" or "yes"
		// skip it and go straight to the logo.
		if ("true".equals(mobileMemory)) {
			boolean isMemoryMsg = NorvofenUnity.sendBasicParams(this);
			// When memory is short, no logo is scheduled; the warning dialog's confirm button ends
			// the process.
			if (!isMemoryMsg){
				startLogo(this, logoCallback);
			}
		}else {
			startLogo(this, logoCallback);
		}

	}


	/**
	 * Same flow as Norvofen.startLogo, but the show time defaults to 3000 ms, so the logo appears
	 * whenever the drawable exists.
	 */
	public void startLogo(Activity activity, LogoCallBack callback) {
		// 获取Logo图片
		String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		// 获取Logo显示时间（毫秒）
		String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "" + 3000);
		if (!"".equals(name) && !"".equals(bgcolor) && !"".equals(showtime) && bgcolor.startsWith("#")) {
			try {
				Log.i(TAG, "Enter");

				// 获取Logo图片资源ID，并去掉可能会加上的文件后缀
				name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
				Log.i(TAG, "name = " + name);

				final int logoImg = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
				Log.i(TAG, "logoImg = " + logoImg);


				// 获取Logo背景色，16进制字符串 去掉开头的#
				bgcolor = bgcolor.substring(1);
				Log.i(TAG, "bgcolor = " + bgcolor);


				// 获取Logo背景色，透明度和RGB，然后转换为十进制
				long bgcolor2 = Long.parseLong(bgcolor, 16);
				final int logoBgcolor = (int) bgcolor2;
				Log.i(TAG, "logoBgcolor = " + logoBgcolor);

				// 获取Logo显示时间（毫秒）
				int logoShowtime = Integer.parseInt(showtime);
				Log.i(TAG, "logoShowtime = " + logoShowtime);

				// 判断图片和显示时间是否合法
				if (logoImg > 0 && logoShowtime > 0) {
					Handler handler = new Handler(Looper.getMainLooper());
					final LogoCallBack logoCallBack = callback;
					// 调用SDK Logo展示接口
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "展示Logo封面");
							logoCallBack.showLogo(logoImg, logoBgcolor);
						}
					}, 0);

					// 调用SDK Logo关闭接口
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "关闭Logo封面");
							logoCallBack.endLogo();
						}
					}, logoShowtime);

					// This return skips the immediate endLogo below; the delayed task calls it
					// instead.
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}

		Log.d(TAG, "无需展示Logo");

		// Every path that shows no logo, including parse failures, ends here at once.
		callback.endLogo();
	}

	/**
	 * Logo接口对象
	 */
	private LogoCallBack logoCallback = new LogoCallBack() {
		// 关闭Logo
		@Override
		public void endLogo() {
			// Navigation is skipped while the memory warning is pending, so the dialog's activity
			// stays in front.
			if (!SplashActivity.isShowExitPage){
				// 创建Intent对象
				Intent intent = new Intent();
				// 设置Intent Action属性
				intent.setAction("joymeng.intent.action.SPLASH");
				// 限定为当前应用的包名
				intent.setPackage(getPackageName());
				// 启动Activity
				startActivity(intent);
				// Finishing the splash keeps the back key from returning to it from the next
				// screen.
				finish();
			}
		}

		// 打开Logo
		@Override
		public void showLogo(int id, int bgcolor) {
			// 创建Logo视图并设置显示Logo
			ImageView image = new ImageView(SplashActivity.this);
			image.setImageResource(id);
			image.setClickable(true);
			image.setScaleType(ScaleType.CENTER_INSIDE);

			// 创建Layout对象并设置背景色
			RelativeLayout layout = new RelativeLayout(SplashActivity.this);
			// bgcolor is an ARGB int, as produced by startLogo from the hex config value.
			layout.setBackgroundColor(bgcolor);

			// 创建Layout参数并设置图片内容
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 设置居中显示
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// 将图片添加到Layout上
			layout.addView(image, rlp);

			// 创建Layout参数并设置全屏显示
			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// 将Layout添加到ContentView上
			SplashActivity.this.addContentView(layout, rlp2);
		}
	};


}
