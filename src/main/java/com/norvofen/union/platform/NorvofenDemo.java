/*
 * Simulates a channel platform for NorvofenAdapter, using dialogs for user input and HTTP posts to
 * the union server. The flow depends on call order. init sets isInitSuccess, and platformLogin
 * needs it before it shows a name dialog that fills mUserName. ltuserLogin then posts that name
 * and stores the server uid in mLtUserId. createLtOrder needs mLtUserId and stores mLtOrderId.
 * platformPay asks for an amount and posts a payment notice on a pool thread, then reports through
 * mPayCallback. Results go through DefaultCallback codes: 10 success, 11 failure and 12 cancel for
 * most calls, 20/21 for pay and 30–33 for quit. mLtUserId, mUserName, mLtOrderId and mPayCallback
 * are shared between the UI thread and that pool thread.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class NorvofenDemo extends NorvofenAdapter {
	
	/**
	 * Endpoints for login, order creation and the payment notice. The same callback address
	 * receives the simulated payment posted by platformPay.
	 */
	static final String NORVOFEN_LOGIN_URL = "http://sdk.example/user/platlogin";
	static final String NORVOFEN_ORDER_URL = "http://sdk.example/order/allplat";
	static final String NORVOFEN_CALLBACK_URL = "http://sdk.example/charge_demo/notify";
	
	/**
	 * Null means no user is logged in. ltuserLogin sets it, and logout and switchAccount clear it.
	 */
	String mLtUserId = null;
	/**
	 * Holds the name typed in the login dialog until ltuserLogin succeeds, then holds the platform
	 * uid returned by the server.
	 */
	String mUserName;
	private String mLtOrderId;
	/**
	 * Kept in a field because the re-posted platformPay call and the pool thread both read it
	 * after the method has returned.
	 */
	private DefaultCallback mPayCallback;
	/**
	 * Becomes true only in init, and platformLogin refuses to show its dialog while it is false.
	 */
	private boolean isInitSuccess = false;

	@Override
	protected void antiAddictionQuery(DefaultCallback callback) {
        // 用户防沉迷信息查询接口，此处返回未知用户
        callback.onCallback(3, "未知用户", null);
	}

	@Override
	protected void createLtOrder(DefaultCallback callback) {

        // An order cannot be created before ltuserLogin has stored a user id.
        if (mLtUserId == null) { // mLtUserId通过登录获取
            callback.onCallback(11, "请先登录", null);
            return;
        }
	    /*
	     * 创建订单(非平台订单)
	     */
        try {
			HashMap<String, String> params = new HashMap<String, String>();
            // 以下为必传参数
			params.put("userid", mLtUserId);
            // The app id, instance id and reserve values come from the adapter's info map. A
            // missing key gives null in the request.
            params.put("appId", getNorvofenInfo().get("LtAppId"));
			params.put("instantid", getNorvofenInfo().get("LtInstantId"));
			params.put("reserve", getNorvofenInfo().get("LtReserve"));
            JSONObject plat_data = new JSONObject();
            plat_data.put("version", "1");

            // getAccessPlatform identifies the platform, while plat_data carries only a version
            // marker for orders.
            params.put("plat_type", getAccessPlatform()); // 平台id
            params.put("plat_data", plat_data.toString()); // 平台提供的数据
            // 请求创建订单
            String result = FJHttp.request(NORVOFEN_ORDER_URL, params, "post");

			// A reply that is not JSON, or one with no "orderId", throws here and ends in the
			// generic failure callback below.
			JSONObject data =  new JSONObject(result);
			mLtOrderId = data.getString("orderId");
			Log.d(TAG, "ltUserId: " + mLtUserId);
			Log.d(TAG, "orderId: " + mLtOrderId);
            // An empty order id is reported as failure even though the request itself succeeded.
            if (mLtOrderId == null || mLtOrderId.length() <= 0) {
                callback.onCallback(11, "订单创建失败, orderid=0", null);
            } else {
                callback.onCallback(10, "订单创建成功", null);
            }
		} catch (Exception e) {
            callback.onCallback(11, "订单创建失败", null);
            e.printStackTrace();
		}
	}

	@Override
	public void hideToolbar() {
        printToast("隐藏工具条");
	}
	
	@Override
	protected void init(DefaultCallback callback) {
        isInitSuccess = true;
        callback.onCallback(10, "初始化成功", null);
	}

	@Override
	protected void logout(DefaultCallback callback) {
        mLtUserId = null;
        super.logout(callback);
	}

	@Override
	protected void ltuserLogin(DefaultCallback callback) {
	    /*
		 * 用户登录到服务器以获取用户的唯一ID
		 */
		if (mUserName == null) {
            // mUserName is set only by the platformLogin dialog, so platformLogin must come first.
            // A blank name typed there is not null and passes this check.
            callback.onCallback(11, "请先登录", null);
            return;
        }
        try {
            JSONObject plat_data = new JSONObject();
            plat_data.put("version", "1");
            plat_data.put("user_name", mUserName);
			// 创建登录参数
            HashMap<String, String> params = new HashMap<String, String>();
            // 以下为必传参数
            params.put("app_id", getLtAppId());
            params.put("channel_id", getLtChannelId());
            // The device UUID is sent only when READ_PHONE_STATE has been granted, and is left out
            // otherwise.
            if (SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                params.put("uuid", FADevice.getUUID(getAppContext()));
            }
            
            params.put("plat_type", getAccessPlatform()); // 平台id
            params.put("plat_data", plat_data.toString()); // 平台提供的数据
            /*
             * 执行用户登录，返回结果中 status 为 1 表示成功
             */
            String response = FJHttp.request(NORVOFEN_LOGIN_URL, params, "post");
            // The request is blocking, so this method must not be called on the UI thread.
            JSONObject result =  new JSONObject(response);
            // 解析登陆结果
            switch (result.getInt("status")) {
                // Only status 1 counts as success. A missing "content", "uid" or "platform_data"
                // throws and is reported through the exception branch.
                case 1:
                    JSONObject content = result.getJSONObject("content");
                    mLtUserId = content.getString("uid");
                    // 平台用户信息
                    JSONObject platDataJson = result.getJSONObject("platform_data");
                    // The user name is replaced by the server's platform_uid, so later pay notices
                    // carry that value.
                    mUserName = platDataJson.getString("platform_uid");
                    Log.d(TAG, "Acme用户ID: " + mLtUserId);
                    Log.d(TAG, "Demo用户ID: " + mUserName);
                    // 登录成功回调
                    callback.onCallback(10, "登录成功", result);
                    break;
                // Every status other than 1 produces the same failure callback, and mLtUserId
                // keeps its earlier value.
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

	@Override
	protected void platformLogin(final DefaultCallback callback) {
	    /*
         * 此处可添加渠道SDK登录逻辑。
         */
        if (isInitSuccess) {
            // 通过登录对话框输入用户名
            float d = getActivity().getResources().getDisplayMetrics().density;
            final LinearLayout ll_edittext = new LinearLayout(getActivity());
            ll_edittext.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The padding is 10 dp turned into pixels, for example 20 px at density 2.0.
            ll_edittext.setPadding((int) (10 * d), (int) (10 * d), (int) (10 * d), (int) (10 * d));
            ll_edittext.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv_usernamehint = new TextView(getActivity());
            tv_usernamehint.setText("用户名：");
            ll_edittext.addView(tv_usernamehint, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            final EditText et_username = new EditText(getActivity());
            et_username.setHint("用户名为admin0~admin9");
            ll_edittext.addView(et_username, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // The dialog cannot be cancelled, so only the two buttons close it and one callback is
            // always made.
            dialog.setCancelable(false);
            dialog.setTitle("用户登录：");
            dialog.setView(ll_edittext);
            dialog.setPositiveButton("登陆", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed and not checked, and the server decides whether it is
                    // valid.
                    mUserName = et_username.getText().toString().trim();
                    callback.onCallback(10, "登录成功", null);
                }
            });
            dialog.setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCallback(12, "登录取消", null);
                }
            });
            dialog.show();
        } else {
            // Without a successful init, no dialog is shown and code 11 is returned at once.
            callback.onCallback(11, "未初始化", null);
        }
	}

	@Override
	protected void platformPay(final DefaultCallback callback) { // 测试环境模拟支付
        // The callback is stored before the thread check, so the re-posted call and the later
        // network thread both see it.
        mPayCallback = callback;
        // AlertDialog must be built on the main thread. Calls from other threads re-post this
        // method to the main handler and return.
        if (!FAApk.isUiThread ()) {
            FAApk.getMainHandler ().post (new Runnable () {
                @Override
                public void run () {
                    platformPay(mPayCallback);
                }
            });
        } else {
            float d = getActivity().getResources().getDisplayMetrics().density;
            final LinearLayout ll_edittext = new LinearLayout(getActivity());
            ll_edittext.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ll_edittext.setPadding((int) (10 * d), (int) (10 * d), (int) (10 * d), (int) (10 * d));
            ll_edittext.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv_moneyhint = new TextView(getActivity());
            tv_moneyhint.setText("支付金额：");
            ll_edittext.addView(tv_moneyhint, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            final EditText et_money = new EditText(getActivity());
            et_money.setHint("单位：分");
            et_money.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The amount field starts with the "MoneyAmount" value from the info map, in fen.
            et_money.setText(getNorvofenInfo().get("MoneyAmount"));
            ll_edittext.addView(et_money, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("确认支付：");
            dialog.setView(ll_edittext);
            dialog.setPositiveButton("支付", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String money = et_money.getText().toString().trim();
                    int amount;
                    // Input that cannot be parsed becomes 0. For example "abc" gives 0, so the
                    // error dialog appears.
                    try {
                        amount = Integer.parseInt(money);
                    } catch (NumberFormatException e) {
                        // 非法输入按金额不正确处理
                        amount = 0;
                    }
                    // For a zero or negative amount only the error dialog appears and no pay
                    // callback is made. For example "100" instead sends 100 fen to requestServer.
                    if (amount <= 0) {
                        new AlertDialog.Builder(getActivity()).setMessage("支付金额不正确")
                                .setPositiveButton("确定", null).show();
                    } else {
                        requestServer(amount);
                    }
                }

                private void requestServer(final int money) {
                    // The post runs on a pooled thread because Android forbids network requests on
                    // the main thread, so mPayCallback is also called on that thread.
                    FJThread.getCachedPool().execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("user_name", mUserName);
                                params.put("lt_userid", mLtUserId);
                                params.put("money", money + "");
                                params.put("lt_orderid", mLtOrderId);
                                // The current time in milliseconds stands in for the platform
                                // order number.
                                params.put("platform_orderid", System.currentTimeMillis() + "");
                                String response = FJHttp.request(NORVOFEN_CALLBACK_URL, params, "post");
                                // Only the exact body "success" counts as paid, and any other
                                // reply or exception gives code 21.
                                if ("success".equals(response)) {
                                    mPayCallback.onCallback(20, "支付成功", null);
                                } else {
                                    mPayCallback.onCallback(21, "支付失败", null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mPayCallback.onCallback(21, "支付失败", null);
                            }
                        }
                    });
                }
            });
            dialog.setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCallback(12, "登录取消", null);
                }
            });
            dialog.show();
        }
	}

	@Override
	protected void quit(final DefaultCallback callback) {
        // 通过对话框选择模拟的退出结果
	    if (!FAApk.isUiThread ()) {
            FAApk.getMainHandler ().post (new Runnable () {
                @Override
                public void run () {
                    quit(callback);
                }
            });
        } else {
            // Quit is simulated: the chosen list item decides which result code is sent.
            AlertDialog.Builder isExit = new AlertDialog.Builder(getActivity());
            isExit.setTitle("选择退出结果：").setIcon(android.R.drawable.ic_dialog_info);
            String[] items = new String[] { "退出成功", "退出失败", "退出取消", "自定义退出" };
            // Item 0 starts selected, but the listener runs only when an item is tapped.
            isExit.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        callback.onCallback(30, "退出成功", null);
                        // Only a successful quit finishes the activity, and it does so after the
                        // callback.
                        getActivity().finish();
                        break;

                    case 1:
                        callback.onCallback(31, "退出失败", null);
                        break;

                    case 2:
                        callback.onCallback(32, "退出取消", null);
                        break;
                    // Code 33 falls through to default, which only breaks.
                    case 3:
                        callback.onCallback(33, "自定义退出", null);
                    default:
                        break;
                    }
                    // Every choice closes the dialog after its callback.
                    dialog.dismiss();
                }
            }).show();
        }
	}

	@Override
	public void showToolbar() {
        printToast("显示工具条");
	}

	@Override
	public void switchAccount() {
        // The user id is cleared before login starts again, so createLtOrder fails until the new
        // login finishes.
        mLtUserId = null;
        login();
    }

	// 供支付通知线程读取当前的支付回调与订单号
	DefaultCallback currentPayCallback() {
		// Null until the first platformPay call.
		return mPayCallback;
	}

	/**
	 * Null until createLtOrder has parsed an "orderId" from a server reply.
	 */
	String currentLtOrderId() {
		return mLtOrderId;
	}
}
