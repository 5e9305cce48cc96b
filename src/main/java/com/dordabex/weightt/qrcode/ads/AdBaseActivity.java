/*
 * Base class for screens that show ads and react when they end. It hears AdManager's EventBus
 * events and forwards each one to a hook a subclass may override. A screen must call showAdOrLogin
 * or showPendingAd first, which marks it as the one waiting, so only that screen's hook runs.
 */
package com.dordabex.weightt.qrcode.ads;

import android.os.Bundle;

import com.dordabex.weightt.qrcode.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdBaseActivity extends BaseActivity {
    /**
     * Static and shared by every instance. It records which activity class started showAdOrLogin,
     * so only that class reacts to the next AdClosedEvent; the first match clears it.
     */
    public static String adOwnerClass;
    /**
     * Per-instance flag set by showPendingAd, so only a screen that asked for an interstitial
     * answers AdDialogClosedEvent, and only once.
     */
    protected boolean awaitingDialogClose = false;

    protected void showPendingAd() {
        awaitingDialogClose = true;
        AdManager.getInstance().setActivity(activity).showInterstitialAd();
    }

    protected void showAdOrLogin(boolean showLogin, boolean forceLogin) {
        adOwnerClass = getClass().getName();
        AdManager.getInstance().setActivity(activity).showAdOrVip(showLogin, forceLogin);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdClosedEvent event) {
        if (getClass().getName().equals(adOwnerClass)) {
            adOwnerClass = null;
            onAdClosed();
        }
    }

    protected void onAdClosed() {
        // No-op. Child classes may override this method
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogClosedEvent event) {
        if (awaitingDialogClose) {
            awaitingDialogClose = false;
            onAdDialogClosed();
        }
    }

    protected void onAdDialogClosed() {
        // No-op. Child classes may override this method
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so the subscriber methods below are live from the start
        // of creation.
        registerEventBus();
        super.onCreate(savedInstanceState);
    }
}
