/*
 * Connects the game's platform layer to the ZmSdkWrapper SDK by filling in the hooks that
 * BaseFunction declares. _Init must run first: it publishes the instance, reads the channel app id
 * from manifest meta-data and starts the SDK. Payment then happens in stages. _AddLtOrderParams
 * adds price, product and channel app id to the order request, _AnalyseOrderData keeps the "check"
 * value from the order reply, and _PlatformPay builds PayParams from SdkInfo and that check. Role
 * data goes to the SDK through _UploadUserInfo, and only when the SDK reports support for it.
 */
package com.norvofen.union.platform;

import android.view.KeyEvent;

import com.norvofen.union.NorvofenKey;
import com.zm.h5rt.ZmSdkWrapper;
import com.zmapp.mzsdk.PayParams;
import com.zmapp.mzsdk.UserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 平台相关的实现
 * 初始化 RT SDK
 */
public class NorvofenBase extends BaseFunction
{
    /**
     * Set by _Init, so it stays null until the SDK has been started.
     */
    public static NorvofenBase Instance = null;
    /**
     * Read from the "MZ_APP_ID" manifest meta-data in _Init and sent with every order request, so
     * _Init has to run before _AddLtOrderParams.
     */
    public String channel_APPID = "";
    /**
     * Kept between calls: _AnalyseOrderData stores the order's check value here and _PlatformPay
     * passes it to the SDK, so an order must be analysed before paying.
     */
    String check = "";

    /**
     * Maps a scene name from the NorvofenKey 360 constants to the SDK data type: selectServer 1,
     * createRole 2, enterServer 3, levelUp 4, exitServer 5. Any other string falls through to 1. A
     * null argument throws, because equals is called on it.
     */
    private int toSceneType( String SceneType )
    {
        int SceneType_Int = 1;
        if ( SceneType.equals( NorvofenKey.SCENETYPE_360.selectServer ) )
        {
            SceneType_Int = 1;
        }
        else if ( SceneType.equals( NorvofenKey.SCENETYPE_360.createRole ) )
        {
            SceneType_Int = 2;
        }
        else if ( SceneType.equals( NorvofenKey.SCENETYPE_360.enterServer ) )
        {
            SceneType_Int = 3;
        }
        else if ( SceneType.equals( NorvofenKey.SCENETYPE_360.levelUp ) )
        {
            SceneType_Int = 4;
        }
        else if ( SceneType.equals( NorvofenKey.SCENETYPE_360.exitServer ) )
        {
            SceneType_Int = 5;
        }
        return SceneType_Int;
    }

    @Override
    public void _Init()
    {
        Instance = this;
        // The channel app id comes from the manifest and is not hard-coded.
        channel_APPID = Tools.getMetaData(activity, "MZ_APP_ID");
		ZmSdkWrapper.initMZSDK(activity);
    }

    @Override
    public void _PlatformLogin()
    {
    	// The login result comes back through the SDK and not through this method.
    	ZmSdkWrapper.zmsdk_login();
    }

    @Override
    public void _AddLtOrderParams()
    {
        SdkInfo sdkInfo = new SdkInfo( this );
        // The price is sent in integer fen, the same unit _PlatformPay gives to setPrice.
        AddLtOrderParams( "fee", sdkInfo.MoneyAmount_IntFen );
        AddLtOrderParams( "feeid", sdkInfo.ProductId );
        AddLtOrderParams( "channel_APPID", channel_APPID );
    }

    @Override
    public void _AnalyseOrderData( JSONObject orderData ) throws Exception
    {
    	// Throws if the reply has no "plat_data" object, and the caller's failure path then
    	// applies.
    	JSONObject json = orderData.getJSONObject("plat_data");
    	check = Tools.getJsonValue(json, "check");
		Tools.showText( "创建订单返回参数 check: " + check );
    }

    @Override
    public void _PlatformPay()
    {
        SdkInfo sdkInfo = new SdkInfo( this );
        PayParams params = new PayParams();
        /**
         * 设置商品Id.
         */
        params.setProductId( sdkInfo.ProductId );

        /**
         * 设置商品名称
         */
        params.setProductName( sdkInfo.ProductName );

        /**
         * 设置商品描述
         */
        params.setProductDesc( sdkInfo.ProductDescript );

        /**
         * 设置商品价格,单位分.
         */
        params.setPrice( sdkInfo.MoneyAmount_IntFen );

        /**
         * 设置充值货币和人民币的比例。
         */
        params.setRatio( Tools.ToInt( LtGoldRate, 10, "兑换比例" ) );

        /**
         * 游戏区服名称。
         */
        params.setServerName( sdkInfo.SeverName );

        /**
         * 游戏区服ID。
         */
        params.setServerId( "" + sdkInfo.ServerId );

        /**
         * 设置角色ID。
         */
        params.setRoleId( sdkInfo.RoleId );

        /**
         * 设置角色名称。
         */
        params.setRoleName( sdkInfo.RoleName );

        /**
         * 设置游戏角色等级。
         */
        params.setRoleLevel( Tools.ToInt( sdkInfo.RoleLevel, "角色等级" ) );

        /**
         * 设置角色VIP等级。
         */
        params.setVip( sdkInfo.RoleVipLevel );

        /**
         * 设置透传参数，此处传入订单号。
         */
        params.setExtension( LtOrderId );

        /**
         * 设置支付结果通知地址。
         */
        params.setPayNotifyUrl( NORVOFEN_CALLBACK_URL );
        // The check value is the one saved by the most recent _AnalyseOrderData call, or the empty
        // string if no order has been analysed yet.
        params.setCheck(check);
        Tools.showText( "支付相关参数：" + params.toString() );
        /**
         * 开始支付。
         */
        ZmSdkWrapper.zmsdk_pay( params );
    }

    @Override
    public void _UploadExample()
    {
        // Fixed sample values handed to setCommon: the instance id, a role name and level 1.
        Map< String, String > map = new HashMap<String, String>();
        map.put( "LtInstantId", "8001" );
        map.put( "RoleName", "角色名称" );
        map.put( "RoleLevel", "1" );

        setCommon( map );
    }

    @Override
    public void _Quit()
    {
        // Quitting is routed through the SDK's back-key handler with no KeyEvent object.
        ZmSdkWrapper.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void _UploadUserInfo()
    {
        SdkInfo sdkInfo = new SdkInfo( this );
        UserExtraData data = new UserExtraData();
        // ServerId is converted to an int for the SDK, with 8001 passed as the second argument of
        // the conversion.
        data.setServerID(Tools.ToInt(sdkInfo.ServerId, 8001, "服务器id")); // 服务器id
        data.setServerName(sdkInfo.SeverName);
        data.setRoleID(sdkInfo.RoleId);
        data.setRoleName(sdkInfo.RoleName);
        data.setProfessionId(sdkInfo.ProfessionId);
        data.setProfession(sdkInfo.Profession);
        data.setGender(sdkInfo.gender);
        data.setRoleLevel(sdkInfo.RoleLevel);
        /** 用户余额 */
        data.setMoneyNum(Tools.ToInt(sdkInfo.Balance, "用户余额"));
        /** 角色战力 */
        data.setFightValue(sdkInfo.RoleFighting);
        /** 角色vip */
        data.setVIP(sdkInfo.RoleVipLevel);
        /** 公会Id */
        data.setPartyId(sdkInfo.PartyId);
        /** 公会名称 */
        data.setPartyName(sdkInfo.PartyName);
        /** 公会角色Id */
        data.setPartyRoleId(sdkInfo.RolePartyId);
        /** 公会角色名称 */
        data.setPartyRoleName(sdkInfo.RolePartyName);
        /** 社交列表 */
        data.setFriendlist(sdkInfo.Friendlist);
        // When the SDK does not support "reportRoleStatus", the whole record is dropped and
        // nothing is reported.
        if (ZmSdkWrapper.zmsdk_isSupportMethod("reportRoleStatus")) {
        	/** 用户上传的场景 */
        	data.setDataType(toSceneType(sdkInfo.SceneType));
        	ZmSdkWrapper.zmsdk_submitExtraData(data);
        }
    }

    @Override
    public void _OnResume()
    {
        // Lifecycle events only forward to the toolbar hooks, which are empty here.
        _ShowToolbar();
    }

    @Override
    public void _OnStop()
    {
        _HideToolbar();
    }

    @Override
    public void _ShowToolbar()
    {
    }

    @Override
    public void _HideToolbar()
    {
    }

    /**
     * No query is made; every user is reported as an adult.
     */
    @Override
    public void _antiAddictionQuery()
    {
        /** 所有用户按成年用户处理 */
        UserType_mature();
    }
}
