/*
 * Builds a three-action QMUI message dialog and shows it. Cancel and watch-ad each dismiss it and
 * report through the AdRewardCallback; the VIP action opens a screen instead and never calls the
 * callback, and forceLogin only changes where that action leads.
 */
package com.dordabex.weightt.qrcode.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;

import com.dordabex.weightt.qrcode.config.UserManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * Offers to watch an ad or to become VIP. With forceLogin a logged-out user registers first.
 */
public class LoginDialogHelper {
    /**
     * The listeners hold the activity and use it to start screens, so it needs to be alive when a
     * button is pressed.
     */
    public static void show(final Activity activity, final AdRewardCallback callback, final boolean forceLogin) {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("提示")
                .setMessage("观看一段广告即可使用此功能，开通会员可免广告")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                })
                .addAction("开通会员", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Login state is read at click time from UserManager's cached user, so a
                        // login made while the dialog is open counts.
                        if (forceLogin && !UserManager.getInstance().isLoggedIn()) {
                            RegisterActivity.startActivity(activity, true);
                        } else {
                            activity.startActivity(new Intent(activity, VipActivity.class));
                        }
                    }
                })
                .addAction("观看广告", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        callback.onWatchAd();
                    }
                })
                .show();
    }
}
