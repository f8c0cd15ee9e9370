package com.norvofen.union.platform;

import com.norvofen.union.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

class NorvofenDemo$5$1 implements Runnable {
	final NorvofenDemo$5 owner;

	NorvofenDemo$5$1 (NorvofenDemo$5 owner, int money) {
		this.owner = owner;
		this.money = money;
	}

	private final int money;

	@Override
	public void run () {
		try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_name", this.owner.owner.mUserName);
            params.put("lt_userid", this.owner.owner.mLtUserId);
            params.put("money", money + "");
            params.put("lt_orderid", this.owner.owner.currentLtOrderId());
            params.put("platform_orderid", System.currentTimeMillis() + "");
            String result = HttpUtil.request("http://sdk.example/charge_demo/notify", params, "post");
            JSONObject data =  new JSONObject(result);
            switch (data.getInt("status")) {
            case 1:
                this.owner.owner.currentPayCallback().onCallback(20, "支付成功", null);
                break;
            default:
                this.owner.owner.currentPayCallback().onCallback(21, "支付失败", null);
            }
		} catch (Exception e) {
		}
	}
}
