package com.dordabex.weightt.qrcode.loginAndVip.ui;

/**
 * Choice made in LoginDialogHelper's dialog.
 */
public interface AdRewardCallback {
    void onWatchAd();

    void onCancel();
}
