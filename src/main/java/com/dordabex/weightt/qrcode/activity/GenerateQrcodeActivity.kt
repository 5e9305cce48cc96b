/*
 * Lets the user pick a QR content type from a grid, fill in the matching inputs and hand the
 * composed text to CodeEditActivity. initData wires up the grid, the Wi-Fi security picker and the
 * buttons. Tapping grid item 0 asks for camera permission and opens ScanActivity, while items 1 to
 * 7 set clickPosition and swap the visible input group. On generate, generateQrcode reads the
 * inputs for clickPosition, checks the required fields, writes the result into the shared
 * ContentHolder.content and only then starts CodeEditActivity. A location picker started from here
 * fills the three location fields through locationLauncher.
 */
package com.dordabex.weightt.qrcode.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.adapter.GenerateQrcodeAdapter
import com.dordabex.weightt.qrcode.entity.GenerateQrcodeModel
import com.dordabex.weightt.qrcode.entity.LocationModel
import com.dordabex.weightt.qrcode.helper.ContentHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.startActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class GenerateQrcodeActivity : AdBaseActivity() {

    /**
     * Selected content type, from 1 to 7. It picks both the visible input group in showInputView
     * and the text format in generateQrcode. It starts at 1 to match the text field that initData
     * sets as currentShowView.
     */
    private var clickPosition = 1
    /**
     * The one input group now visible, which showView hides when another is chosen. It is set in
     * initData, so showView must not run before that.
     */
    private lateinit var currentShowView: View

    // Registered while the activity is being created, before it reaches STARTED
    private val locationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                // A missing extra is ignored through the safe call. Otherwise the address and
                // coordinates overwrite whatever the user typed in the location fields, which case
                // 7 then reads.
                data.getParcelableExtra<LocationModel>("location")?.run {
                    findViewById<EditText>(R.id.et_qrcode_location).setText(address)
                    findViewById<EditText>(R.id.et_qrcode_longitude).setText(longitude.toString())
                    findViewById<EditText>(R.id.et_qrcode_latitude).setText(latitude.toString())
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_qrcode
    }

    private fun generateQrcode() {
        println("clickPosition=$clickPosition")
        // Each branch reads only its own fields, so values typed under another type stay in their
        // hidden views and are not used. A clickPosition outside 1 to 7 does nothing.
        when (clickPosition) {
            1 -> {
                val content = findViewById<EditText>(R.id.et_qrcode_text).text.toString()
                // The field's hint doubles as the toast message shown when the field is empty.
                checkAndGenerate(content, findViewById<EditText>(R.id.et_qrcode_text).hint.toString())
            }
            2 -> {
                val content = findViewById<EditText>(R.id.et_qrcode_phone).text.toString()
                checkAndGenerate(content, findViewById<EditText>(R.id.et_qrcode_phone).hint.toString())
            }
            3 -> {
                //wifi
                val wifiName = findViewById<EditText>(R.id.et_qrcode_wifi).text.toString()
                // Only the network name is required here; the password may be empty.
                if (wifiName.isEmpty()) {
                    Toast.makeText(
                        this,
                        findViewById<EditText>(R.id.et_qrcode_wifi).hint,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val password = findViewById<EditText>(R.id.et_qrcode_wifi_pwd).text.toString()
                val mark = findViewById<TextView>(R.id.tv_qrcode_wifi_security).text.toString()
                // The security value is whatever text the picker last wrote into the view. With
                // "WPA", "Home" and "1234" this gives "WIFI:T:WPA;S:Home;P:1234;;". An empty
                // password is allowed and gives "P:;;". A backslash goes before \ ; , : and " in the
                // name and password, as scanners expect.
                val special = Regex("""[\\;,:"]""")
                ContentHolder.content = "WIFI:T:${mark};S:${wifiName.replace(special, """\\$0""")};P:${password.replace(special, """\\$0""")};;"
                CodeEditActivity.start(this, clickPosition)
            }
            4 -> {
                val content = findViewById<EditText>(R.id.et_qrcode_web).text.toString()
                checkAndGenerate(content, findViewById<EditText>(R.id.et_qrcode_web).hint.toString())
            }
            5 -> {
                val content = findViewById<EditText>(R.id.et_qrcode_email).text.toString()
                checkAndGenerate(content, findViewById<EditText>(R.id.et_qrcode_email).hint.toString())
            }
            6 -> {
                //名片
                val name = findViewById<EditText>(R.id.et_qrcode_name).text.toString()
                // Name and phone are required and checked in that order, so only the first missing
                // one is reported.
                if (name.isEmpty()) {
                    Toast.makeText(
                        this,
                        findViewById<EditText>(R.id.et_qrcode_name).hint,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val tel = findViewById<EditText>(R.id.et_qrcode_card_phone).text.toString()
                if (tel.isEmpty()) {
                    Toast.makeText(
                        this,
                        findViewById<EditText>(R.id.et_qrcode_card_phone).hint,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val company = findViewById<EditText>(R.id.et_qrcode_company).text.toString()
                val title = findViewById<EditText>(R.id.et_qrcode_position).text.toString()
                val email = findViewById<EditText>(R.id.et_qrcode_card_email).text.toString()
                // Each present field becomes a labeled line, and empty optional fields are left
                // out entirely. With only name Li and phone 123 filled in, the content is the name
                // line, a newline and the phone line, with no trailing newline.
                val buffer = StringBuffer()
                buffer.append("姓名：").append(name)
                buffer.append("\n电话：").append(tel)
                if (company.isNotEmpty()) {
                    buffer.append("\n公司：").append(company)
                }
                if (title.isNotEmpty()) {
                    buffer.append("\n职位：").append(title)
                }
                if (email.isNotEmpty()) {
                    buffer.append("\nEmail：").append(email)
                }
                ContentHolder.content = buffer.toString()

                CodeEditActivity.start(this, clickPosition)
            }
            7 -> {
                val address = findViewById<EditText>(R.id.et_qrcode_location).text.toString()
                if (address.isEmpty()) {
                    Toast.makeText(
                        this,
                        findViewById<EditText>(R.id.et_qrcode_location).hint,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The coordinates are not checked. If they are empty, the lines end at the colon,
                // so address Park with no coordinates gives Address:Park\nLongitude:\nLatitude:.
                val longitude = findViewById<EditText>(R.id.et_qrcode_longitude).text.toString()
                val latitude = findViewById<EditText>(R.id.et_qrcode_latitude).text.toString()
                ContentHolder.content =
                    "Address:${address}\nLongitude:${longitude}\nLatitude:${latitude}"
                CodeEditActivity.start(this, clickPosition)
            }
        }
    }

    private fun checkAndGenerate(content: String, hint: String) {
        // Only the empty string is refused. Text made only of spaces passes and is stored
        // unchanged.
        if (content.isEmpty()) {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
        } else {
            // The content reaches CodeEditActivity through ContentHolder. Only clickPosition goes
            // to the start call, so the holder is written before the start call.
            ContentHolder.content = content
            CodeEditActivity.start(this, clickPosition)
        }
    }

    private fun requestCameraAndScan() {
        // A denial and a partial grant both show the same toast. ScanActivity opens only when
        // allGranted is true.
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback {
            override fun onDenied(permissions: List<String>?, doNotAskAgain: Boolean) {
                Toast.makeText(
                    this@GenerateQrcodeActivity,
                    "访问相机失败，无法进行扫描！",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onGranted(permissions: List<String>?, allGranted: Boolean) {
                if (allGranted) {
                    startActivity<ScanActivity>()
                } else {
                    Toast.makeText(
                        this@GenerateQrcodeActivity,
                        "访问相机失败，无法进行扫描！",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    private fun showInputView() {
        // The branches must match the grid positions used in generateQrcode. A position with no
        // branch leaves the current view shown.
        when (clickPosition) {
            1 -> {
                showView(findViewById(R.id.et_qrcode_text))
            }
            2 -> {
                showView(findViewById(R.id.et_qrcode_phone))
            }
            3 -> {
                showView(findViewById(R.id.ll_qrcode_wifi))
            }
            4 -> {
                showView(findViewById(R.id.et_qrcode_web))
            }
            5 -> {
                showView(findViewById(R.id.et_qrcode_email))
            }
            6 -> {
                showView(findViewById(R.id.ll_qrcode_card))
            }
            7 -> {
                showView(findViewById(R.id.ll_qrcode_location))
            }
        }
    }

    private fun showView(showView: View) {
        // Hiding is skipped when the same group is chosen again, so a repeated tap keeps it
        // visible instead of hiding and then showing it.
        if (currentShowView != showView) {
            currentShowView.visibility = View.GONE
        }
        currentShowView = showView
        showView.visibility = View.VISIBLE
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topbar).run {
            setTitle("二维码生成")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        // This must come before any grid tap, since showView reads this lateinit field.
        currentShowView = findViewById(R.id.et_qrcode_text)
        val adapter = GenerateQrcodeAdapter(GenerateQrcodeModel.getModels())
        // Position 0 is the scan entry and leaves clickPosition and the selection alone. Any other
        // tap updates clickPosition before select and showInputView, which both depend on it.
        adapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                requestCameraAndScan()
            } else {
                clickPosition = position
                adapter.select(clickPosition)
                showInputView()
            }
        }
        findViewById<RecyclerView>(R.id.recycler_generate_qrcode).apply {
            layoutManager = GridLayoutManager(this@GenerateQrcodeActivity, 4)
            setAdapter(adapter)
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }

        // The chosen label is written as the view's text and later read back as the T: value in
        // case 3, so the first entry goes into the Wi-Fi string as it is. Until the user picks an
        // item, case 3 uses whatever text the layout gives the view.
        val types = arrayOf("无", "WPA", "WEP")
        findViewById<TextView>(R.id.tv_qrcode_wifi_security).setOnClickListener {
            val builder = QMUIDialog.MenuDialogBuilder(this)
            builder.addItems(types) { dialog, item ->
                dialog.dismiss()
                findViewById<TextView>(R.id.tv_qrcode_wifi_security).text = types[item]
            }
            builder.show()
        }

        findViewById<QMUIAlphaImageButton>(R.id.ib_qrcode_location).setOnClickListener {
            // The result comes back in locationLauncher, which fills the location fields.
            locationLauncher.launch(Intent(this, PickerLocationActivity::class.java))
        }
        findViewById<QMUIAlphaImageButton>(R.id.ib_qrcode_generate).setOnClickListener {
            // Generation uses the current clickPosition and the field values at the moment of the
            // tap.
            generateQrcode()
        }

        showPendingAd()
    }

}
