/*
 * Builds the home tab: a titled top bar with its bottom divider hidden, a two-column grid of
 * sample code images, and three buttons that open the QR-code, barcode and record generator
 * screens. Every view lookup goes through requireView(), so initData must run only after the
 * fragment's view exists, because before that requireView throws IllegalStateException.
 */
package com.dordabex.weightt.qrcode.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.activity.GenerateBarcodeActivity
import com.dordabex.weightt.qrcode.activity.GenerateQrcodeActivity
import com.dordabex.weightt.qrcode.activity.GenerateRecordActivity
import com.dordabex.weightt.qrcode.adapter.HotImageAdapter
import com.dordabex.weightt.qrcode.base.BaseFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {
    override fun initData() {
        this.requireView().findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle(R.string.app_name)
        this.requireView().findViewById<QMUITopBarLayout>(R.id.top_bar).setBottomDividerAlpha(0)
        //热门二维码图样
        val hotImages = listOf(
                R.mipmap.ic_main1_hot01,R.mipmap.ic_main1_hot02,R.mipmap.ic_main1_hot03,
                R.mipmap.ic_main1_hot04,R.mipmap.ic_main1_hot05,R.mipmap.ic_main1_hot06,
                R.mipmap.ic_main1_hot07,R.mipmap.ic_main1_hot08,R.mipmap.ic_main1_hot09,
                R.mipmap.ic_main1_hot10
        )
        // The adapter takes resource ids, not bitmaps. With the grid's span count of 2, these ten
        // ids fill five rows.
        val hotImageAdapter = HotImageAdapter(hotImages)
        this.requireView().findViewById<RecyclerView>(R.id.recycler_main1_hot).layoutManager = GridLayoutManager(context, 2)
        this.requireView().findViewById<RecyclerView>(R.id.recycler_main1_hot).adapter = hotImageAdapter

        // Each button starts its screen from the host activity through Anko's startActivity and
        // passes no extras, so the target screens start without input from this fragment.
        this.requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_generate_qrcode).setOnClickListener {
            requireActivity().startActivity<GenerateQrcodeActivity>()
        }
        this.requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_generate_barcode).setOnClickListener {
            requireActivity().startActivity<GenerateBarcodeActivity>()
        }
        this.requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_generate_record).setOnClickListener {
            requireActivity().startActivity<GenerateRecordActivity>()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main1
    }
}
