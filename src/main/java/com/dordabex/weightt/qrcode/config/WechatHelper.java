package com.dordabex.weightt.qrcode.config;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: setCallback sends the auth request; the answer comes back through
 * wxapi.WXEntryActivity to the callback.
 */
public class WechatHelper {
    private static WechatHelper instance;
    private IWXAPI api;
    private Callback callback;

    public static synchronized WechatHelper getInstance() {
        if (instance == null) {
            instance = new WechatHelper();
        }
        return instance;
    }

    public static void registerApp(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        getInstance().api = api;
    }

    public IWXAPI getApi() {
        return api;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Keeps the callback and starts the login; a request that can't be sent is reported as onFail.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            callback.onFail();
        }
    }

    public interface Callback {
        void onSuccess(String code);

        void onCancel();

        void onFail();
    }
}
