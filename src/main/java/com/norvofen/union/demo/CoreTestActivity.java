/*
 * Demo activity that builds four buttons in code, each calling a NorvofenUnity entry point: login,
 * pay with a fixed order string, addInitLog and quit.
 */
package com.norvofen.union.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;

public class CoreTestActivity extends GameMainActivity {
	
	/**
	 * Used as the init log type string and starts at 1.
	 */
	private int clickCount = 1;

	public void initView(){
		LinearLayout parent = new LinearLayout(this);
		setContentView(parent);
		
		Button btnLogin = new Button(this);
		btnLogin.setText("登录");
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorvofenUnity.login();
			}
		});
		
		Button btnPay = new Button(this);
		btnPay.setText("计费");
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorvofenUnity.pay("{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, ProductName=商品名称, AppExt1=备注1}");
			}
		});
		
		Button btnEvent  = new Button(this);
		btnEvent.setText("333333333");
		btnEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clicks send types "1" through "7", one per click. After that, the button only
				// shows a toast.
				if(clickCount > 7){
					Toast.makeText(CoreTestActivity.this, "呵呵哒", Toast.LENGTH_SHORT).show();
				}else{
					NorvofenUnity.addInitLog(CoreTestActivity.this, clickCount+"");
					clickCount++;
				}
				
			}
		});
		
		
		
		
		Button btnQuit = new Button(this);
		btnQuit.setText("退出");
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorvofenUnity.quit();
			}
		});
		
		parent.addView(btnLogin);
		parent.addView(btnPay);
		parent.addView(btnEvent);
		parent.addView(btnQuit);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before initView, so it is set up before any button can be
        // pressed.
        NorvofenUnity.init(this,true,true,"");
        initView();
    }

}
