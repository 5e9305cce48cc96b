/*
 * Feedback screen: the back button and the submit button both close it, and submit first shows a
 * long thank-you toast.
 */
package com.dordabex.weightt.qrcode.activity

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class FeedbackActivity : BaseActivity() {
    // Looked-up views, cached by id
    private var viewCache: HashMap<Int, View?>? = null

    private val topBar: QMUITopBarLayout
        get() = findCachedViewById(R.id.topBar) as QMUITopBarLayout

    private val feedbackSubmit: TextView
        get() = findCachedViewById(R.id.feedbackSubmit) as TextView

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initData() {
        topBar.setTitle("给点意见")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        feedbackSubmit.setOnClickListener {
            Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Lazily creates the id cache. A lookup that finds nothing stays null and is retried on the
     * next call, and the getters' casts throw on it.
     */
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
