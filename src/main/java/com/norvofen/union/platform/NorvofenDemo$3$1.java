package com.norvofen.union.platform;

import android.util.Log;

import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.HttpUtil;
import com.norvofen.union.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

class NorvofenDemo$3$1 implements Runnable {
	final NorvofenDemo$3 owner;

	NorvofenDemo$3$1 (NorvofenDemo$3 owner, DefaultCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	private final DefaultCallback callback;

	@Override
	public void run () {
		try {
            // 创建登录参数
            JSONObject plat_data = new JSONObject();
            plat_data.put("version", "1");
            plat_data.put("user_name", this.owner.owner.mUserName);
            HashMap<String, String> params = new HashMap<String, String>();
            // 以下为必传参数
            params.put("app_id", owner.owner.getLtAppId());
            params.put("channel_id", this.owner.owner.getLtChannelId());
            params.put("uuid", Util.getUUID(owner.owner.getAppContext()));
            
            params.put("plat_type", owner.owner.getAccessPlatform()); // 平台id
            params.put("plat_data", plat_data.toString()); // 平台提供的数据
            // 执行用户登录
            String result = HttpUtil.request("http://sdk.example/user/platlogin", params, "post");
            
            JSONObject data =  new JSONObject(result);
            switch (data.getInt("status")) {
            case 1:
                JSONObject content = data.getJSONObject("content");
                this.owner.owner.mLtUserId = content.getString("uid");
                // 平台用户信息
                JSONObject platDataJson = data.getJSONObject("platform_data");
                this.owner.owner.mUserName = platDataJson.getString("platform_uid");

                Log.d("NorvofenAdapter", "Acme用户ID: " + this.owner.owner.mLtUserId);
                Log.d("NorvofenAdapter", "Demo用户ID: " + this.owner.owner.mUserName);
                // 登录成功回调
                callback.onCallback(10, "登录成功", data);
                break;

            default:
                // 登录失败回调
                callback.onCallback(11, "登录失败", null);
                break;
            }
		} catch (Exception e) {
            e.printStackTrace();
            callback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
		}
	}
}
