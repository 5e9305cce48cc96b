/*
 * Gives fragments a fixed setup order: inflate the layout, bind views with ButterKnife, run
 * initViews on every view creation, and run initData only the first time the view is created. It
 * also offers opt-in EventBus registration that onDestroy undoes, and cancels any held dialogs
 * there.
 */
package com.dordabex.weightt.qrcode.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * BaseFragment
 */
public abstract class BaseFragment extends QMUIFragment {
    private QMUITipDialog tipDialog, loadingDialog;
    protected Context context;
    /**
     * Lives as long as the fragment instance, so a view rebuilt later skips initData.
     */
    private boolean firstShow = true;

    /**
     * 返回布局id
     */
    protected abstract int getLayoutId();

    protected void initViews() {

    }

    protected void initData() {

    }

    @Override
    protected View onCreateView() {
        context = getContext();
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied.
        View root = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        // Views are bound before initViews runs, so that hook can use the annotated fields.
        ButterKnife.bind(this, root);
        initViews();
        return root;
    }

    /**
     * 首次调用时初始化数据
     */
    @Override
    protected void onViewCreated(@NonNull View root) {
        super.onViewCreated(root);

        // The flag is cleared after initData, so later calls run only super.onViewCreated.
        if (firstShow) {
            initData();
            firstShow = false;
        }

    }

    /**
     * 注册事件总线
     */
    protected void registerEventBus() {
        // The check avoids the EventBus error on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events reaching the fragment during teardown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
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
