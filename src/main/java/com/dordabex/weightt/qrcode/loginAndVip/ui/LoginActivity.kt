/*
 * Signs a user in with an account and password, and requires the agreement checkbox to be ticked
 * first. onItemBtnClick handles the password toggle, the login button, the checkbox area and the
 * two agreement links. validateAndLogin checks the account, password and agreement in that order
 * before requestLogin posts the account with the encoded password. On a 200 reply the user is
 * saved, a refresh event is posted on the default EventBus, the VIP screen may be opened, and the
 * activity finishes with RESULT_OK. launchForResult starts this screen with the isBuy flag and
 * finishes the caller when that result comes back.
 */
package com.dordabex.weightt.qrcode.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.activity.PrivacyActivity
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.PasswordEncoder
import com.dordabex.weightt.qrcode.config.UserManager
import com.dordabex.weightt.qrcode.entity.MessageEvent
import com.dordabex.weightt.qrcode.loginAndVip.model.ApiModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    /**
     * Adds a back button that finishes the screen and hides the top bar's divider.
     */
    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topbar_login).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topbar_login).setBottomDividerAlpha(0)

        // The flag is set by launchForResult. When the extra is missing it falls back to false, so
        // no VIP screen is opened after login.
        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    //按钮点击：切换密码可见、登录、勾选及查看协议
    fun onItemBtnClick(v: View) {
        when {
            // Toggles the password field between masked and plain text, then moves the cursor to
            // the end of the text.
            v === findViewById<QMUIAlphaImageButton>(R.id.passwordOp) -> {
                findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setImageResource(R.mipmap.login_password_show)
                    findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setImageResource(R.mipmap.login_password_hide)
                    findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).length())
            }
            v === findViewById<QMUIAlphaImageButton>(R.id.btn_register) -> {
                validateAndLogin()
            }
            // The checkbox's selected state is what validateAndLogin tests; the image only mirrors
            // that state.
            v === findViewById<LinearLayout>(R.id.ll_protocol_area) -> {
                findViewById<ImageView>(R.id.agree).isSelected = !findViewById<ImageView>(R.id.agree).isSelected
                if (findViewById<ImageView>(R.id.agree).isSelected) {
                    findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
            // Opening either agreement also ticks the checkbox. The argument is 1 (user agreement)
            // for tv_user_protocol and 0 (privacy policy) for tv_privacy_protocol.
            v === findViewById<TextView>(R.id.tv_user_protocol) -> {
                // Sets the checkbox to true instead of toggling it, so opening an agreement never
                // unticks an already ticked box.
                findViewById<ImageView>(R.id.agree).isSelected = true
                findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(this, 1)
            }
            v === findViewById<TextView>(R.id.tv_privacy_protocol) -> {
                findViewById<ImageView>(R.id.agree).isSelected = true
                findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(this, PrivacyActivity.TYPE_PRIVACY)
            }
        }
    }

    /**
     * When true, and the signed-in user's isVip is 0, a successful login also opens VipActivity.
     */
    private var isBuy: Boolean = false

    /**
     * Warnings are anchored on the protocol area. Each check returns at its first failure, so a
     * filled account and password with the box unticked still sends no request.
     */
    private fun validateAndLogin() {
        val username = findViewById<EditText>(R.id.et_account).text.toString()
        if (username.isEmpty()) {
            showWarningTip(findViewById(R.id.ll_protocol_area), "请输入账号")
            return
        }

        val password = findViewById<EditText>(R.id.et_password).text.toString()
        if (password.isEmpty()) {
            showWarningTip(findViewById(R.id.ll_protocol_area), "请输入密码")
            return
        }

        if (!findViewById<ImageView>(R.id.agree).isSelected) {
            showWarningTip(findViewById(R.id.ll_protocol_area), "请阅读并勾选用户协议")
            return
        }

        requestLogin(username, password)
    }

    private fun requestLogin(username: String, password: String) {
        showLoadingDialog("正在登录...")
        // Encodes the password once, so the value sent as pwd is the same value stored on the
        // saved user.
        val encryptedPassword = PasswordEncoder.encode(password)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", encryptedPassword)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                dismissLoadingDialog()
                if (apiModel.code == 200) {
                    Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_LONG).show()
                    val user = apiModel.getObj()
                    // The saved user carries the encoded password sent in the request, not
                    // whatever password the reply holds.
                    user.password = encryptedPassword
                    UserManager.getInstance().saveUser(user)
                    // The user is saved before this event is posted, so any subscriber that reads
                    // UserManager in response already sees the new user.
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    // Example: a login started with isBuy true for a user whose isVip is 0 opens
                    // VipActivity. With isBuy false, or isVip 1, only the result is set and the
                    // screen closes.
                    if (isBuy && user.isVip == 0) {
                        startActivity<VipActivity>()
                    }
                    // RESULT_OK is what launchForResult's callback tests before finishing the
                    // caller. The back button finishes without calling setResult, so the caller
                    // receives RESULT_CANCELED.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    if (TextUtils.isEmpty(apiModel.msg)) {
                        showInfoTip(findViewById(R.id.ll_protocol_area), "网络异常，请重试！")
                    } else {
                        showInfoTip(findViewById(R.id.ll_protocol_area), apiModel.msg)
                    }
                }
            }, {
                dismissLoadingDialog()
                showInfoTip(findViewById(R.id.ll_protocol_area), "登录失败")
            })
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    companion object {
        /**
         * Registers directly on the caller's activityResultRegistry under a fixed key, then
         * launches this screen with isBuy attached as an extra.
         */
        fun launchForResult(context: ComponentActivity, isBuy: Boolean) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("isBuy", isBuy)
            // close the calling screen once login succeeded. The registry takes a registration from
            // a click too; the launcher is dropped when the result arrives.
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = context.activityResultRegistry.register("launchForResult", StartActivityForResult()) {
                launcher.unregister()
                // Any result other than RESULT_OK, such as leaving by the back button, keeps the
                // calling screen open.
                if (it.resultCode == Activity.RESULT_OK) {
                    context.finish()
                }
            }
            launcher.launch(intent)
        }
    }
}
