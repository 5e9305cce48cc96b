package com.dordabex.weightt.qrcode.loginAndVip.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a pay request through the WeChat SDK. The answer comes back through
 * wxapi.WXPayEntryActivity to the pending listener; a request that can't be sent is unpaid.
 */
public class WechatPayTools {
    private static String appId;
    private static OnRequestListener pendingListener;

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String key,
                                           WechatModel model, OnRequestListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            listener.onCallback(-1, "未安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.packageValue = "Sign=WXPay";
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.extData = model.getOrderNo();
        WechatPayTools.appId = appId;
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingListener = null;
            listener.onCallback(-1, "支付请求发送失败");
        }
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Gives the listener of the pay request in progress, once.
     */
    public static OnRequestListener takeListener() {
        OnRequestListener listener = pendingListener;
        pendingListener = null;
        return listener;
    }
}
