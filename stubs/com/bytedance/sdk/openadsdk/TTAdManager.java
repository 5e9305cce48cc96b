// Stand-in for the Pangle ad SDK: hands out the loaders of blank ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    int[] directDownloadNetworkType;

    TTAdManager() {
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        directDownloadNetworkType = types;
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
