/*
 * Activity WeChat opens with a payment result. Each intent goes to an api built for the app id
 * WechatPayTools saved on the last request; onResp takes the pending listener once, passes the SDK
 * error code with a matching message, then finishes.
 */
package com.dordabex.weightt.qrcode.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.OnRequestListener;
import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat pay answer and hands it to WechatPayTools' pending listener.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When the SDK doesn't handle the intent, onResp won't run, so the activity finishes here.
        if (!WXAPIFactory.createWXAPI(this, WechatPayTools.getAppId()).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            // takeListener clears the pending listener, so a second result for the same request
            // finds null and is dropped.
            OnRequestListener listener = WechatPayTools.takeListener();
            if (listener != null) {
                String msg;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    msg = "支付成功";
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    msg = "支付已取消";
                } else {
                    msg = "支付失败";
                }
                // The error code goes through unchanged, so ERR_OK, which is 0, reads as paid.
                listener.onCallback(resp.errCode, msg);
            }
        }
        finish();
    }
}
