/*
 * Registers a new account, either from an account name and password typed into the form or through
 * a WeChat sign-in, and signs the user in on success. The form path runs onItemBtnClick, then
 * validateAndRegister, then registerAccount. The WeChat path sets a WechatHelper callback in
 * startWechatLogin, whose success hands the code to fetchWechatToken, then requestWechatUserInfo,
 * then registerWechatAccount, which falls back to loginAccount when the server reports the account
 * exists. Each success branch stores the returned User with its password set to the
 * PasswordEncoder output, posts a refresh event on EventBus and finishes the screen. The isBuy
 * flag from the launching intent decides whether a non-VIP user is sent on to VipActivity.
 */
package com.dordabex.weightt.qrcode.loginAndVip.ui

import android.content.Context
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.activity.PrivacyActivity
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.PasswordEncoder
import com.dordabex.weightt.qrcode.config.UserManager
import com.dordabex.weightt.qrcode.config.WechatHelper
import com.dordabex.weightt.qrcode.entity.MessageEvent
import com.dordabex.weightt.qrcode.loginAndVip.model.ApiModel
import com.dordabex.weightt.qrcode.loginAndVip.model.User
import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.WechatLoginModel
import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.WechatUserInfo
import com.rxjava.rxlife.RxLife
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rxhttp.wrapper.param.RxHttp
import kotlinx.android.synthetic.main.login_activity_register.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {
    /**
     * Read from the "isBuy" intent extra in initData; when true, a successful sign-in by a user
     * whose isVip is 0 also opens VipActivity.
     */
    private var isBuy = false

    override fun getLayoutId(): Int {
        return R.layout.login_activity_register
    }

    override fun isLightStatusBar(): Boolean = true

    override fun initData() {
        topbar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { finish() }
        // The lambda reads isBuy when tapped, so it sees the value assigned at the end of initData
        // even though the listener is registered first.
        topbar.addRightTextButton("密码登录", R.id.top_bar_right_text).setOnClickListener { LoginActivity.launchForResult(this@RegisterActivity, isBuy) }
        topbar.setBottomDividerAlpha(0)

        // Registers the app with the WeChat SDK before any WeChat sign-in is started from this
        // screen.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID")
        isBuy = intent.getBooleanExtra("isBuy", false)
    }


    /**
     * Dispatches on which view was tapped; any other view falls into the empty else branch and
     * nothing happens.
     */
    fun onItemBtnClick(v: View) {
        when (v) {
            passwordOp -> {
                // The selected flag is the show/hide state: selected means the password is shown
                // as plain text and the "show" icon is displayed.
                passwordOp.isSelected = !passwordOp.isSelected
                if (passwordOp.isSelected) {
                    passwordOp.setImageResource(R.mipmap.login_password_show)
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordOp.setImageResource(R.mipmap.login_password_hide)
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor after the last character so typing continues at the end once the
                // display mode changes.
                et_password.setSelection(et_password.length())
            }
            // Same toggle as above, applied to the confirmation field.
            password1Op -> {
                password1Op.isSelected = !password1Op.isSelected
                if (password1Op.isSelected) {
                    password1Op.setImageResource(R.mipmap.login_password_show)
                    et_password1.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    password1Op.setImageResource(R.mipmap.login_password_hide)
                    et_password1.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_password1.setSelection(et_password1.length())
            }
            btnReg -> validateAndRegister()
            imgWechat -> startWechatLogin()
            // Toggles the agreement box; its isSelected flag is what validateAndRegister and
            // startWechatLogin check before sending anything.
            llProtocol -> {
                agree.isSelected = !agree.isSelected
                if (agree.isSelected) {
                    agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    agree.setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
            tvPrivacy -> {
                // Opening either document counts as agreeing: the box is ticked before the page
                // opens and stays ticked when the user comes back.
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(this@RegisterActivity, PrivacyActivity.TYPE_PRIVACY)
            }
            tvAgreement -> {
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(this@RegisterActivity, 1)
            }
            else -> {
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing its tip beside llProtocol:
     * account present and at least 6 characters, password present and at least 6 characters,
     * confirmation equal to the password, agreement ticked. For example an account of 5 characters
     * fails the second check and the password is never read.
     */
    private fun validateAndRegister() {
        val username = et_account.text.toString()
        if (username.isEmpty()) {
            showWarningTip(llProtocol, "请输入账号")
            return
        }
        if (username.length < 6) {
            showWarningTip(llProtocol, "账号的长度不能少于6个字符")
            return
        }
        val password = et_password.text.toString()
        if (password.isEmpty()) {
            showWarningTip(llProtocol, "请输入密码")
            return
        }
        if (password.length < 6) {
            showWarningTip(llProtocol, "密码的长度不能少于6个字符")
            return
        }
        val rePassword = et_password1.text.toString()
        // Compared exactly, so a trailing space in only one field makes them differ.
        if (password != rePassword) {
            showWarningTip(llProtocol, "密码不一致")
            return
        }
        if (!agree.isSelected) {
            showWarningTip(llProtocol, "请阅读并勾选用户协议")
            return
        }
        registerAccount(username, password)
    }

    /**
     * Posts the form with loginType 1 and handles the ApiModel reply on the main thread, tied to
     * this activity's lifecycle through RxLife.
     */
    private fun registerAccount(username: String, password: String) {
        showLoadingDialog("请稍后...")
        // The encoded value, not the typed text, is both sent as pwd and kept on the saved User.
        val realPassword = PasswordEncoder.encode(password)
        RxHttp.postForm("api/doRegister")
                .add("appid", "YOUR_BACKEND_APP_ID")
                .add("username", username)
                .add("pwd", realPassword)
                .add("loginType", "1")
                .asClass(ApiModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ apiModel: ApiModel ->
                    dismissLoadingDialog()
                    // Code 200 means success and 1 means the account name is taken; any other code
                    // shows the server's msg, or a generic network tip when msg is empty.
                    if (apiModel.code == 200) {
                        Toast.makeText(this@RegisterActivity, "注册成功", Toast.LENGTH_LONG).show()
                        val user: User = apiModel.obj
                        user.password = realPassword
                        UserManager.getInstance().saveUser(user)
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        // VipActivity is started before finish, so a buyer without VIP lands on it
                        // once this screen closes.
                        if (isBuy && user.isVip == 0) {
                            startActivity<VipActivity>()
                        }
                        finish()
                    } else if (apiModel.code == 1) {
                        showInfoTip(llProtocol, "账号已存在")
                    } else {
                        if (TextUtils.isEmpty(apiModel.msg)) {
                            showInfoTip(llProtocol, "网络异常，请重试！")
                        } else {
                            showInfoTip(llProtocol, apiModel.msg)
                        }
                    }
                }, { t: Throwable? ->
                    dismissLoadingDialog()
                    showInfoTip(llProtocol, "网络异常，请重试！")
                })
    }

    /**
     * Uses the WeChat openid as the account name and its encoded form as the password, with
     * loginType 2 and the WeChat nickname. The loading dialog opened in fetchWechatToken is still
     * up here and is dismissed in every branch except code 1, where loginAccount takes over and
     * dismisses it; that call passes the raw openid as password, which loginAccount encodes again
     * to the same value sent at registration.
     */
    private fun registerWechatAccount(info: WechatUserInfo) {
        val username = info.openid
        val realPassword = PasswordEncoder.encode(username)
        val nickname = info.nickname
        RxHttp.postForm("api/doRegister")
                .add("appid", "YOUR_BACKEND_APP_ID")
                .add("username", username)
                .add("pwd", realPassword)
                .add("loginType", "2")
                .add("nickName", nickname)
                .asClass(ApiModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ apiModel: ApiModel ->
                    if (apiModel.code == 200) {
                        dismissLoadingDialog()
                        Toast.makeText(this@RegisterActivity, "登录成功", Toast.LENGTH_LONG).show()
                        val user: User = apiModel.obj
                        user.password = realPassword
                        UserManager.getInstance().saveUser(user)
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        activity?.finish()
                        if (isBuy && user.isVip == 0) {
                            startActivity<VipActivity>()
                        }
                    } else if (apiModel.code == 1) {
                        //重复创建，直接登录
                        loginAccount(username, username)
                    } else {
                        dismissLoadingDialog()
                        if (TextUtils.isEmpty(apiModel.msg)) {
                            showInfoTip(llProtocol, "网络异常，请重试！")
                        } else {
                            showInfoTip(llProtocol, apiModel.msg)
                        }
                    }
                }, { t: Throwable? ->
                    dismissLoadingDialog()
                    showInfoTip(llProtocol, "网络异常，请重试！")
                })
    }


    /**
     * Signs in an existing account; the password argument is raw and encoded here, and the encoded
     * value is what gets stored on the User.
     */
    private fun loginAccount(username: String, password: String) {
        val realPassword = PasswordEncoder.encode(password)
        RxHttp.postForm("api/dologin")
                .add("appid", "YOUR_BACKEND_APP_ID")
                .add("username", username)
                .add("pwd", realPassword)
                .asClass(ApiModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ apiModel: ApiModel ->
                    dismissLoadingDialog()
                    // Any code other than 200 shows msg, or the generic network tip when msg is
                    // empty; a transport error shows a plain sign-in failure instead.
                    if (apiModel.code == 200) {
                        Toast.makeText(this@RegisterActivity, "登录成功", Toast.LENGTH_LONG).show()
                        val user: User = apiModel.obj
                        user.password = realPassword
                        UserManager.getInstance().saveUser(user)
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        activity?.finish()
                        if (isBuy && user.isVip == 0) {
                            startActivity<VipActivity>()
                        }
                    } else {
                        if (TextUtils.isEmpty(apiModel.msg)) {
                            showInfoTip(llProtocol, "网络异常，请重试！")
                        } else {
                            showInfoTip(llProtocol, apiModel.msg)
                        }
                    }
                }, { t: Throwable? ->
                    dismissLoadingDialog()
                    showInfoTip(llProtocol, "登录失败")
                })
    }


    /**
     * Requires the agreement box, like the form path, then registers the app with WechatHelper and
     * sets the callback that receives the sign-in result.
     */
    private fun startWechatLogin() {
        if (!agree.isSelected) {
            showWarningTip(llProtocol, "请阅读并勾选用户协议")
            return
        }
        WechatHelper.registerApp(this, "YOUR_WECHAT_APP_ID")
        WechatHelper.getInstance().setCallback(object : WechatHelper.Callback {
            // Only this branch continues the flow; cancel and failure just show a toast, since no
            // loading dialog is open yet.
            override fun onSuccess(code: String) {
                fetchWechatToken(code)
            }

            override fun onCancel() {
                Toast.makeText(this@RegisterActivity, "用户取消", Toast.LENGTH_LONG).show()
            }

            override fun onFail() {
                Toast.makeText(this@RegisterActivity, "登录失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    // 回调中：拿 code 换 access_token
    private fun fetchWechatToken(code: String) {
        // Opens the loading dialog that stays up across the token, user-info and registration
        // requests until one of them ends the flow.
        showLoadingDialog("正在登录...")
        // Exchanges the one-time authorization code for an access token and openid through
        // WeChat's OAuth2 token endpoint with the authorization_code grant.
        RxHttp.get(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code))
                .asClass(WechatLoginModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ wechatToken: WechatLoginModel ->
                    requestWechatUserInfo(wechatToken.openid, wechatToken.access_token)
                }, { throwable: Throwable? ->
                    dismissLoadingDialog()
                    Toast.makeText(this@RegisterActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show()
                })
    }

    private fun requestWechatUserInfo(openid: String, accessToken: String) {
        // Fetches the WeChat profile for this openid with the token from the previous step;
        // lang=zh_CN asks for Chinese localized fields.
        RxHttp.get(String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid))
                .asClass(WechatUserInfo::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ wechatUserInfo: WechatUserInfo ->
                    if (TextUtils.isEmpty(wechatUserInfo.errcode)) {
                        registerWechatAccount(wechatUserInfo)
                    } else {
                        Toast.makeText(this@RegisterActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show()
                        dismissLoadingDialog()
                    }
                }, { throwable: Throwable? ->
                    dismissLoadingDialog()
                    Toast.makeText(this@RegisterActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show()
                })
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context?, isBuy: Boolean) {
            context?.startActivity<RegisterActivity>("isBuy" to isBuy)
        }
    }
}
