/*
 * Turns each adapter step into a channel hook. The step stores its DefaultCallback in a field and
 * calls the matching abstract _X method, and the channel later answers through a public method
 * such as initSuccess or payFail, which fires the stored callback with a fixed code and message.
 * ltuserLogin and createLtOrder instead post to the SDK server through FJHttp and answer their
 * callback directly. createLtOrder needs the user id that a successful ltuserLogin stores, so the
 * calls must run platformLogin, then ltuserLogin, then createLtOrder. Logging out or switching
 * accounts clears that id.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道平台的公用流程：把适配器的各个步骤转成渠道实现的 _X 接口
 */
public abstract class BaseFunction extends NorvofenAdapter {

	/**
	 * The same URL as NorvofenDemo.NORVOFEN_CALLBACK_URL, reachable by subclasses through this
	 * class.
	 */
	protected static final String NORVOFEN_CALLBACK_URL = NorvofenDemo.NORVOFEN_CALLBACK_URL;

	/**
	 * Set from getActivity in init before _Init runs, so hooks can use it.
	 */
	public Activity activity;
	/**
	 * Config value lt_goldrate as text, or "10" when the config lacks it; it is set in init.
	 */
	public String LtGoldRate;
	/**
	 * Set on each createLtOrder from the server's orderId, even when that id is empty and the
	 * order is reported as failed.
	 */
	public String LtOrderId;
	/**
	 * Null until ltuserLogin gets a uid. createLtOrder refuses to run while it is null, and
	 * logout, loginOutSuccess and switchAccount set it back to null.
	 */
	private String mLtUserId = null;

	/**
	 * Each callback is stored by its step and fired later by the channel's answer. A success or
	 * fail method called before its step has run finds the field null.
	 */
	private DefaultCallback mInitCallback;
	private DefaultCallback mLoginCallback;
	private DefaultCallback mAntiAddictionCallback;
	private DefaultCallback mPayCallback;
	private DefaultCallback mQuitCallback;
	/**
	 * Emptied at each platformLogin, filled through AddLoginParams during the channel login, then
	 * copied into the ltuserLogin request.
	 */
	private HashMap<String, String> mLoginParams = new HashMap<String, String>();
	/**
	 * Emptied and refilled through _AddLtOrderParams on each createLtOrder.
	 */
	private HashMap<String, String> mOrderParams = new HashMap<String, String>();

	/**
	 * 游戏传入的角色与商品信息
	 */
	public static class SdkInfo {
		public String ProductId, ProductName, ProductDescript;
		public int MoneyAmount_IntFen;
		public String RoleId, RoleName, RoleLevel, RoleVipLevel, RoleFighting, Balance;
		public String ServerId, SeverName, ProfessionId, Profession, gender;
		public String PartyId, PartyName, RolePartyId, RolePartyName, Friendlist, SceneType;

		/**
		 * Copies the values from getNorvofenInfo once, at construction. Some fields read keys with
		 * other names: Balance reads RoleBalance, ServerId reads LtInstantId and SeverName reads
		 * LtInstantAlias.
		 */
		public SdkInfo(BaseFunction function) {
			Map<String, String> info = function.getNorvofenInfo();
			ProductId = get(info, "ProductId");
			ProductName = get(info, "ProductName");
			ProductDescript = get(info, "ProductDescript");
			// Parsed by Tools.ToInt: " 600 " gives 600, while a missing key ("") or "6.5" gives 0
			// and a log line.
			MoneyAmount_IntFen = Tools.ToInt(get(info, "MoneyAmount"), "金额");
			RoleId = get(info, "RoleId");
			RoleName = get(info, "RoleName");
			RoleLevel = get(info, "RoleLevel");
			RoleVipLevel = get(info, "RoleVipLevel");
			RoleFighting = get(info, "RoleFighting");
			Balance = get(info, "RoleBalance");
			ServerId = get(info, "LtInstantId");
			SeverName = get(info, "LtInstantAlias");
			ProfessionId = get(info, "professionId");
			Profession = get(info, "profession");
			gender = get(info, "gender");
			PartyId = get(info, "partyId");
			PartyName = get(info, "partyName");
			RolePartyId = get(info, "RolePartyId");
			RolePartyName = get(info, "RolePartyName");
			Friendlist = get(info, "friendlist");
			SceneType = get(info, "sceneType");
		}

		/**
		 * Missing keys and null values both become "", so none of the String fields is ever null.
		 */
		private static String get(Map<String, String> info, String key) {
			String value = info.get(key);
			return value == null ? "" : value;
		}
	}

	/**
	 * Channel hooks. Each step below stores its callback before calling its hook, so a hook may
	 * answer at once or later from a channel callback.
	 */
	public abstract void _Init();

	public abstract void _PlatformLogin();

	/**
	 * Expected to add entries with AddLtOrderParams. Entries named userid, appId, instantid,
	 * reserve, plat_type or plat_data are overwritten by createLtOrder.
	 */
	public abstract void _AddLtOrderParams();

	/**
	 * Gets the whole order response after its orderId passed the check. Throwing here makes
	 * createLtOrder report failure with code 11.
	 */
	public abstract void _AnalyseOrderData(JSONObject orderData) throws Exception;

	public abstract void _PlatformPay();

	public abstract void _UploadExample();

	public abstract void _Quit();

	public abstract void _UploadUserInfo();

	public abstract void _OnResume();

	public abstract void _OnStop();

	public abstract void _ShowToolbar();

	public abstract void _HideToolbar();

	public abstract void _antiAddictionQuery();

	@Override
	protected void init(DefaultCallback callback) {
		mInitCallback = callback;
		activity = getActivity();
		LtGoldRate = PropertyUtil.getConfig(getAppContext(), "lt_goldrate", "10");
		_Init();
	}

	public void initSuccess() {
		// Codes 10 and 11 carry success and failure here, as they do in login and ordering.
		mInitCallback.onCallback(10, "初始化成功", null);
	}

	public void initFail() {
		mInitCallback.onCallback(11, "初始化失败", null);
	}

	@Override
	protected void platformLogin(DefaultCallback callback) {
		mLoginCallback = callback;
		// Clearing keeps the parameters of an earlier login out of the next ltuserLogin request.
		mLoginParams.clear();
		_PlatformLogin();
	}

	public void AddLoginParams(String key, String value) {
		mLoginParams.put(key, value);
	}

	public void Platform_loginSuccess() {
		mLoginCallback.onCallback(10, "登录成功", null);
	}

	public void Platform_loginFail() {
		mLoginCallback.onCallback(11, "登录失败", null);
	}

	@Override
	protected void ltuserLogin(DefaultCallback callback) {
		try {
			// A copy of the channel's login parameters. The fixed keys put after it win over
			// channel entries with the same names.
			HashMap<String, String> params = new HashMap<String, String>(mLoginParams);
			params.put("app_id", getLtAppId());
			params.put("channel_id", getLtChannelId());
			// uuid is sent only when READ_PHONE_STATE is granted; otherwise the request goes
			// without it.
			if (SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
				params.put("uuid", FADevice.getUUID(getAppContext()));
			}
			params.put("plat_type", getAccessPlatform());
			// A reply that is not a JSON object, or that lacks status, throws into the catch and
			// is reported as code 11 with the exception text.
			JSONObject result = new JSONObject(FJHttp.request(NorvofenDemo.NORVOFEN_LOGIN_URL, params, "post"));
			if (result.getInt("status") == 1) {
				// A reply with status 1 but no content.uid throws before mLtUserId changes, so the
				// old value stays.
				mLtUserId = result.getJSONObject("content").getString("uid");
				// The full server reply is handed on as userdata.
				callback.onCallback(10, "登录成功", result);
			} else {
				callback.onCallback(11, "登录失败", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
		}
	}

	@Override
	protected void antiAddictionQuery(DefaultCallback callback) {
		mAntiAddictionCallback = callback;
		_antiAddictionQuery();
	}

	/**
	 * Answers the query with code 1; this class offers no other answer to it.
	 */
	public void UserType_mature() {
		mAntiAddictionCallback.onCallback(1, "成年用户", null);
	}

	public void AddLtOrderParams(String key, Object value) {
		// Values are stored as text: 600 becomes "600" and null becomes "null".
		mOrderParams.put(key, String.valueOf(value));
	}

	@Override
	protected void createLtOrder(DefaultCallback callback) {
		// Without a uid from ltuserLogin, the order is refused with code 11 and the server is
		// never called.
		if (mLtUserId == null) {
			callback.onCallback(11, "请先登录", null);
			return;
		}
		try {
			// Cleared before the hook runs, so only this order's parameters are sent.
			mOrderParams.clear();
			_AddLtOrderParams();
			HashMap<String, String> params = new HashMap<String, String>(mOrderParams);
			params.put("userid", mLtUserId);
			params.put("appId", getNorvofenInfo().get("LtAppId"));
			params.put("instantid", getNorvofenInfo().get("LtInstantId"));
			params.put("reserve", getNorvofenInfo().get("LtReserve"));
			params.put("plat_type", getAccessPlatform());
			// plat_data carries the JSON text {"version":"1"}.
			params.put("plat_data", new JSONObject().put("version", "1").toString());
			JSONObject data = new JSONObject(FJHttp.request(NorvofenDemo.NORVOFEN_ORDER_URL, params, "post"));
			// A missing orderId throws and is reported through the catch; an empty one gets its
			// own message below.
			LtOrderId = data.getString("orderId");
			Log.d(TAG, "orderId: " + LtOrderId);
			if (LtOrderId.length() <= 0) {
				callback.onCallback(11, "订单创建失败, orderid=0", null);
				return;
			}
			// The hook runs only for a non-empty id, and it runs before success is reported.
			_AnalyseOrderData(data);
			callback.onCallback(10, "订单创建成功", null);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(11, "订单创建失败", null);
		}
	}

	@Override
	protected void platformPay(DefaultCallback callback) {
		mPayCallback = callback;
		_PlatformPay();
	}

	public void paySuccess() {
		// Pay answers use codes 20 and 21.
		mPayCallback.onCallback(20, "支付成功", null);
	}

	public void payFail() {
		mPayCallback.onCallback(21, "支付失败", null);
	}

	@Override
	protected void quit(DefaultCallback callback) {
		mQuitCallback = callback;
		_Quit();
	}

	public void quitCustom() {
		// Answers the quit step with code 33 and a custom-exit message.
		mQuitCallback.onCallback(33, "自定义退出", null);
	}

	/**
	 * 渠道通知切换了账号
	 */
	public void platformSwitchAccount() {
		// Hands the account switch to the adapter's platformAccountSwitch with a fixed message.
		platformAccountSwitch("切换账号");
	}

	@Override
	protected void logout(DefaultCallback callback) {
		// Clearing the uid first means a new ltuserLogin is needed before the next order.
		mLtUserId = null;
		super.logout(callback);
	}

	/**
	 * 渠道通知账号已注销
	 */
	public void loginOutSuccess() {
		mLtUserId = null;
		// Reported to the listener with code 150, not through a stored callback.
		listenerCallBack(150, "注销成功", null);
	}

	@Override
	public void switchAccount() {
		// Drops the uid, then runs login again.
		mLtUserId = null;
		login();
	}

	@Override
	public void setCommon(Map<String, String> payInfo) {
		super.setCommon(payInfo);
		_UploadUserInfo();
	}

	@Override
	public void showToolbar() {
		_ShowToolbar();
	}

	@Override
	public void hideToolbar() {
		_HideToolbar();
	}

	@Override
	public void onResume(Activity activity) {
		// The activity argument is not passed on; hooks use the activity field set in init.
		_OnResume();
	}

	@Override
	public void onStop() {
		_OnStop();
	}
}
