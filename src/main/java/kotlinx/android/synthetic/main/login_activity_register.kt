/*
 * Extension properties giving typed access to the register layout's views by id: the top bar,
 * three edit texts, three QMUI alpha image buttons, two image views, two text views and a linear
 * layout. Each read calls findViewById anew, so nothing is cached, and a view is found only once a
 * layout containing its id is set.
 */
package kotlinx.android.synthetic.main.login_activity_register

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordabex.weightt.qrcode.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)
val Activity.et_account: EditText get() = findViewById(R.id.et_account)
val Activity.et_password: EditText get() = findViewById(R.id.et_password)
val Activity.et_password1: EditText get() = findViewById(R.id.et_password1)
val Activity.passwordOp: QMUIAlphaImageButton get() = findViewById(R.id.passwordOp)
val Activity.password1Op: QMUIAlphaImageButton get() = findViewById(R.id.password1Op)
val Activity.btnReg: QMUIAlphaImageButton get() = findViewById(R.id.btnReg)
val Activity.imgWechat: ImageView get() = findViewById(R.id.imgWechat)
val Activity.llProtocol: LinearLayout get() = findViewById(R.id.llProtocol)
val Activity.agree: ImageView get() = findViewById(R.id.agree)
val Activity.tvPrivacy: TextView get() = findViewById(R.id.tvPrivacy)
val Activity.tvAgreement: TextView get() = findViewById(R.id.tvAgreement)
