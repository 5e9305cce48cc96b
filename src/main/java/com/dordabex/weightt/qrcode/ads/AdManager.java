/*
 * Single shared entry point for every ad shown after launch, built on the TTAdNative loader.
 * Callers set the host activity with setActivity, then call a show method. Results come back to
 * screens as EventBus events: AdDialogClosedEvent ends an interstitial attempt and AdClosedEvent
 * ends the reward flow. That flow runs through showAdOrVip, a dialog, showCachedFullScreenAd and
 * loadFullScreenAd, and after each close it preloads the next full-screen ad into a cache. Banner
 * ads render into a container the caller passes in.
 */
package com.dordabex.weightt.qrcode.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dordabex.weightt.qrcode.App;
import com.dordabex.weightt.qrcode.config.UserManager;
import com.dordabex.weightt.qrcode.loginAndVip.ui.AdRewardCallback;
import com.dordabex.weightt.qrcode.loginAndVip.ui.LoginDialogHelper;
import com.dordabex.weightt.qrcode.loginAndVip.ui.RegisterActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {
    /**
     * Target used for showing ads and dialogs and for starting activities. It stays held until
     * setActivity is called again.
     */
    private Activity activity;

    /**
     * Created when the singleton is built, so AdSdkHelper.init must have run first or getAdManager
     * throws.
     */
    private TTAdNative adNative = AdSdkHelper.getAdManager()
            .createAdNative(App.getContext());

    /**
     * A preloaded full-screen ad waiting for showCachedFullScreenAd; it is null when none is
     * cached or after the cached ad has closed.
     */
    private TTFullScreenVideoAd fullScreenAd;

    private AdManager() {
    }

    private void postAdClosedEvent() {
        EventBus.getDefault().post(new AdClosedEvent());
    }

    private void postAdDialogClosedEvent() {
        EventBus.getDefault().post(new AdDialogClosedEvent());
    }

    private static AdManager instance;

    /**
     * Builds the single instance on first use; the adNative check re-creates the loader if the
     * field is ever null.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.adNative == null) {
            instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * An ad is loaded only when the counter is at zero. Every other path posts AdDialogClosedEvent
     * so a waiting screen can continue. When ads are disabled or suppressed, or adNative is null, the
     * counter is left untouched.
     */
    public void showInterstitialAd() {
        boolean showAd = false;
        if (adNative != null && AdConfig.adEnabled && !AdConfig.adsSuppressed) {
            // With interstitialInterval 5, call 1 finds the counter at 0, shows an ad and sets it
            // to 1. Calls 2 to 5 raise it to 5. Call 6 raises it to 6, which equals 5 + 1, and
            // resets it to 0. Call 7 shows again, so one call in six shows an ad.
            if (AdConfig.interstitialCounter == 0) {
                // the ad is shown when the counter is at zero
                AdConfig.interstitialCounter++;
                showAd = true;
            } else if (++AdConfig.interstitialCounter == AdConfig.interstitialInterval + 1) {
                // reset the counter to show ad at proper time
                AdConfig.interstitialCounter = 0;
            }
        }
        if (!showAd) {
            postAdDialogClosedEvent();
            return;
        }

        // load the ad
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialVideoId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // A failed load posts AdDialogClosedEvent so the waiting screen can continue; a shown ad
        // posts none.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("AdManager", "插屏广告，" + code + " : " + message);
                postAdDialogClosedEvent();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shown on whichever activity was last passed to setActivity.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    /**
     * With showImmediately false, the loaded ad is cached in fullScreenAd for
     * showCachedFullScreenAd. With true, it is shown on the current activity, and on close it
     * posts AdClosedEvent and preloads the next ad into the cache; a failed load posts it at once.
     */
    public void loadFullScreenAd(boolean showImmediately) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenVideoId())
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("AdManager", "全屏视频广告，" + code + " : " + message);
                // A screen waits for AdClosedEvent only when the ad was to be shown.
                if (showImmediately) {
                    postAdClosedEvent();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!showImmediately) {
                    fullScreenAd = ad;
                } else {
                    ad.showFullScreenVideoAd(activity);
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            //显示回调
                            Log.d("AdManager", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            //广告栏点击回调
                            Log.d("AdManager", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            //广告关闭回调
                            Log.d("AdManager", "Callback --> FullVideoAd close");
                            postAdClosedEvent();
                            // Preloads the next ad into fullScreenAd, so the following
                            // showCachedFullScreenAd can show it without waiting for a load.
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            //视频播放完成
                            Log.d("AdManager", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("AdManager", "Callback --> FullVideoAd skipped");

                        }
                    });
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * @param container the view that displays the ad
     */
    public void showBannerAd(final ViewGroup container) {
        if (!AdConfig.adEnabled) return;
        if (AdConfig.adsSuppressed) return;
        // Asks for up to three banners, but only the first is used; 1080 by 60 is the requested
        // express view size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerAdId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(1080, 60)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("DML", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) return;

                TTNativeExpressAd ad = ads.get(0);
                // The banner carousel rotates every 15 seconds (15 * 1000 ms).
                ad.setSlideIntervalTime(15 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // Do nothing
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        //Do nothing
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        //Do nothing
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view replaces anything already in the container.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });

                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // A custom dislike dialog is attached only when the ad offers at least one filter
                // word. Picking a word empties the container, which removes the banner.
                if (dislikeInfo != null &&
                        dislikeInfo.getFilterWords() != null &&
                        !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setListener(filterWord -> container.removeAllViews());
                    ad.setDislikeDialog(dislikeDialog);
                }
                // The view reaches the container only through onRenderSuccess, after this call.
                ad.render();
            }
        });
    }

    public void showCachedFullScreenAd() {
        if (fullScreenAd == null) {
            // no cached ad, load one and show it right away
            loadFullScreenAd(true);
        } else {
            fullScreenAd.showFullScreenVideoAd(activity);
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("AdManager", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("AdManager", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("AdManager", "Callback --> FullVideoAd close");
                    // Cleared before the preload, so a cached ad is shown at most once.
                    fullScreenAd = null; // mark as used
                    postAdClosedEvent();
                    loadFullScreenAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("AdManager", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("AdManager", "Callback --> FullVideoAd skipped");
                }
            });
        }
    }

    /**
     * When ads are off or suppressed, the login or VIP path runs only if showLogin is set and
     * adEnabled is true, which means the ads are suppressed. For example, with adEnabled true,
     * adsSuppressed true, showLogin true and no logged-in user, the register screen opens and no
     * AdClosedEvent is posted. Every other case in this branch posts AdClosedEvent at once.
     */
    public void showAdOrVip(boolean showLogin, boolean forceLogin) {
        if (!AdConfig.adEnabled || AdConfig.adsSuppressed) {
            if (showLogin && AdConfig.adEnabled) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    // 没有登录要先登录
                    RegisterActivity.startActivity(activity, true);
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            } else {
                postAdClosedEvent();
            }
            return;
        }
        // Both dialog outcomes end in an AdClosedEvent. Cancel posts it directly; watching posts
        // it when the full-screen ad closes, or when showing right away and the load fails.
        LoginDialogHelper.show(
                activity,
                new AdRewardCallback() {
                    @Override
                    public void onWatchAd() {
                        // user chose to watch the ad
                        showCachedFullScreenAd();
                    }

                    @Override
                    public void onCancel() {
                        // if cancelled
                        postAdClosedEvent();
                    }
                }, forceLogin
        );
    }
}
