/*
 * Lists saved record images from the app's record directory in a two-column grid once storage read
 * permission is granted, and lets the user decode a record as a barcode or QR code or delete it.
 * initData builds the title and grid and then asks for permission. A full grant fills the adapter
 * with file paths. A denial shows an empty view whose button opens the app's system settings and
 * sets a flag, so the list reloads when the user comes back. Tapping a record opens a menu;
 * deleting removes the file, its stored entry and the grid row, then refreshes the empty view.
 */
package com.dordabex.weightt.qrcode.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.king.zxing.util.CodeUtils
import com.dordabex.weightt.qrcode.App
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.adapter.RecordImageAdapter
import com.dordabex.weightt.qrcode.helper.FileUtils
import com.dordabex.weightt.qrcode.helper.RecordStorage
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.startActivity
import java.io.File
import com.hjq.permissions.OnPermissionCallback

class GenerateRecordActivity : AdBaseActivity() {

    private lateinit var recordAdapter: RecordImageAdapter
    /**
     * Set only by the settings button on the denied view, and cleared in onResume, so returning to
     * this screen from anywhere else does not reload the list.
     */
    private var needsPermissionRecheck = false

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_record
    }

    override fun initData() {
        initTitle()
        initRecyclerView()
        // The request completes asynchronously, so records are loaded from its callback rather
        // than here.
        checkPermissionAndLoadData()
        showPendingAd()
    }

    private fun initTitle() {
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("创建记录")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
    }

    private fun initRecyclerView() {
        recordAdapter = RecordImageAdapter(arrayListOf())
        // The adapter index is passed along so a later delete removes this same row.
        recordAdapter.setOnItemClickListener { _, _, position ->
            showRecordMenu(position)
        }

        findViewById<RecyclerView>(R.id.recyclerGenerateRecord).apply {
            layoutManager = GridLayoutManager(this@GenerateRecordActivity, 2)
            adapter = recordAdapter
        }
    }

    private fun checkPermissionAndLoadData() {
        XXPermissions.with(this).apply {
            permission(Manifest.permission.READ_EXTERNAL_STORAGE)
            request(object : OnPermissionCallback {
                override fun onDenied(denied: MutableList<String>?, never: Boolean) {
                    showPermissionDeniedView()
                }

                override fun onGranted(granted: MutableList<String>?, all: Boolean) {
                    // A partial grant is handled the same way as a denial.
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
        // onResume calls this directly after a return from settings, with no permission callback
        // involved, so the grant is checked again here.
        if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Each file name is joined to the directory with "/"; for a directory "/d/rec" and a
            // file "a.png" the adapter holds "/d/rec/a.png", the path later used for decoding and
            // deleting.
            val directory = File(App.getContext().getRecordDir())
            // list() returns null for a missing or unreadable directory; both null and an empty
            // array skip setList and leave the adapter's current list in place.
            directory.list()?.takeIf { it.isNotEmpty() }?.let { fileNames ->
                recordAdapter.setList(fileNames.map { App.getContext().getRecordDir() + "/" + it })
            }
            // Runs even without records, so the empty view always matches the adapter count.
            // Without permission the denied view and its settings button stay.
            updateEmptyView()
        }
    }

    private fun showRecordMenu(position: Int) {
        val recordPath = recordAdapter.getItem(position)
        QMUIDialog.MenuDialogBuilder(this).apply {
            // Menu index 0 decodes the record and any other index asks to delete it, matching the
            // branch in RecordMenuListener.onClick.
            addItems(arrayOf("识别", "删除"), RecordMenuListener(this@GenerateRecordActivity, recordPath, position))
            show()
        }
    }

    private fun showPermissionDeniedView() {
        findViewById<QMUIEmptyView>(R.id.emptyView).show(
            false,
            "未授予访问权限，无法访问创建记录！",
            "您可以去系统权限管理打开权限！",
            "去开启权限",
            View.OnClickListener {
                startActivity(Intent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package URI makes the settings screen open on this app's own details
                    // page.
                    data = Uri.fromParts("package", packageName, null)
                })
                // Set after the settings screen is launched, so the next onResume runs loadRecords
                // once.
                needsPermissionRecheck = true
            }
        )
    }

    private fun updateEmptyView() {
        println("adapter.itemCount: ${recordAdapter.itemCount}")
        if (recordAdapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
        } else {
            findViewById<QMUIEmptyView>(R.id.emptyView).show("暂无记录", "")
        }
    }

    /**
     * Reloads only when the flag is set, so a permission granted in system settings shows up
     * without reopening the screen.
     */
    override fun onResume() {
        super.onResume()
        if (needsPermissionRecheck) {
            needsPermissionRecheck = false
            loadRecords()
        }
    }

    /**
     * Holds the record's path and adapter position explicitly so the dialog actions can work on
     * that record and row.
     */
    private class RecordMenuListener(
        private val activity: GenerateRecordActivity,
        private val record: String,
        private val position: Int
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The menu is closed before the result dialog, the confirmation dialog or the next
            // activity opens.
            dialog.dismiss()
            if (which == 0) {
                val result = CodeUtils.parseCode(record)
                // A null or empty decode result is treated as "nothing recognised" and shown as a
                // failure dialog.
                if (result.isNullOrEmpty()) {
                    QMUIDialog.MessageDialogBuilder(activity).apply {
                        setTitle("识别失败")
                        setMessage("无条码/二维码，或条码/二维码太小，或条码/二维码上logo过大！")
                        addAction("知道了", OkDialogListener)
                    }.show()
                } else {
                    // The decoded text is passed under the "ScanResult" extra.
                    activity.startActivity<ScanResultActivity>("ScanResult" to result)
                }
            } else {
                QMUIDialog.MessageDialogBuilder(activity).apply {
                    setMessage("确定要删除此二维码/条码吗？")
                    addAction("取消", CancelDialogListener)
                    addAction("确定", ConfirmDeleteListener())
                }.show()
            }
        }

        object OkDialogListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
            }
        }

        object CancelDialogListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
            }
        }

        /**
         * Inner so it can read the enclosing listener's record path and position.
         */
        inner class ConfirmDeleteListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                // The file is deleted first, then its stored entry and the grid row;
                // updateEmptyView runs last, so deleting the final record shows the empty message.
                FileUtils.deleteFile(record)
                RecordStorage.removeRecord(activity, record)
                activity.recordAdapter.removeAt(position)
                activity.updateEmptyView()
            }
        }
    }
}
