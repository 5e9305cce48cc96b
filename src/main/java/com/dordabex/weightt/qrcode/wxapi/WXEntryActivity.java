/*
 * Activity WeChat opens with a login result. Each delivered intent goes to WechatHelper's
 * registered api, whose handler calls onResp; onResp maps the error code onto the stored callback
 * and the activity then finishes.
 */
package com.dordabex.weightt.qrcode.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordabex.weightt.qrcode.config.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives the WeChat login answer and hands it to WechatHelper's callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WechatHelper.getInstance().getApi();
        // No registered api, or an intent the SDK doesn't handle, means onResp won't run, so the
        // activity closes here.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatHelper.Callback callback = WechatHelper.getInstance().getCallback();
        // Only a login response reaches the callback; other responses, or no callback, just close
        // the screen.
        if (callback != null && resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onFail();
            }
        }
        finish();
    }
}
