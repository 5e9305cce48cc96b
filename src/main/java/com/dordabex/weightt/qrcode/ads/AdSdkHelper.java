/*
 * Initializes the ad SDK once per process and hands out its manager. init must run before
 * getAdManager, which throws otherwise; each call also sets the direct-download network types from
 * the current adsSuppressed flag.
 */
package com.dordabex.weightt.qrcode.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkHelper {
    /**
     * Set after the first TTAdSdk.init so that later init calls do nothing.
     */
    private static boolean initialized = false;
    private static TTAdConfig buildAdConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }
    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig());
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        TTAdManager manager = TTAdSdk.getAdManager();

        // This is applied again on every call, so a change to adsSuppressed takes effect on the
        // next getAdManager call.
        if (AdConfig.adsSuppressed) {
            manager.setDirectDownloadNetworkType(2);
        } else {
            manager.setDirectDownloadNetworkType(4, 5, 3);
        }

        return manager;
    }

    public static void init(Context context) {
        initSdk(context);
    }
}
