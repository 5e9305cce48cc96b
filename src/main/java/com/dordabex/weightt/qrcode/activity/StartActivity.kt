/*
 * Entry screen that puts PrivacyDialog in front of LauncherActivity: when showPrivacy returns
 * false the launcher opens straight away, otherwise the dialog's buttons decide.
 */
package com.dordabex.weightt.qrcode.activity

import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun initData() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener{
            // Declining closes this screen without ever opening LauncherActivity.
            override fun onNegtiveClick() {
                finish()
            }

            override fun onPositiveClick() {
                startActivity<LauncherActivity>()
                finish()
            }
            })) {
            startActivity<LauncherActivity>()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }
}
