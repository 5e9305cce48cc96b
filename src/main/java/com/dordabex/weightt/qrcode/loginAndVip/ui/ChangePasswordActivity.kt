/*
 * Lets the signed-in user change their password. onItemBtnClick takes the clicked view and either
 * toggles the visibility of one of three password fields or starts validation. validateAndSubmit
 * checks the old, new and confirmation fields in order and stops at the first failure with a
 * warning on the top bar. Only when all checks pass does requestPasswordChange post the encoded
 * old and new passwords for the current user. A 200 reply saves the returned user through
 * UserManager and closes the screen; any other reply or an error leaves the screen open with a
 * tip.
 */
package com.dordabex.weightt.qrcode.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.PasswordEncoder
import com.dordabex.weightt.qrcode.config.UserManager
import com.dordabex.weightt.qrcode.loginAndVip.model.ApiModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.login_activity_change_password
    }

    /**
     * Adds a back button that finishes the screen, and sets the top bar's bottom divider alpha to
     * 0 so the divider is not drawn.
     */
    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topbar_login).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }

        findViewById<QMUITopBarLayout>(R.id.topbar_login).setBottomDividerAlpha(0)
    }

    //按钮点击：切换密码可见、提交修改
    fun onItemBtnClick(v: View) {
        when {
            // Matching uses identity (===), so only the exact view instance found by that id takes
            // this branch. The selected state means visible: HideReturnsTransformationMethod shows
            // plain text, and PasswordTransformationMethod masks it again.
            v === findViewById<QMUIAlphaImageButton>(R.id.passwordOp) -> {
                findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setImageResource(R.mipmap.login_password_show)
                    findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setImageResource(R.mipmap.login_password_hide)
                    findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor to the end of the text after the transformation method is
                // swapped, so typing continues where the text ends.
                findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).length())
            }
            // Same toggle as above, for the new-password field and its own button.
            v === findViewById<QMUIAlphaImageButton>(R.id.password1Op) -> {
                findViewById<QMUIAlphaImageButton>(R.id.password1Op).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.password1Op).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.password1Op).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.password1Op).setImageResource(R.mipmap.login_password_show)
                    findViewById<EditText>(R.id.et_password1).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.password1Op).setImageResource(R.mipmap.login_password_hide)
                    findViewById<EditText>(R.id.et_password1).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_password1).setSelection(findViewById<EditText>(R.id.et_password1).length())
            }
            // Same toggle again, for the confirmation field.
            v === findViewById<QMUIAlphaImageButton>(R.id.password2Op) -> {
                findViewById<QMUIAlphaImageButton>(R.id.password2Op).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.password2Op).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.password2Op).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.password2Op).setImageResource(R.mipmap.login_password_show)
                    findViewById<EditText>(R.id.et_password2).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.password2Op).setImageResource(R.mipmap.login_password_hide)
                    findViewById<EditText>(R.id.et_password2).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_password2).setSelection(findViewById<EditText>(R.id.et_password2).length())
            }
            v === findViewById<QMUIAlphaImageButton>(R.id.btn_submit) -> {
                validateAndSubmit()
            }
        }
    }

    /**
     * Checks run in order and each returns at the first failure, so only one warning shows. For
     * example, an old password "abc" and a new password "12345" pass the first two checks, then
     * fail the length check (5 < 6), and no request is sent.
     */
    private fun validateAndSubmit() {
        val oldPsw = findViewById<EditText>(R.id.et_password).text.toString()
        if (oldPsw.isEmpty()) {
            showWarningTip(findViewById(R.id.topbar_login), "请输入旧密码")
            return
        }

        val newPsw = findViewById<EditText>(R.id.et_password1).text.toString()
        if (newPsw.isEmpty()) {
            showWarningTip(findViewById(R.id.topbar_login), "请输入新密码")
            return
        }
        if (newPsw.length < 6) {
            showWarningTip(findViewById(R.id.topbar_login), "新密码的长度不能少于6个字符")
            return
        }

        val confirmPsw = findViewById<EditText>(R.id.et_password2).text.toString()
        // The comparison is exact and case-sensitive. An empty confirmation never passes, because
        // the new password is already known to be non-empty.
        if (confirmPsw != newPsw) {
            showWarningTip(findViewById(R.id.topbar_login), "密码不一致")
            return
        }

        requestPasswordChange(oldPsw, newPsw)
    }

    /**
     * The loading dialog shown here is dismissed in both the success callback and the error
     * callback, so it never stays up after the request ends.
     */
    private fun requestPasswordChange(oldPsw: String, newPsw: String) {
        showLoadingDialog("请稍后...")
        // Encodes the new password once, so the value sent as newPsw is the same value stored
        // locally on success.
        val encryptedNewPsw = PasswordEncoder.encode(newPsw)
        // The username comes from the current user held by UserManager, not from a field on this
        // screen.
        RxHttp.postForm("api/updatePsw")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().curUser.username)
            .add("oldPsw", PasswordEncoder.encode(oldPsw))
            .add("newPsw", encryptedNewPsw)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                dismissLoadingDialog()
                // Only code 200 counts as success. The returned user's password is replaced with
                // the encoded new password before it is saved.
                if (apiModel.code == 200) {
                    Toast.makeText(this@ChangePasswordActivity, "密码修改成功", Toast.LENGTH_LONG).show()
                    val user = apiModel.getObj()
                    user.password = encryptedNewPsw
                    UserManager.getInstance().saveUser(user)
                    finish()
                } else {
                    // An empty server message falls back to a generic network tip; otherwise the
                    // server's own text is shown.
                    if (TextUtils.isEmpty(apiModel.msg)) {
                        showInfoTip(findViewById(R.id.topbar_login), "网络异常，请重试！")
                    } else {
                        showInfoTip(findViewById(R.id.topbar_login), apiModel.msg)
                    }
                }
            }, {
                // Transport or parsing failures end here and leave the screen open, so the user
                // can try again.
                dismissLoadingDialog()
                showInfoTip(findViewById(R.id.topbar_login), "密码修改失败")
            })
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }
}
