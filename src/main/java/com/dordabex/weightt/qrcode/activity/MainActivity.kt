/*
 * Hosts the two-tab main screen: a home page and a "mine" page in a pager that cannot be swiped,
 * driven by a bottom tab segment, plus ads. initData sets a fade transition, builds the tabs and
 * then the pager, and links the two. It then binds the AdManager singleton to this activity before
 * loading a full-screen ad and showing a banner in the ad container.
 */
package com.dordabex.weightt.qrcode.activity

import android.graphics.Color
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.adapter.MainPagerAdapter
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.ads.AdManager
import com.dordabex.weightt.qrcode.base.BaseFragment
import com.dordabex.weightt.qrcode.fragment.HomeFragment
import com.dordabex.weightt.qrcode.fragment.MineFragment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder

class MainActivity : AdBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setupViews()

        // setActivity is called before each ad call so AdManager works against this activity.
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            loadFullScreenAd(false)
        }
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            showBannerAd(findViewById<FrameLayout>(R.id.adContainer))
        }
        showPendingAd()
    }

    /**
     * The builder is shared between tabs and is not reset, so each call sets every icon, text and
     * colour it needs before build.
     */
    private fun createTab(
        builder: QMUITabBuilder, normalIconResId: Int, checkedIconResId: Int, text: String
    ): QMUITab {
        with(builder) {
            setNormalDrawable(ContextCompat.getDrawable(this@MainActivity, normalIconResId))
            setSelectedDrawable(ContextCompat.getDrawable(this@MainActivity, checkedIconResId))
            setText(text)
            // Grey text for the normal state, green for the selected state.
            setColor(Color.parseColor("#75757A"), Color.parseColor("#40CB6B"))
            // Both flags are off, so the tab icons keep their own drawable colours instead of
            // being tinted.
            setDynamicChangeIconColor(false)
            skinChangeWithTintColor(false)

            return build(this@MainActivity)
        }
    }

    private fun setupTabSegment() {
        findViewById<QMUIViewPager>(R.id.pager).apply {
            // With swiping off, pages change only through the tab segment.
            setSwipeable(false)
        }

        findViewById<QMUITabSegment>(R.id.tabSegment).apply {
            val builder = tabBuilder()
            // A scale of 1 keeps the selected icon the same size as the normal one.
            builder.setSelectedIconScale(1f)
            // The same 13sp is used for the normal and selected states, so the label size does not
            // change when a tab is selected.
            builder.setTextSize(QMUIDisplayHelper.sp2px(this@MainActivity, 13), QMUIDisplayHelper.sp2px(this@MainActivity, 13))
            addTab(createTab(builder, R.mipmap.ic_main1, R.mipmap.ic_main1_select, "首页"))
            addTab(createTab(builder, R.mipmap.ic_main_mine, R.mipmap.ic_main_mine_select, "我的"))
            notifyDataChanged()
        }
    }

    private fun setupPager() {
        // The order must match the tab order: index 0 is home and index 1 is mine.
        val pages = arrayListOf<BaseFragment>(HomeFragment(), MineFragment())

        findViewById<QMUIViewPager>(R.id.pager).apply {
            adapter = MainPagerAdapter(supportFragmentManager, pages)
            // With a limit equal to the page count (2), the page that is not shown is kept alive
            // instead of being rebuilt on each tab switch.
            offscreenPageLimit = pages.size
            // Passing false keeps the tabs added in setupTabSegment rather than taking titles from
            // the adapter.
            this@MainActivity.findViewById<QMUITabSegment>(R.id.tabSegment).setupWithViewPager(this, false)
        }
    }

    private fun setupViews() {
        // Tabs are built first because setupPager links the pager to the already filled tab
        // segment.
        setupTabSegment()
        setupPager()
    }

}
