/*
 * Parses each result string from the Norvofen SDK as JSON with "code", "info" and "data" fields
 * and dispatches on the numeric code. Codes 100 and 101 set the init flag read through
 * isHadInitOK. Login and logout codes update SDKWrapper's login state and floating button and
 * GameHandler's progress lock, and native game calls are posted to the GL thread through Game. Any
 * exception inside the callback is caught and printed, so none reaches the SDK.
 */
package com.lt.netgame.sdk;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.PluginUtil;
import com.norvofen.union.NorvofenListener;

import org.json.JSONObject;

public class SDKListener implements NorvofenListener {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static SDKListener instance;
    /**
     * Stays false until code 100 arrives; code 101 sets it back to false.
     */
    private boolean hadInitOK = false;

    public static SDKListener getInstance() {
        if (instance == null) {
            instance = new SDKListener();
        }
        return instance;
    }

    public boolean isHadInitOK() {
        return hadInitOK;
    }

    @Override
    public void onCallBack(String resultStr) {
        try {
            // getInt, getString and getJSONObject throw when a key is missing, so a result without
            // "data" goes straight to the catch, even for codes that never read data.
            JSONObject jResult = new JSONObject(resultStr);
            int code = jResult.getInt("code");
            String info = jResult.getString("info");
            JSONObject data = jResult.getJSONObject("data");
            switch (code) {
                case 100: {
                    // 回调SDK初始化成功的逻辑
                    hadInitOK = true;
                    GameHandler.getInstance().showTestToast("SDK初始化成功!");
                    break;
                }
                case 101: {
                    // 回调SDK初始化失败的逻辑
                    hadInitOK = false;
                    GameHandler.getInstance().showTestToast("SDK初始化失败!");
                    break;
                }
                case 110: {
                    // 回调登录成功的逻辑
                    PluginUtil.saveLoginTime();// 记录登录时间。
                    GameHandler.getInstance().showTestToast(info);
                    // Copied into a final local so the GL-thread Runnable below can use it.
                    final String loginStr = data.toString();
                    // If "content" is absent, optJSONObject returns null and the next call throws,
                    // so the remaining login steps after the toast are skipped.
                    int ageStatus = data.optJSONObject("content").optInt("user_type");// 获取实名情况。
                    ApkInfo.getInstance().setAgeStatus(ageStatus);
                    // 登入SDK成功
                    SDKWrapper.s_IsSDKLogined = true;
                    // 1：告诉cocos游戏内运行一次
                    Game.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later on the GL thread, so showFloat and setSDKLogining(false)
                            // below may already have run by then.
                            SDKWrapper.nativeEnterGame(loginStr);
                            GameHandler.getInstance().unlockGameProgress();
                        }
                    });
                    // 2：显示浮标
                    SDKWrapper.showFloat();
                    // 3.清除登录中标志
                    SDKWrapper.setSDKLogining(false);
                    break;
                }
                case 111: {
                    // Codes 111 and 112 are handled identically: show info, release the progress
                    // lock and clear the logining flag, leaving s_IsSDKLogined unchanged.
                    GameHandler.getInstance().showTestToast(info);
                    GameHandler.getInstance().unlockGameProgress();
                    // 清除登录中标志
                    SDKWrapper.setSDKLogining(false);
                    break;
                }
                case 112: {
                    GameHandler.getInstance().showTestToast(info);
                    GameHandler.getInstance().unlockGameProgress();
                    // 清除登录中标志
                    SDKWrapper.setSDKLogining(false);
                    break;
                }
                case 120: {
                    // 1：关闭悬浮窗
                    SDKWrapper.hideFloat();
                    // 2：退出游戏。
                    SDKWrapper.nativeExitGame();
                    // 3.清除登录中标志
                    SDKWrapper.setSDKLogining(false);
                    // 4.解锁游戏进度
                    GameHandler.getInstance().unlockGameProgress();
                    break;
                }
                // 121 falls through to 122; both skip the toast and only unlock progress and clear
                // the logining flag.
                case 121:
                case 122: {
                    GameHandler.getInstance().unlockGameProgress();
                    SDKWrapper.setSDKLogining(false);
                    break;
                }
                case 130: {// 退出App
                    NetGameApp.getInstance().finishApp();
                    break;
                }
                case 133: {
                    // 发送EmptyMessage
                    GameHandler.getInstance().sendEmptyMessage(GameHandler.MSG_OPEN_SYS_EXIT);
                    break;
                }
                // Codes 140 to 143 only show the SDK's info text.
                case 140: {
                    GameHandler.getInstance().showTestToast(info);
                    break;
                }
                case 141: {
                    GameHandler.getInstance().showTestToast(info);
                    break;
                }
                case 142: {
                    GameHandler.getInstance().showTestToast(info);
                    break;
                }
                case 143: {
                    GameHandler.getInstance().showTestToast(info);
                    break;
                }
                case 160 : {//SDK邀请回调
                    String type = data.optString("type");
                    String status = data.optString("status");
                    // optString returns an empty string for missing keys, so the check just fails.
                    // For example, type "INVITE" with status "FAIL" shows nothing.
                    if(type.equals("INVITE") && status.equals("SUCCESS")) {
                        GameHandler.getInstance().showToast("邀請成功!");
                        // 通知游戏邀请成功了
                        Game.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                             SDKWrapper.nativeInviteSuccess();
                            }
                        });
                    }
                    break;
                }
                // Any other code, such as 131 or 150, is ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            // Only logs, so on a parse failure the progress lock and logining flag stay as they
            // were.
            e.printStackTrace();
        }
    }
}
