/*
 * Shows the signed-in user's account and membership details and handles the page's buttons.
 * initData sets up the top bar, then fills the account fields from UserManager's current user and
 * the membership fields from its VIP state. Logging out and a successful account deletion both
 * clear the user in UserManager, post a refresh event on EventBus so other screens can update, and
 * close the page. Deleting an account first needs confirmation in a dialog, then sends a form
 * post. When VipActivity returns RESULT_OK, only the membership fields are filled in again.
 */
package com.dordabex.weightt.qrcode.loginAndVip.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.UserManager
import com.dordabex.weightt.qrcode.config.VipTypeFormatter
import com.dordabex.weightt.qrcode.entity.MessageEvent
import com.dordabex.weightt.qrcode.loginAndVip.model.AdConfigModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {

    // Result launchers must be registered before the activity is started
    private val vipLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Only the membership views are refreshed, since a purchase does not change the
            // account fields.
            refreshVipInfo()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_userinfo
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("个人中心")
        // The added left image button closes this activity.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { finish() }

        // The two refreshes write to separate views and only read UserManager, so their order does
        // not matter.
        refreshUserInfo()
        refreshVipInfo()
    }

    /**
     * Compares the clicked view against each view looked up by id. A view that matches none of
     * them does nothing.
     */
    fun btnClick(view: View) {
        if (view == findViewById<RelativeLayout>(R.id.changePassword)) {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        } else if (view == findViewById<TextView>(R.id.continueVip)) {
            vipLauncher.launch(Intent(this, VipActivity::class.java))
        } else if (view == findViewById<TextView>(R.id.logout)) {
            //退出登录
            UserManager.getInstance().logout()
            // The event is posted after logout so that any receiver reading UserManager already
            // sees the signed-out state.
            EventBus.getDefault().post(MessageEvent.refreshUserEvent())
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
            finish()
        } else if (view == findViewById<TextView>(R.id.delAccount)) {
            //注销账号
            showDeleteAccountDialog()
        }
    }

    private fun requestDeleteAccount() {
        // The success consumer and the error consumer both dismiss this loading dialog.
        showLoadingDialog("")
        // The reply is parsed as AdConfigModel, and only its code is read. A code of 200 counts as
        // a completed deletion.
        RxHttp.postForm("api/delAccount")
            .add("username", UserManager.getInstance().curUser.username)
            .add("appid", "YOUR_APP_ID")
            .add("password", UserManager.getInstance().curUser.password)
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain<AdConfigModel>(this))
            .subscribe(object : Consumer<AdConfigModel> {
                override fun accept(adConfigModel: AdConfigModel) {
                    dismissLoadingDialog()
                    // Any other code shows a failure toast and leaves the user signed in and the
                    // page open.
                    if (adConfigModel.code == 200) {
                        UserManager.getInstance().logout()
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(activity, "注销失败，请重试", Toast.LENGTH_SHORT).show()
                    }
                }
            }, object : Consumer<Throwable> {
                // A network or parsing error shows the same message as a rejected request.
                override fun accept(throwable: Throwable) {
                    dismissLoadingDialog()
                    Toast.makeText(activity, "注销失败，请重试", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun refreshUserInfo() {
        val curUser = UserManager.getInstance().curUser
        // Only loginType "1" shows the username and the change-password and delete options. Any
        // other value, including null, shows nickName and hides both options.
        if ("1" == curUser.loginType) {
            findViewById<TextView>(R.id.username).text = curUser.username
            findViewById<TextView>(R.id.nick).text = curUser.username
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.VISIBLE
            findViewById<TextView>(R.id.delAccount).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.username).text = curUser.nickName
            findViewById<TextView>(R.id.nick).text = curUser.nickName
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.GONE
            findViewById<TextView>(R.id.delAccount).visibility = View.GONE
        }
    }

    private fun refreshVipInfo() {
        val curUser = UserManager.getInstance().curUser
        // Both branches set continueVip, vipState and vipType, so the page is correct after the
        // VIP state flips either way.
        if (UserManager.getInstance().isVip()) {
            //vip
            findViewById<TextView>(R.id.continueVip).visibility = View.GONE
            findViewById<TextView>(R.id.vipState).text = "已开通会员"
            findViewById<TextView>(R.id.vipType).text = VipTypeFormatter.format(curUser.vipType)
            // A vipType of "0" gets a fixed long-term label instead of a day count.
            if ("0" == curUser.vipType) {
                findViewById<TextView>(R.id.vipAvailableDays).text = "长期"
            } else {
                // An empty or null vipDay hides the whole remaining-days row instead of showing it
                // blank.
                if (TextUtils.isEmpty(curUser.vipDay)) {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.vipAvailableDays).text = curUser.vipDay
                }
            }
        } else {
            // A non-member sees the renew button, a plain-user label and zero days.
            findViewById<TextView>(R.id.continueVip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipState).text = "未开通会员"
            findViewById<TextView>(R.id.vipType).text = "普通用户"
            findViewById<TextView>(R.id.vipAvailableDays).text = "0"
        }
    }

    private fun showDeleteAccountDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(context)
        builder.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。")
        builder.addAction("取消", DismissListener)
        builder.addAction("注销", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog?, index: Int) {
                // The confirmation is closed before the request starts, so only the loading dialog
                // stays on screen.
                dialog!!.dismiss()
                requestDeleteAccount()
            }
        })
        builder.show()
    }

    /**
     * A shared, stateless listener for the cancel action that only dismisses the dialog.
     */
    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog!!.dismiss()
        }
    }
}
