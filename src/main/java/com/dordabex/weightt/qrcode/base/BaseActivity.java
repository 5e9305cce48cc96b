/*
 * Gives every screen one fixed startup order in onCreate: the status bar mode, then the entry
 * animation, then the beforeSetContent hook, then the layout, then ButterKnife binding, and
 * initData last. It also offers one-second success, warning and info tips, a single loading
 * dialog, opt-in EventBus registration and slide transitions on open and close. onDestroy undoes
 * the event registration and cancels whatever dialogs are still held.
 */
package com.dordabex.weightt.qrcode.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.dordabex.weightt.qrcode.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * BaseActivity
 */
public abstract class BaseActivity extends QMUIActivity {
    /**
     * tipDialog points at the most recent tip only; loadingDialog holds at most one dialog,
     * because showLoadingDialog closes the previous one first.
     */
    private QMUITipDialog tipDialog, loadingDialog;
    protected Context context;
    protected Activity activity;

    /**
     * 在setContentView前的操作
     */
    protected void beforeSetContent() {

    }

    /**
     * 返回设置layout的id
     *
     * @return resourceId
     */
    protected abstract int getLayoutId();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 注册事件总线
     */
    protected void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so this check makes repeated
        // calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 状态栏文字颜色
     */
    protected boolean isLightStatusBar() {
        // True sets light mode, which gives dark status bar text; subclasses with a dark header
        // return false.
        return true;
    }

    /**
     * @param view 用于延时关闭提示的View
     * @param tip  交互成功后dialog的提示文字
     */
    public void showSuccessTip(View view, String tip) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(tip);
        // This overwrites the previous reference, but an earlier tip still closes through its own
        // delayed post.
        tipDialog = builder.create();
        tipDialog.show();
        // The tip closes after 1000 ms through the view's message queue; each post dismisses the
        // tip it was made for, so a newer tip does not leave this one on screen.
        QMUITipDialog shown = tipDialog;
        view.postDelayed(() -> dismissTipDialog(shown), 1000);
    }

    /**
     * @param view 用于延时关闭提示的View
     * @param tip  交互失败后dialog的提示文字
     */
    public void showWarningTip(View view, String tip) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(tip);
        tipDialog = builder.create();
        tipDialog.show();
        QMUITipDialog shown = tipDialog;
        // The view only supplies the message queue, so the tip closes only if the view still runs
        // its posted actions.
        view.postDelayed(() -> dismissTipDialog(shown), 1000);
    }

    /**
     * @param view 用于延时关闭提示的View
     * @param tip  dialog的提示文字
     */
    public void showInfoTip(View view, String tip) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(tip);
        tipDialog = builder.create();
        tipDialog.show();
        QMUITipDialog shown = tipDialog;
        view.postDelayed(() -> dismissTipDialog(shown), 1000);
    }

    /**
     * 关闭tipDialog
     */
    private void dismissTipDialog(QMUITipDialog dialog) {
        // The isShowing check lets a late post, such as one after onDestroy has cancelled the
        // dialog, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        // The reference is kept after dismiss; showLoadingDialog replaces it and onDestroy clears
        // it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog(String msg) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so the back animation applies to this
        // exit.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        context = this;
        activity = this;
        // Applied before the content is set, so the opening slide is used for the transition into
        // this screen.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        beforeSetContent();
        setContentView(getLayoutId());
        // Binding must follow setContentView, or the annotated views would not be found; initData
        // runs after it, so it can use them.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first, so no event reaches the activity while it is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dialogs still held are cancelled and released so they do not outlive the activity's
        // window.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
