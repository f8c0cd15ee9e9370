/*
 * Provides the abstract base that hooks a Unity or plain Android host to one channel platform,
 * chosen at run time by create() from configuration through reflection. Public entry points move
 * their work to the main thread, call an abstract or overridable platform hook with a
 * DefaultCallback, and translate that hook's result code into an outward code. listenerCallBack
 * then delivers the outward code as a JSON string to a NorvofenListener, a Unity GameObject, or
 * both. One of the public init overloads must run first, because it stores the Activity, context
 * and config values that the other methods read. Login chains platformLogin, ltuserLogin and
 * antiAddictionQuery, while pay and setCommon merge their fields into one shared map, mPayInfo.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配器基类
 *
 */
public abstract class NorvofenAdapter {

    /**
     * Set only by the listener overload of init. While it is null, listenerCallBack skips delivery
     * to a listener.
     */
    private NorvofenListener mListener = null;
    /**
     * Method name on the Unity GameObject "SDKLinkUI" that receives callbacks. Set only by the
     * Unity overload of init.
     */
    private String unityCallbackName = null;
    private String mLtAppId;
    private String mLtChannelId;
    private Activity mActivity;
    private Context mAppContext;
    private boolean isFullScreen = false;
    private boolean isLandScape = false;

    public static final String TAG = "NorvofenAdapter";
    /**
     * True only when config "norvofen_debug" is exactly "true". The match is case-sensitive, so
     * "TRUE" leaves debug off.
     */
    private boolean isDebug;

    /**
     * Only reads configuration from the context. The adapter it returns has no Activity or
     * listener yet, so one of the public init overloads must be called before any other method.
     */
    public static NorvofenAdapter create(Context context) {
        // A non-empty "platform_smali" overrides "access_platform". The first letter is
        // upper-cased to form the class name, so "demo" loads com.norvofen.union.platform.NorvofenDemo.
        String access_platform = PropertyUtil.getConfig(context, "access_platform", "");
        Log.d(TAG, "access_platform: " + access_platform);
        String platform_smali = PropertyUtil.getConfig(context, "platform_smali", "");
        if (!platform_smali.equals("")) {
            access_platform = platform_smali;
        }
        if (!"".equals(access_platform)) {
            try {
                // Only the first character changes and the rest of the name is kept as written, so
                // "myPlat" becomes "MyPlat".
                access_platform = access_platform.substring(0, 1).toUpperCase(Locale.getDefault()) + access_platform.substring(1);
                String className = "com.norvofen.union.platform.Norvofen" + access_platform;
                Class<?> adapterClass = Class.forName(className);
                NorvofenAdapter adapter = (NorvofenAdapter) adapterClass.newInstance();
                Log.d(TAG, "load Adapter: " + className);
                return adapter;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Returns null when no platform is configured, and also when the class is missing, is not
        // an NorvofenAdapter, or has no public no-arg constructor.
        return null;
    }


    //loading进度条
    private ProgressDialog mLoginDialog;

    /**
     * Shared store for the fields parsed by pay and setCommon. Entries are added or overwritten,
     * never removed one by one, so values from earlier calls persist until onDestroy.
     */
    private Map<String, String> mPayInfo = new HashMap<>();
    /**
     * Holds the raw "access_platform" value read in init. It does not include the "platform_smali"
     * override or the capitalisation that create() applies.
     */
    private String mAccessPlatform;

    protected Activity getActivity() {
        return mActivity;
    }

    protected Context getAppContext() {
        return mAppContext;
    }

    protected boolean isFullScreen() {
        return isFullScreen;
    }

    protected boolean isLandScape() {
        return isLandScape;
    }

    protected String getAccessPlatform() {
        return mAccessPlatform;
    }

    protected String getLtAppId() {
        return mLtAppId;
    }

    protected String getLtChannelId() {
        return mLtChannelId;
    }

    /**
     * A key absent from the JSON is left out of the map rather than stored as null. A
     * JSONException on one key is caught, so the remaining keys are still copied.
     */
    private void setData(Map<String, String> hashMap, JSONObject json, String key) {
        if (json.has(key)) {
            try {
                String value = json.getString(key);
                if (value == null) {
                    value = "null";
                }
                hashMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public NorvofenAdapter() {

    }

    /**
     * Copies only the whitelisted keys below, so any other field in the JSON is dropped. If
     * parsing fails, the exception is caught and the map holds whatever was copied before the
     * failure, which for unparseable input is nothing.
     */
    public Map<String, String> getPayInfo(String jsonData) {
        HashMap<String, String> payInfo = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject == null) {
                return payInfo;
            }
            setData(payInfo, jsonObject, "LtJoyId");
            setData(payInfo, jsonObject, "LtAppId");
            setData(payInfo, jsonObject, "LtInstantId");
            setData(payInfo, jsonObject, "LtInstantAlias");
            setData(payInfo, jsonObject, "LtReserve");
            setData(payInfo, jsonObject, "AppName");
            setData(payInfo, jsonObject, "RoleId");
            setData(payInfo, jsonObject, "RoleName");
            setData(payInfo, jsonObject, "RoleLevel");
            setData(payInfo, jsonObject, "RoleFighting");
            setData(payInfo, jsonObject, "RoleVipLevel");
            setData(payInfo, jsonObject, "RoleBalance");
            setData(payInfo, jsonObject, "RolePartyName");
            setData(payInfo, jsonObject, "ProductId");
            setData(payInfo, jsonObject, "ProductName");
            setData(payInfo, jsonObject, "ProductIcon");
            setData(payInfo, jsonObject, "ProductDescript");
            setData(payInfo, jsonObject, "MoneyAmount");
            setData(payInfo, jsonObject, "AppExt1");
            setData(payInfo, jsonObject, "AppExt2");
            setData(payInfo, jsonObject, "roleCTime");
            setData(payInfo, jsonObject, "sceneType");
            setData(payInfo, jsonObject, "professionId");
            setData(payInfo, jsonObject, "profession");
            setData(payInfo, jsonObject, "gender");
            setData(payInfo, jsonObject, "RolePartyId");
            setData(payInfo, jsonObject, "partyId");
            setData(payInfo, jsonObject, "partyName");
            setData(payInfo, jsonObject, "friendlist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payInfo;
    }

    /**
     * 初始化 -- 带LtsdkListener回调的方法
     *
     * @param listener
     */
    public final void init(final Activity activity, final NorvofenListener listener, final boolean isFullScreen, final boolean isLandScape) {
        // Off the main thread, this posts the same call to the main handler and returns at once.
        // The body below therefore always runs on the UI thread, but the caller returns before
        // initialisation has happened.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init(activity, listener, isFullScreen, isLandScape);
                }
            });
            return;
        }

        // The activity must be non-null, since the application context is taken from it. The
        // context has to be stored before the config reads below, which go through
        // getAppContext().
        mActivity = activity;
        mAppContext = mActivity.getApplicationContext();
        this.mListener = listener;
        this.isFullScreen = isFullScreen;
        this.isLandScape = isLandScape;


        mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
        mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
        mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");

        String platformDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false");
        isDebug = platformDebug.equals("true");
        if (isDebug) {
            printToast("LTSDK测试模式，上线前请修改");
        }
        // The subclass reports its own initialisation through this callback. Code 10 becomes 100
        // and any other code becomes 101.
        init(new DefaultCallback() {
            @Override
            public void onCallback(int code, String msg, Object userdata) {
                switch (code) {
                    case 10: {
                        listenerCallBack(100, msg, null);
                    }
                    break;

                    default: {
                        listenerCallBack(101, msg, null);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 初始化 -- 带unityCallbackName回调的方法
     *
     * @param unityCallbackName
     */
    public final void init(final Activity activity, final boolean isFullScreen, final boolean isLandScape, final String unityCallbackName) {
        // Mirrors the listener overload but sets only unityCallbackName. Neither overload clears
        // the other's target, so after calling both, every callback goes to both the listener and
        // Unity.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init(activity, isFullScreen, isLandScape, unityCallbackName);
                }
            });
            return;
        }

        mActivity = activity;
        mAppContext = mActivity.getApplicationContext();
        this.unityCallbackName = unityCallbackName;
        this.isFullScreen = isFullScreen;
        this.isLandScape = isLandScape;


        mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
        mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
        mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");

        String platformDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false");
        isDebug = platformDebug.equals("true");
        if (isDebug) {
            printToast("LTSDK测试模式，上线前请修改");
        }
        // Same mapping as the listener overload: 10 becomes 100 and any other code becomes 101.
        init(new DefaultCallback() {
            @Override
            public void onCallback(int code, String msg, Object userdata) {
                switch (code) {
                    case 10: {
                        listenerCallBack(100, msg, null);
                    }
                    break;

                    default: {
                        listenerCallBack(101, msg, null);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 初始化
     */
    protected abstract void init(DefaultCallback callback);

    /**
     * 登录接口
     */
    public final void login() {
        // Re-posted to the main thread because the ProgressDialog below must be created and shown
        // there.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
            return;
        }

        // A dialog left over from an earlier login is closed and dropped before a new one may be
        // created.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = null;
        String showloadingconfig = PropertyUtil.getConfig(getAppContext(), "norvofen_showloginloading", "true");
        // The comparison ignores case and the default is "true", so the dialog shows unless the
        // config is set to something other than "true".
        if ("true".equalsIgnoreCase(showloadingconfig)) {
            mLoginDialog = new ProgressDialog(getActivity());
            mLoginDialog.setMessage("正在处理...");
            mLoginDialog.setCancelable(false);
            mLoginDialog.show();

            // This is a safety net. After 10000 ms it dismisses whatever dialog mLoginDialog
            // refers to at that moment, if that dialog is still showing. It then cancels the Timer
            // so the timer's thread ends.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                    timer.cancel();
                }
            }, 10000);
        }

        //渠道登录，成功后再进行用户登录
        platformLogin(new DefaultCallback() {
            // Runs ltuserLogin on a cached pool thread, so subclasses receive that call off the
            // main thread and may block in it.
            private void successHandler() {
                FJThread.getCachedPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ltuserLogin(new LtUserLoginCallback());
                    }
                });
            }

            @Override
            public void onCallback(int code, final String msg, Object data) {
                Log.d(TAG, "渠道登录结果: code=" + code + ", info=" + msg);
                // Code 10 continues to the user login, 12 maps to 112, and any other code maps to
                // 111. Java matches cases by value, so placing default before case 12 does not
                // stop 12 from being handled on its own.
                switch (code) {
                    case 10: {
                        successHandler(); //开始请求用户登录和成年用户判断
                    }
                    break;

                    default: {
                        listenerCallBack(111, msg, null);
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                    }
                    break;

                    case 12: {
                        listenerCallBack(112, msg, null);
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                    }
                    break;
                }
            }
        }); //platformLogin end
    }

    /**
     * 注销
     */
    public final void logout() {
        // Code 10 maps to 150 and 11 maps to 151. Any other code produces no outward callback.
        logout(new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object data) {
                switch (code) {
                    case 10: {
                        listenerCallBack(150, info, null);
                    }
                    break;

                    case 11: {
                        listenerCallBack(151, info, null);
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 注销，默认直接返回成功
     */
    protected void logout(DefaultCallback callback) {
        // The base version succeeds synchronously, so without an override logout() always reports
        // 150.
        callback.onCallback(10, "注销成功", null);
    }

    /**
     * 切换账号
     */
    public abstract void switchAccount();

    /**
     * 退出
     */
    public final void quit() {
        // Codes 30, 32 and 33 map to 130, 132 and 133. Every other code maps to 131. The base
        // quit(callback) reports 33, so by default the result is 133.
        quit(new DefaultCallback() {
            @Override
            public void onCallback(int code, String msg, Object userdata) {
                switch (code) {
                    case 30: {
                        listenerCallBack(130, msg, null);
                    }
                    break;

                    case 32: {
                        listenerCallBack(132, msg, null);
                    }
                    break;

                    case 33: {
                        listenerCallBack(133, msg, null);
                    }
                    break;

                    default: {
                        listenerCallBack(131, msg, null);
                    }
                    break;
                }
            }
        });
    }


    /**
     * 扩展接口
     */
    public final void extension(String key, String msg) {
        // Codes 10, 11 and 12 map to 160, 161 and 162, and other codes are ignored. The userdata
        // is cast to String and sent as the raw "data" JSON, so an implementation must pass a JSON
        // string or null.
        extension(key, msg, new DefaultCallback() {
            @Override
            public void onCallback(final int code, final String msg, Object userdata) {
                switch (code) {
                    case 10:
                        listenerCallBack(160, msg, (String) userdata);
                        break;

                    case 11:
                        listenerCallBack(161, msg, (String) userdata);
                        break;

                    case 12:
                        listenerCallBack(162, msg, (String) userdata);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 扩展接口，各平台可重写
     */
    protected void extension(String key, String msg, DefaultCallback callback) {
        // The base version only logs and never invokes the callback, so no outward result is
        // produced unless a subclass overrides it.
        Log.i(TAG, "执行拓展接口：" + key + "|" + msg);
    }

    /**
     * 支付
     */
    public final void pay(final String jsonString) {
        // The JSON is parsed on the calling thread before any thread switch. Off the main thread,
        // the parsed map is handed to the Map overload, which does the rest.
        final Map<String, String> payInfo = getPayInfo(jsonString);
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    pay(payInfo);
                }
            });
            return;
        }


        // Merged into the shared map first, so fields from setCommon or earlier payments fill in
        // any keys this call omits.
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        String showconfig = PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false");
        // Confirmation appears only when the config is exactly "true". The default "false" goes
        // straight to clickPay().
        boolean bShowPayConfirm = "true".equals(showconfig)?true: false; //是否需要支付确认弹窗
        if (bShowPayConfirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("提示");
            // When confirmation is on, "MoneyAmount" must be present and numeric, because the
            // merged value is parsed here. It is divided by 100 and shown with two decimals, so
            // "600" is displayed as "6.00".
            double moneyAmount = Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String moneyTips = decimalFormat.format(moneyAmount);
            String msg = "花费￥" + moneyTips + "元购买“" + mPayInfo.get("ProductName") + "”？";
            builder.setMessage(msg);
            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clickPay();
                }
            });
            // Cancelling only closes the dialog. No outward callback is sent, so the host gets no
            // result for that payment.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            clickPay();
        }
    } //pay end

    /**
     * Runs the same flow as the String overload, but receives the fields directly. On the main
     * thread it merges them and asks for confirmation, or pays at once.
     */
    public final void pay(Map<String, String> payInfo) {
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    pay(payInfo);
                }
            });
            return;
        }


        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        String showconfig = PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false");
        boolean bShowPayConfirm = "true".equals(showconfig)?true: false; //是否需要支付确认弹窗
        if (bShowPayConfirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("提示");
            double moneyAmount = Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String moneyTips = decimalFormat.format(moneyAmount);
            String msg = "花费￥" + moneyTips + "元购买“" + mPayInfo.get("ProductName") + "”？";
            builder.setMessage(msg);
            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clickPay();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            clickPay();
        }
    } //pay end



    /**
     * Runs createLtOrder on a pool thread. Only a result of 10 continues to platformPay, while 11
     * maps to 141, 12 maps to 142, and other codes send nothing. platformPay's result then maps as
     * 20 to 140, 22 to 142, 23 to 143, and anything else to 141.
     */
    protected void clickPay() {
        FJThread.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                createLtOrder(new DefaultCallback() {
                    private void successHandler() {
                        platformPay(new DefaultCallback() {
                            @Override
                            public void onCallback(int code, String info, Object userdata) {
                                switch (code) {
                                    case 20: {
                                        listenerCallBack(140, info, null);
                                    }
                                    break;

                                    case 22: {
                                        listenerCallBack(142, info, null);
                                    }
                                    break;

                                    case 23: {
                                        listenerCallBack(143, info, null);
                                    }
                                    break;

                                    default:
                                        listenerCallBack(141, info, null);
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCallback(int code, final String info, Object userdata) {
                        switch (code) {
                            case 10: {
                                successHandler();
                            }
                            break;

                            case 11: {
                                listenerCallBack(141, info, null);
                            }
                            break;

                            case 12: {
                                listenerCallBack(142, info, null);
                            }
                            break;
                        }
                    } //onCallback end
                }); //createLtOrder end
            } //run end
        }); //FJThread.getCachedPool().execute end
    } //clickPay end

    //创建订单
    protected abstract void createLtOrder(DefaultCallback callback);

    //渠道支付
    protected abstract void platformPay(DefaultCallback callback);

    /**
     * @Description: 各平台的登录方法抽象为该方法
     * @param: callback
     * @return: void
     */
    protected abstract void platformLogin(DefaultCallback callback);

    //用户登录接口
    protected abstract void ltuserLogin(DefaultCallback callback);

    /**
     * @Description: 用户实名注册接口
     */
    protected void realNameRegister() {
        // The base version only logs. AntiAddictionCallback calls it when the query returns an
        // unrecognised user type.
        Log.d(TAG, "用户实名认证");
    }

    /**
     * @Description: 防沉迷查询，通过回调的code返回用户类型
     * @param: callback
     * @return: void
     */
    protected void antiAddictionQuery(DefaultCallback callback) {
        //目前用户类型暂定为成年
        callback.onCallback(1,"成年用户",null);
    }

    /**
     * 设置渠道参数
     *
     * @param jsonData
     */
    public void setCommon(String jsonData) {
        // Parses with the same whitelist as pay and merges the result into the shared map without
        // paying.
        Map<String, String> payInfo = getPayInfo(jsonData);
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        // getNorvofenInfo() returns mPayInfo itself, so this merges the map into itself. Its effect
        // is that a subclass overriding setCommon(Map) receives the full accumulated info, not
        // only the keys just parsed.
        setCommon(getNorvofenInfo());
    }

    /**
     * Merges the given entries into the shared map. Subclasses can override it to act on the
     * accumulated fields.
     */
    public void setCommon(Map<String, String> payInfo) {
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
    }

    /**
     * @Description: 获取LtsdkInfo
     * @return: Map<String, String>
     */
    protected Map<String, String> getNorvofenInfo() {
        // Returns the live map, not a copy, so changes made by the caller show up in later
        // payments.
        return mPayInfo;
    }

    /**
     * 帐号切换，用来通知Unity脚本切换帐号了
     */
    protected final void platformAccountSwitch(final String data) {
        Log.d(TAG, "platformAccountSwitch()");
        // The data string travels as the "info" field, and "data" becomes {} because null is
        // passed.
        listenerCallBack(120, data, null);
    }

    /**
     * 退出接口，各平台可重写此接口自行弹窗退出。
     *
     * @param callback
     */
    protected void quit(DefaultCallback callback) {
        // The base version reports code 33, which quit() turns into 133.
        callback.onCallback(33, "自定义退出", null);
    }

    //------------------------------------------------------------
    //生命周期部分
    public void showToolbar() {

    }

    public void hideToolbar() {

    }

    public void onResume(Activity activity) {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onBackPressed() {

    }

    /**
     * After this, mPayInfo is null, so pay, setCommon and getNorvofenInfo are expected to run only
     * before onDestroy.
     */
    public void onDestroy() {
        if (mPayInfo != null) {
            mPayInfo.clear();
            mPayInfo = null;
        }
    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * @Description: 获取是否是调试环境
     * @param: void
     * @return: boolean
     */
    public boolean isDebug() {
        return isDebug;
    }

    //-----------------------------------------------------------------------------

    /**
     * 打印Toast
     */
    protected final void printToast(final String info) {
        printToast(info, Toast.LENGTH_LONG);
    }

    protected final void printToast(final String info, final int time) {
        // Returns quietly before init has stored an Activity, or when the text is null or empty.
        if (mActivity == null || info == null || "".equals(info)) {
            return;
        }

        // Toasts must be shown from the main thread, so calls from other threads are re-posted
        // there.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    printToast(info, time);
                }
            });
            return;
        }

        Toast.makeText(mActivity, info, time).show();
    }

    /**
     * ****************************** 回调部分 ******************************
     * <p/>
     * 核心回调
     */
    protected void listenerCallBack(int code, String msg, String data) {
        //非Unity回调
        Log.i(TAG, "执行 -> listenerCallBack");
        // As an example, code 110, info "ok" and data null produce the string
        // {"code":110,"info":"ok","data":{}}.
        if (mListener != null) {
            if (data == null || data.equals("")) {
                data = "{}";
            }
            StringBuffer dataJson = new StringBuffer();
            dataJson.append("{");
            dataJson.append("\"code\":").append(code);
            // msg is quoted as a JSON string, and data is inserted raw. data must already be JSON
            // text.
            dataJson.append(",").append("\"info\":").append(JSONObject.quote(msg));
            dataJson.append(",").append("\"data\":").append(data);
            dataJson.append("}");
            mListener.onCallBack(dataJson.toString());
            Log.i(TAG, "mListener：\r\n" + dataJson.toString());
        } else {
            Log.i(TAG, "init(, NorvofenListener listener,) —— 回调参数:listener==null");
        }

        //Unity当前版本专用回调
        if (unityCallbackName != null) {
            if (data == null || data.equals("")) {
                data = "{}";
            }
            StringBuffer dataJson = new StringBuffer();
            dataJson.append("{");
            dataJson.append("\"code\":").append(code);
            dataJson.append(",").append("\"info\":").append(JSONObject.quote(msg));
            dataJson.append(",").append("\"data\":").append(data);
            dataJson.append("}");
            // Always targets the GameObject named "SDKLinkUI". Only the method name varies, set by
            // the Unity init overload.
            sendMessageToUnity("SDKLinkUI", unityCallbackName, dataJson.toString());
            Log.i(TAG, "unityCallbackName -> " + unityCallbackName + "\r\n" + dataJson.toString());
        } else {
            Log.i(TAG, "init(,,, String unityCallbackName) —— 回调参数:unityCallbackName==null");
        }
    }

    /**
     * 向Unity发送消息
     *
     * @param GameObjectName
     * @param FunctionName
     * @param info
     */
    private void sendMessageToUnity(String GameObjectName, String FunctionName, String info) {
        // An empty method name skips sending. Any exception from UnitySendMessage is caught and
        // logged, so a Unity failure never reaches the caller.
        try {
            if (FunctionName != null && !"".equals(FunctionName)) {
                Log.i(TAG, "send msg to " + FunctionName + " and message is " + info);
                UnityPlayer.UnitySendMessage(GameObjectName, FunctionName, info);
                Log.i(TAG, "send finish ");
            } else {
                Log.i(TAG, "callbackName is null");
            }
        } catch (Exception e) {
            Log.i(TAG, "send error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 用户登录过程回调接口
     */
    class LtUserLoginCallback implements DefaultCallback {

        @Override
        public void onCallback(int code, final String info, final Object udata) {
            Log.d(TAG, "ltuser_login: code=" + code + ", info=" + info);
            switch (code) {
                case 10://登录成功
                    antiAddictionQuery(new AntiAddictionCallback(udata));
                    break;
                case 11:  //登录失败
                    listenerCallBack(111, info, null);
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                    break;
                case 12:
                    listenerCallBack(112, info, null);
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * 防沉迷成年用户查询回调
     */
    class AntiAddictionCallback implements DefaultCallback {
        /**
         * Holds the login result from ltuserLogin, which is later extended with a user type and
         * sent as the data of code 110.
         */
        private final Object userdata;

        AntiAddictionCallback(Object udata) {
            this.userdata = udata;
        }

        @Override
        public void onCallback(int code, final String info, final Object udata) {
            // Query code 1 maps to user_type 1 and code 2 maps to user_type 2. Any other code maps
            // to user_type 3 and also calls realNameRegister().
            int user_type = 1;
            switch (code){
                case 1:
                    user_type = 1;
                    Log.i(TAG, "成年用户");
                    break;
                case 2:
                    user_type = 2;
                    Log.i(TAG, "未成年用户");
                    break;
                default:
                    user_type = 3;
                    Log.i(TAG, "未知用户类型");
                    realNameRegister();
                    break;
            }
            try {
                // The login userdata must be a JSONObject containing a "content" object. For
                // example, {"content":{"uid":"7"}} with query code 1 is sent as
                // {"content":{"uid":"7","user_type":1}}. A missing "content" raises JSONException
                // and reports 111.
                JSONObject loginResult = (JSONObject)userdata;
                loginResult.getJSONObject("content").put("user_type",user_type);
                listenerCallBack(110, "登录成功", loginResult.toString());
            } catch (JSONException e){
                Log.e(TAG, "登录失败：" + e.getMessage());
                listenerCallBack(111, "登录失败", null);
            }

            // The dialog is closed whether the login was reported as success or failure.
            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                mLoginDialog.dismiss();
            }
        }
    }
}
