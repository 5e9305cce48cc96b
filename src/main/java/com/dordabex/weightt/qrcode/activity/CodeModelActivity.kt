/*
 * Shows the current code bitmap over a horizontal strip of template icons and lets the user pick
 * one. A click writes the chosen icon, and the background at the same index, into the shared
 * ContentHolder. It then updates the adapter's highlight and calls applyCodeLayout to redraw the
 * preview from that state. Confirm finishes with RESULT_OK, and close finishes without setting a
 * result, but any choice already written to ContentHolder stays.
 */
package com.dordabex.weightt.qrcode.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.adapter.CodeModelAdapter
import com.dordabex.weightt.qrcode.helper.ContentHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.backgroundColor
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class CodeModelActivity : AdBaseActivity() {
    // Looked-up views, cached by id
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Each getter casts with as, so a missing id throws instead of returning null.
     */
    private val topBar: QMUITopBarLayout
        get() = findCachedViewById(R.id.topBar) as QMUITopBarLayout

    private val recyclerModel: RecyclerView
        get() = findCachedViewById(R.id.recyclerModel) as RecyclerView

    private val ivCode: ImageView
        get() = findCachedViewById(R.id.ivCode) as ImageView

    private val codeBackground: FrameLayout
        get() = findCachedViewById(R.id.codeBackground) as FrameLayout

    private val closeButton: QMUIAlphaImageButton
        get() = findCachedViewById(R.id.closeButton) as QMUIAlphaImageButton

    private val confirmButton: QMUIAlphaImageButton
        get() = findCachedViewById(R.id.confirmButton) as QMUIAlphaImageButton

    /**
     * Read in step with modelBackgrounds by position: both lists hold 11 entries, and position i
     * in the strip picks modelBackgrounds[i].
     */
    private val modelIcons = arrayListOf(
        R.mipmap.ic_code_model_n,
        R.mipmap.ic_code_model01,
        R.mipmap.ic_code_model02,
        R.mipmap.ic_code_model03,
        R.mipmap.ic_code_model04,
        R.mipmap.ic_code_model05,
        R.mipmap.ic_code_model06,
        R.mipmap.ic_code_model07,
        R.mipmap.ic_code_model08,
        R.mipmap.ic_code_model09,
        R.mipmap.ic_code_model10
    )

    // -1 means the code sits on a plain background colour instead of an image
    private val modelBackgrounds = arrayListOf(
        -1,
        R.mipmap.ic_code_m01,
        R.mipmap.ic_code_m02,
        R.mipmap.ic_code_m03,
        R.mipmap.ic_code_m04,
        R.mipmap.ic_code_m05,
        R.mipmap.ic_code_m06,
        R.mipmap.ic_code_m07,
        R.mipmap.ic_code_m08,
        R.mipmap.ic_code_m09,
        R.mipmap.ic_code_m10
    )

    override fun getLayoutId(): Int = R.layout.activity_code_model

    override fun initData() {
        topBar.setTitle("模板")

        // Passing the stored selection lets the strip open with the earlier choice already marked.
        val adapter = CodeModelAdapter(modelIcons, ContentHolder.selectedModel)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // For example, clicking position 0 stores the first icon and bgResource -1, so
                // applyCodeLayout paints bgColor instead of an image.
                ContentHolder.selectedModel = adapter.getItem(i)
                ContentHolder.bgResource = modelBackgrounds[i]
                adapter.select(ContentHolder.selectedModel)
                applyCodeLayout()
            }
        })
        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL

        }
        recyclerModel.layoutManager = linearLayoutManager
        // Change animations are turned off right below, so re-marking the selected item does not
        // crossfade.
        recyclerModel.adapter = adapter
        (recyclerModel.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        // Image and colour are set once here. applyCodeLayout only moves and rotates the view and
        // changes the frame behind it.
        ivCode.setImageBitmap(ContentHolder.bitmap)
        ivCode.backgroundColor = ContentHolder.bgColor

        applyCodeLayout()

        closeButton.setOnClickListener {
            finish()
        }

        confirmButton.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        showPendingAd()
    }

    @SuppressLint("ResourceType")
    private fun applyCodeLayout() {
        // The cast requires ivCode's parent in the layout to be a FrameLayout.
        val layoutParams = ivCode.layoutParams as FrameLayout.LayoutParams

        if (ContentHolder.bgResource == -1) {
            codeBackground.setBackgroundColor(ContentHolder.bgColor)
        } else {
            codeBackground.setBackgroundResource(ContentHolder.bgResource)
        }

        // left, top, right, bottom margins followed by the rotation
        val margins = ContentHolder.getMargins(this)
        // getMargins must return at least five values, with index 4 used as the rotation in
        // degrees.
        layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3])
        // Reassigning the params is what makes the view lay itself out again with the new margins.
        ivCode.layoutParams = layoutParams
        ivCode.rotation = margins[4].toFloat()
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
