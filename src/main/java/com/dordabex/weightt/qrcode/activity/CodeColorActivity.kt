/*
 * Lets the user recolor the code kept in the shared ContentHolder. Tapping one of the 23 preset
 * colors stores it as the background or the foreground color, depending on which tab is selected,
 * and refreshView rebuilds and redraws the bitmap after each change. Confirm finishes with
 * RESULT_OK so the caller redraws from ContentHolder. Close returns no result, but any colors
 * already tapped stay in ContentHolder.
 */
package com.dordabex.weightt.qrcode.activity

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.adapter.CodeColorAdapter
import com.dordabex.weightt.qrcode.helper.ContentHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class CodeColorActivity : AdBaseActivity() {
    /**
     * Taken from the "Type" extra, with 1 as the fallback; only the value 8 changes behavior here.
     */
    private var selectedType = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_code_color
    }

    /**
     * Type 8 gets a 280×140 dp bitmap and every other type a single 280 dp size: on a density-3
     * screen that is 840×420 px against 840 px. If generation leaves the bitmap null, the screen
     * shows an error and closes.
     */
    private fun refreshView() {
        if (selectedType != 8) {
            ContentHolder.generateBitmap(QMUIDisplayHelper.dp2px(this, 280))
        } else {
            ContentHolder.generateBitmap(QMUIDisplayHelper.dp2px(this, 280), QMUIDisplayHelper.dp2px(this, 140))
        }
        if (ContentHolder.bitmap == null) {
            Toast.makeText(this, "未知错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val iv = findViewById<ImageView>(R.id.iv_code)
        iv.setImageBitmap(ContentHolder.bitmap)
        iv.setBackgroundColor(ContentHolder.bgColor)
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("颜色")
        // With no content there is nothing to encode, so the screen closes before any bitmap is
        // built.
        if (ContentHolder.content.isNullOrEmpty()) {
            Toast.makeText(this, "未知错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        selectedType = intent.getIntExtra("Type", selectedType)

        refreshView()

        val colorList =
            arrayListOf(
                Color.BLACK,
                Color.WHITE,
                Color.parseColor("#F1F7FF"),
                Color.parseColor("#F1EDE7"),
                Color.parseColor("#f44336"),
                Color.parseColor("#e91e63"),
                Color.parseColor("#9c27b0"),
                Color.parseColor("#673ab7"),
                Color.parseColor("#3f51b5"),
                Color.parseColor("#2196f3"),
                Color.parseColor("#03a9f4"),
                Color.parseColor("#35BEF4"),
                Color.parseColor("#00bcd4"),
                Color.parseColor("#009688"),
                Color.parseColor("#4caf50"),
                Color.parseColor("#8bc34a"),
                Color.parseColor("#cddc39"),
                Color.parseColor("#ffeb3b"),
                Color.parseColor("#ffc107"),
                Color.parseColor("#ff9800"),
                Color.parseColor("#ff5722"),
                Color.parseColor("#795548"),
                Color.parseColor("#607d8b")
            )

        // The background color starts highlighted because the background tab is selected first,
        // further down.
        val adapter = CodeColorAdapter(colorList, ContentHolder.bgColor)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdap: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                val data = adapter.getItem(pos)
                // The background tab's selected state is the only switch between writing bgColor
                // and writing fgColor.
                if (findViewById<TextView>(R.id.tv_bg_color).isSelected) {
                    ContentHolder.bgColor = data
                } else {
                    ContentHolder.fgColor = data
                }
                adapter.select(data)
                refreshView()
            }

        })
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_color)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // select highlights the color and returns its position, which the tab handlers also reuse.
        // The 200 ms delay lets the list lay out so its visible range is known, and the list
        // scrolls only when that position lies outside the range.
        var initPos = adapter.select(ContentHolder.bgColor)
        recyclerView.postDelayed({
            if (initPos > layoutManager.findLastVisibleItemPosition() || initPos < layoutManager.findFirstVisibleItemPosition())
                recyclerView.smoothScrollToPosition(initPos)
        }, 200)

        findViewById<TextView>(R.id.tv_bg_color).isSelected = true
        findViewById<QMUIAlphaImageButton>(R.id.btn_close).setOnClickListener {
            finish()
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_confirm).setOnClickListener {
            // RESULT_OK is what makes CodeEditActivity's color launcher reload the bitmap and
            // background.
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Each tab moves the highlight to that slot's stored color and scrolls to it without
        // checking visibility first.
        findViewById<TextView>(R.id.tv_bg_color).setOnClickListener {
            findViewById<TextView>(R.id.tv_bg_color).isSelected = true
            findViewById<TextView>(R.id.tv_fg_color).isSelected = false
            initPos = adapter.select(ContentHolder.bgColor)
            recyclerView.smoothScrollToPosition(initPos)
        }
        findViewById<TextView>(R.id.tv_fg_color).setOnClickListener {
            findViewById<TextView>(R.id.tv_bg_color).isSelected = false
            findViewById<TextView>(R.id.tv_fg_color).isSelected = true
            initPos = adapter.select(ContentHolder.fgColor)
            recyclerView.smoothScrollToPosition(initPos)
        }
        showPendingAd()
    }
}
