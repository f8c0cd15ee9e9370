/*
 * WebView that shows a centred ProgressBar while a page loads and keeps link navigation inside
 * itself. The static createNotice puts one inside an AlertDialog sized to 80% of the screen, and
 * it closes the previous dialog on each call so at most one stays open.
 */
package com.lt.netgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class NoticeView extends WebView{

	private ProgressBar progressbar;
	/**
	 * Shared across calls so that a repeated createNotice can close the dialog it replaces.
	 */
	private static AlertDialog noticeDialog = null;

	// 监听Web事件，这里的Web事件，监听三个，页面开始加载，页面加载完成，页面跳转
	public NoticeView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		progressbar = new ProgressBar(context, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		progressbar.setLayoutParams(lp);
		// Stays hidden until MyWebViewClient.onPageStarted shows it.
		progressbar.setVisibility(View.INVISIBLE);
		addView(progressbar);
		setWebViewClient(new MyWebViewClient());// 展示一个WebView时，一定要去设定WebViewClient对事件的监听行为模式
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void createNotice(final Context context, final String title, final String url) {
		if (noticeDialog != null) {// 此处多次点击需要去做处理
			if (noticeDialog.isShowing()) {
				noticeDialog.dismiss();
			}
			noticeDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		NoticeView noticeView = new NoticeView(context,null);
		noticeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)); // 这里去做全屏显示，是把Dialog视为父容器的，不要随意的修改
		noticeView.getSettings().setJavaScriptEnabled(true);
		noticeView.loadUrl(url);

		builder.setView(noticeView);
		noticeDialog = builder.show();

		// 将Dialog大小设置为屏幕的80%
		Display display = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay();
		// The cast to int truncates, so 0.8 of 1001 pixels gives 800.
		int width = (int) (display.getWidth() * 0.8);
		int height = (int)(display.getHeight() * 0.8);
		noticeDialog.getWindow().setLayout(width, height);
	}

	// webview的内部类，监听了三个事件：页面开始加载，页面加载完成，页面被跳转
	public class MyWebViewClient extends WebViewClient {

		// 页面跳转执行
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the target in this view instead of handing it to another app.
			view.loadUrl(url);// 在当前WebView中加载需要显示的网页
			return false;
		}
		// 页面开始加载执行
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Paired with onPageFinished, which hides the bar again.
			progressbar.setVisibility(View.VISIBLE);// 这个控件让它显示出来
			super.onPageStarted(view, url, favicon);
		}
		// 页面加载完执行
		@Override
		public void onPageFinished(WebView view, String url) {
			progressbar.setVisibility(View.INVISIBLE); // 加载完后让它在窗口上不可见
			super.onPageFinished(view, url);
		}
	}
}
