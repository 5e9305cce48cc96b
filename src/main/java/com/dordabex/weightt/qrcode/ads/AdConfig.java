/*
 * Holds the ad unit ids, returned as fixed strings, and static flags shared across the app.
 * adEnabled and adsSuppressed gate the interstitial, banner and showAdOrVip paths, and the
 * launcher sets adsSuppressed from its config request.
 */
package com.dordabex.weightt.qrcode.ads;

public class AdConfig {
    public static String getAppId() {
        return "YOUR_PANGLE_APP_ID";
    }

    public static String getBannerAdId() {
        return "YOUR_BANNER_CODE_ID";
    }

    public static String getInterstitialVideoId() {
        return "YOUR_INTERSTITIAL_CODE_ID";
    }

    public static String getSplashAdId() {
        return "YOUR_SPLASH_CODE_ID";
    }

    public static String getFullScreenVideoId() {
        return "YOUR_FULLSCREEN_CODE_ID";
    }

    public static boolean adEnabled = true;
    public static boolean adsSuppressed = false;
    /**
     * Together these pace interstitials in AdManager.showInterstitialAd; a worked example of the
     * cycle is given there.
     */
    public static int interstitialInterval = 5;
    public static int interstitialCounter = 0;
}
