/*
 * Extension properties that find the VIP layout's views by id: a top bar, three plan groups and
 * two standalone text views. Each read calls findViewById again, with no caching.
 */
package kotlinx.android.synthetic.main.login_activity_vip

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.dordabex.weightt.qrcode.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.mTopBar: QMUITopBarLayout get() = findViewById(R.id.mTopBar)
/**
 * vipLayout, name, price and originalPrice repeat with suffixes 1 to 3, forming three parallel
 * groups; only groups 2 and 3 have a priceDesc view.
 */
val Activity.vipLayout1: LinearLayout get() = findViewById(R.id.vipLayout1)
val Activity.vipLayout2: LinearLayout get() = findViewById(R.id.vipLayout2)
val Activity.vipLayout3: LinearLayout get() = findViewById(R.id.vipLayout3)
val Activity.name1: TextView get() = findViewById(R.id.name1)
val Activity.price1: TextView get() = findViewById(R.id.price1)
val Activity.originalPrice1: TextView get() = findViewById(R.id.originalPrice1)
val Activity.name2: TextView get() = findViewById(R.id.name2)
val Activity.price2: TextView get() = findViewById(R.id.price2)
val Activity.originalPrice2: TextView get() = findViewById(R.id.originalPrice2)
val Activity.name3: TextView get() = findViewById(R.id.name3)
val Activity.price3: TextView get() = findViewById(R.id.price3)
val Activity.originalPrice3: TextView get() = findViewById(R.id.originalPrice3)
val Activity.priceDesc2: TextView get() = findViewById(R.id.priceDesc2)
val Activity.priceDesc3: TextView get() = findViewById(R.id.priceDesc3)
val Activity.openVip: TextView get() = findViewById(R.id.openVip)
val Activity.privacy_verify: TextView get() = findViewById(R.id.privacy_verify)
