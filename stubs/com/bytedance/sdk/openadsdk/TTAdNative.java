// Stand-in for the Pangle ad SDK: every load answers at once, on the main thread, with a blank ad,
// or, while the device has no connected network, with onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Pangle, which fetches ads over the network, each load here posts one main-thread answer:
 * onError with code -2 when offline, else a blank ad; the splash timeout and most slot settings
 * are ignored, so onTimeout never fires.
 */
public class TTAdNative {
    private static final int NETWORK_ERROR = -2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    private boolean offline() {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        handler.post(() -> {
            if (offline()) {
                listener.onError(NETWORK_ERROR, "network unavailable");
            } else {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        handler.post(() -> {
            if (offline()) {
                listener.onError(NETWORK_ERROR, "network unavailable");
            } else {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        handler.post(() -> {
            if (offline()) {
                listener.onError(NETWORK_ERROR, "network unavailable");
            } else {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, adSlot)));
            }
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
