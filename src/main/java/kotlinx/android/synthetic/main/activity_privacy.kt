/*
 * Top bar and web view of the privacy layout, each found by id again on every read.
 */
package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import android.webkit.WebView
import com.dordabex.weightt.qrcode.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.webView: WebView get() = findViewById(R.id.webView)
