package com.dordabex.weightt.qrcode.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.king.zxing.t.a
import com.dordabex.weightt.qrcode.App
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ViewIds
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.adapter.RecordImageAdapter
import com.dordabex.weightt.qrcode.helper.FileUtils
import com.dordabex.weightt.qrcode.helper.RecordStorage
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c
import f.d.a.g_2
import org.jetbrains.anko.startActivity
import java.io.File

class GenerateRecordActivity : AdBaseActivity() {

    /**
     * Filled in place by loadRecords; position-based removals after a delete index into this same
     * list.
     */
    private lateinit var recordAdapter: RecordImageAdapter
    /**
     * Set only when the user is sent to the app settings screen, so onResume reloads just once on
     * return rather than on every resume.
     */
    private var needsPermissionRecheck = false

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_record
    }

    override fun initData() {
        initTitle()
        initRecyclerView()
        checkPermissionAndLoadData()
        showPendingAd()
    }

    private fun initTitle() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            u("创建记录")
            q().setOnClickListener { finish() }
        }
    }

    private fun initRecyclerView() {
        recordAdapter = RecordImageAdapter(arrayListOf())
        recordAdapter.P { _, _, position ->
            showRecordMenu(position)
        }

        findViewById<RecyclerView>(ViewIds.recyclerGenerateRecord).apply {
            layoutManager = GridLayoutManager(this@GenerateRecordActivity, 2)
            adapter = recordAdapter
        }
    }

    private fun checkPermissionAndLoadData() {
        g_2.f(this).apply {
            c("android.permission.READ_EXTERNAL_STORAGE")
            e(object : f.d.a.b {
                // Any denial shows the denied view, whether or not the user chose never to be
                // asked again.
                override fun a(denied: MutableList<String>?, never: Boolean) {
                    showPermissionDeniedView()
                }

                override fun b(granted: MutableList<String>?, all: Boolean) {
                    // A partial grant is treated the same as a denial; records load only when
                    // every requested permission was granted.
                    if (all) {
                        loadRecords()
                    } else {
                        showPermissionDeniedView()
                    }
                }

            })
        }
    }

    private fun loadRecords() {
        // Checked again here because the onResume path calls this without going through the
        // permission request.
        if (g_2.b(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            val directory = File(App.getContext().getRecordDir())
            // list() gives null when the directory is missing or unreadable; null and empty both
            // leave the adapter untouched. Paths are rebuilt as directory + "/" + name.
            directory.list()?.takeIf { it.isNotEmpty() }?.let { fileNames ->
                recordAdapter.L(fileNames.map { App.getContext().getRecordDir() + "/" + it })
            }
        }
        // Runs even without permission or records, so the empty view always matches the adapter
        // count.
        updateEmptyView()
    }

    private fun showRecordMenu(position: Int) {
        // The position is captured now and reused by the delete path to remove the same grid cell.
        val recordPath = recordAdapter.w(position) as String
        b.b_2(this).apply {
            D(arrayOf("识别", "删除"), RecordMenuListener(this@GenerateRecordActivity, recordPath, position))
            v()
        }
    }

    private fun showPermissionDeniedView() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).L(
            false,
            "未授予访问权限，无法访问创建记录！",
            "您可以去系统权限管理打开权限！",
            "去开启权限",
            View.OnClickListener {
                startActivity(Intent().apply {
                    // Needed to start the settings screen as its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // Opens the settings page for this app only.
                    data = Uri.fromParts("package", packageName, null)
                })
                needsPermissionRecheck = true
            }
        )
    }

    private fun updateEmptyView() {
        println("adapter.itemCount: ${recordAdapter.itemCount}")
        if (recordAdapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).G()
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).K("暂无记录", "")
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsPermissionRecheck) {
            needsPermissionRecheck = false
            loadRecords()
        }
    }

    private class RecordMenuListener(
        private val activity: GenerateRecordActivity,
        private val record: String,
        private val position: Int
    ) : DialogInterface.OnClickListener {
        /**
         * which 0 is the first menu entry; any other value is taken as the second.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Closed first so the follow-up dialog is not stacked on the menu.
            dialog.dismiss()
            if (which == 0) {
                val result = a.d(record)
                // Null and empty decode results both count as failure.
                if (result.isNullOrEmpty()) {
                    val failDialog = b.c(activity).apply {
                        u("识别失败")
                        B("无条码/二维码，或条码/二维码太小，或条码/二维码上logo过大！")
                        c("知道了", OkDialogListener)
                    }
                    failDialog.v()
                } else {
                    activity.startActivity<ScanResultActivity>("ScanResult" to result)
                }
            } else {
                val dialog = b.c(activity).apply {
                    B("确定要删除此二维码/条码吗？")
                    c("取消", CancelDialogListener)
                    c("确定", ConfirmDeleteListener())
                }
                dialog.v()
            }
        }

        object OkDialogListener : c.b {
            override fun a(dialog: b, index: Int) {
                dialog.dismiss()
            }
        }

        object CancelDialogListener : c.b {
            override fun a(dialog: b, index: Int) {
                dialog.dismiss()
            }
        }

        inner class ConfirmDeleteListener : c.b {
            override fun a(dialog: b, index: Int) {
                // Order matters: the file and stored entry go before the list row, and the empty
                // view is refreshed last so it sees the reduced count.
                dialog.dismiss()
                FileUtils.deleteFile(record)
                RecordStorage.removeRecord(activity, record)
                activity.recordAdapter.I(position)
                activity.updateEmptyView()
            }
        }
    }
}
