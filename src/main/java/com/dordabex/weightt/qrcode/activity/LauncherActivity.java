/*
 * Runs the full-screen launch screen. It sets up the local database, app and user state and
 * analytics, then posts a config request to the server. After that request succeeds or runs out of
 * retries, it waits one second and loads a splash ad into the container. The app moves on to
 * MainActivity when the ad errors, times out, is skipped or finishes its countdown. The request's
 * reply may set the shared AdConfig.adsSuppressed flag, which the splash callback reads to decide
 * whether the ad can be clicked.
 */
package com.dordabex.weightt.qrcode.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dordabex.weightt.qrcode.R;
import com.dordabex.weightt.qrcode.ads.AdConfig;
import com.dordabex.weightt.qrcode.ads.AdSdkHelper;
import com.dordabex.weightt.qrcode.base.BaseActivity;
import com.dordabex.weightt.qrcode.config.AppConfig;
import com.dordabex.weightt.qrcode.config.UserManager;
import com.dordabex.weightt.qrcode.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DefaultObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

import org.litepal.LitePal;

public class LauncherActivity extends BaseActivity {

    /**
     * Filled by LauncherActivity_ViewBinding; holds the splash ad view once one has loaded.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Counts the config requests made so far. With the retryCount > 2 test in onError, the first
     * failure retries (1→2) and so does the second (2→3). The third failure, at 3, gives up, so at
     * most three requests run before the splash is scheduled anyway.
     */
    private int retryCount = 1;

    /** Its pending splash load is dropped in onDestroy, so backing out starts nothing more. */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    /**
     * Finishes the launcher after starting MainActivity, so pressing back on the main screen does
     * not return here.
     */
    private void goToMain() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    private void loadAdConfig() {
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the observer can touch views and call scheduleSplash directly.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", AdConfig.getAppId())
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failing request never blocks startup: once the retries are used up,
                        // the splash runs with adsSuppressed left at its previous value.
                        if (retryCount > 2) {
                            scheduleSplash();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(AdConfigModel model) {
                        // The flag changes only when the reply has code 200 and a non-null obj.
                        // For example, status "1" with "1.2" stored under the channel string's key
                        // sets it to true, while any other pair sets it to false. A non-200 reply
                        // or a null obj leaves the flag as it was.
                        if (model.getCode() == 200) {
                            Map<String, String> obj = model.getObj();
                            if (obj != null) {
                                AdConfig.adsSuppressed = "1".equals(obj.get("status"))
                                        && "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                            }
                        }
                        // Scheduled whatever the response code, so a non-200 reply still leads on
                        // to the splash.
                        scheduleSplash();
                    }
                });
    }

    private void initUmeng() {
        // The analytics channel is the same channel string resource that the config reply is
        // looked up by.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void loadSplashAd() {
        // The last argument, 3000, is the load timeout in milliseconds; onError and onTimeout both
        // go straight to MainActivity.
        AdSdkHelper.getAdManager().createAdNative(this).loadSplashAd(
                new AdSlot.Builder()
                        .setCodeId(AdConfig.getSplashAdId())
                        .setImageAcceptedSize(1080, 1920)
                        .build(),
                new TTAdNative.SplashAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        System.out.println(message);
                        goToMain();
                    }

                    @Override
                    public void onTimeout() {
                        goToMain();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        System.out.println("开屏广告请求成功");
                        if (ad == null) {
                            return;
                        }
                        //获取SplashView
                        View view = ad.getSplashView();
                        // The ad view is attached only while the activity is alive and its
                        // container is bound; otherwise the app moves on to MainActivity at once.
                        if (view != null && mSplashContainer != null && !isFinishing()) {
                            // When ads are suppressed the splash is still shown, but neither the
                            // container nor the ad view accepts clicks or input.
                            if (AdConfig.adsSuppressed) {
                                mSplashContainer.setClickable(false);
                                mSplashContainer.setEnabled(false);
                                view.setClickable(false);
                                view.setEnabled(false);
                            }
                            // Cleared first so that a second load never stacks two splash views in
                            // the container.
                            mSplashContainer.removeAllViews();
                            //把SplashView 添加到ViewGroup中
                            mSplashContainer.addView(view);
                            mSplashContainer.setVisibility(View.VISIBLE);
                        } else {
                            goToMain();
                        }

                        // Skipping and the end of the countdown are the exits from a shown splash;
                        // clicks and shows are only logged.
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                System.out.println("onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                System.out.println("onAdShow");
                            }

                            @Override
                            public void onAdSkip() {
                                System.out.println("onAdSkip");
                                goToMain();
                            }

                            @Override
                            public void onAdTimeOver() {
                                System.out.println("onAdTimeOver");
                                goToMain();
                            }

                        });


                        // The download listener is set only for download-type ads. Its hasShow
                        // field flips on the first active-download callback, and no other callback
                        // acts.
                        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            return;
                        }
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            boolean hasShow = false;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!hasShow) {
                                    hasShow = true;

                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                }, 3000);
    }

    private void scheduleSplash() {
        // Runs loadSplashAd one second later on the main thread.
        splashHandler.postDelayed(this::loadSplashAd, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        // When the system brings an existing task to the front through this launcher, it closes at
        // once instead of repeating the startup work below.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The database and the app and user state are set up before analytics and the config
        // request; that request starts the chain that ends at the splash.
        LitePal.initialize(this);
        AppConfig.init();
        UserManager.getInstance().init();
        initUmeng();
        loadAdConfig();
    }

    @Override
    public void finish() {
        super.finish();
        //去掉退出动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes come before super.onCreate, because window features must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detaches any splash ad view from the layout being destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        splashHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
}
