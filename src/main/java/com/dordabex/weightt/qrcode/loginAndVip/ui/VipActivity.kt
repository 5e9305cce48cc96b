/*
 * Shows three membership plans from the server, takes payment for the chosen one through WeChat
 * Pay, then records the membership on the server. initData styles the page and starts
 * loadVipPrices, whose result fills vipList; bindVipPrices writes that list into the three cards
 * and queryVipPrice reads it later. viewClick keeps currentVipType and the card selection in step,
 * and its pay button starts startWechatPay. A successful payment leads to updateVipOrder, whose
 * callbacks share retryCount and reach the activity's private state through companion helpers.
 */
package com.dordabex.weightt.qrcode.loginAndVip.ui

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dordabex.weightt.qrcode.App
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdConfig
import com.dordabex.weightt.qrcode.activity.PrivacyActivity
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.UserManager
import com.dordabex.weightt.qrcode.config.VipTypeFormatter
import com.dordabex.weightt.qrcode.helper.PriceUtils
import com.dordabex.weightt.qrcode.loginAndVip.model.ApiModel
import com.dordabex.weightt.qrcode.loginAndVip.model.User
import com.dordabex.weightt.qrcode.loginAndVip.model.VipConfigModel
import com.dordabex.weightt.qrcode.loginAndVip.model.VipGoodsModel
import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.OnRequestListener
import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.WechatModel
import com.dordabex.weightt.qrcode.loginAndVip.wechatpay.WechatPayTools
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.wrapper.param.RxHttp
import kotlinx.android.synthetic.main.login_activity_vip.*

class VipActivity : BaseActivity() {

  // Plans from the price query; loadVipPrices appends to it, and bindVipPrices and queryVipPrice
  // read it.
  private val vipList:MutableList<VipGoodsModel> = mutableListOf()

  // Key of the selected plan, matched against productName and passed through VipTypeFormatter for
  // the server update; it is set in initData, so nothing may read it before that runs.
  private lateinit var currentVipType: String
  // Remaining server-update retries after a payment. It is reset to 3 per payment, and both the
  // response and error callbacks decrement it, so the two failure paths draw on one budget.
  private var retryCount = 3

   @SuppressLint("")
   override fun initData() {
    mTopBar.setBottomDividerAlpha(0)
    mTopBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { v: View? -> finish() }
    currentVipType =""

    vipLayout1.isSelected = true

    // ORs the strike-through flag into the existing flags so other paint flags are kept, drawing
    // each original price crossed out.
    originalPrice1.paintFlags = (originalPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
    originalPrice2.paintFlags = (originalPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
    originalPrice3.paintFlags = (originalPrice3.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

    loadVipPrices()
  }

  // Shows the loading dialog and posts the query; RxLife ties the subscription to this activity
  // and delivers results on the main thread. Only a code of 200 leads to binding or to the error
  // dialog.
  private fun loadVipPrices() {
    showLoadingDialog("")
    RxHttp.postForm("api/queryVipPriceByKey")
      .add("key", "")
      .asClass(VipConfigModel::class.java)
      .to(RxLife.toMain(this))
      .subscribe(Consumer<VipConfigModel> { model ->
        if (model.code == 200) {
          val list = model.obj
          if (list.isNotEmpty()) {
            vipList.addAll(list)
            // The page has exactly three cards, so any other count is treated as a failed load;
            // for example, two plans opens the error dialog.
            if (vipList.size == 3) {
              bindVipPrices()
            } else{
              showLoadErrorDialog()
            }
          } else{
            showLoadErrorDialog()
          }
          dismissLoadingDialog()
        }

      }, Consumer<Throwable> {
        // A network failure closes the loading dialog and offers the same leave-or-retry choice as
        // a bad response.
        dismissLoadingDialog()
        showLoadErrorDialog()
      })
  }

  @SuppressLint("")
  fun viewClick(view: View) {
    // A plan card stores its key in currentVipType, copies its price into the pay button, marks
    // only itself selected and swaps all three backgrounds.
    if (view === vipLayout1) {
      currentVipType = ""
      openVip.text = "" + price1.text+""
      vipLayout1.isSelected = true
      vipLayout2.isSelected = false
      vipLayout3.isSelected = false

      vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_check1)
      vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_normal)
      vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_normal)

    } else if (view === vipLayout2) {
      currentVipType = ""
      openVip.text = "" + price2.text+""
      vipLayout1.isSelected = false
      vipLayout2.isSelected = true
      vipLayout3.isSelected = false

      vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_normal1)
      vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_check)
      vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_normal)

    } else if (view === vipLayout3) {
      currentVipType = ""
      openVip.text = "" + price3.text+""
      vipLayout1.isSelected = false
      vipLayout2.isSelected = false
      vipLayout3.isSelected = true

      vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_normal1)
      vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_normal)
      vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_check)

    } else if (view === openVip) {
      // An existing member gets a warning tip and no order is placed.
      if (UserManager.getInstance().isVip()) {
        showWarningTip(mTopBar, "\u60a8\u5df2\u7ecf\u662f\u4f1a\u5458\u4e86")
        return
      }
      // Null when the prices never loaded or no plan matches the current key; both cases show an
      // info tip instead of paying.
      val selectedPrice: String? = queryVipPrice(vipList)
      if (selectedPrice == null || selectedPrice.isEmpty()) {
        showInfoTip(mTopBar,"\u4f1a\u5458\u6570\u636e\u52a0\u8f7d\u5931\u8d25")
        return
      }

      // The price string is read as a whole number and multiplied by 100, so "30" becomes 3000 for
      // the order amount.
      startWechatPay(selectedPrice.toInt() * 100)
    } else if (view === privacy_verify) {
      PrivacyActivity.start(this, 2)
    }
  }

   private fun showLoadErrorDialog(){
    // The dialog cannot be cancelled, so the user must pick either the action that closes the page
    // or the one that reloads the prices.
    QMUIDialog.MessageDialogBuilder(this)
      .setTitle("")
      .setMessage("\u4f1a\u5458\u6570\u636e\u52a0\u8f7d\u5931\u8d25")
      .setCancelable(false)
      .addAction("") { dialog, which ->
        dialog.dismiss()
        finish()
      }
      .addAction(0, "", 0) { dialog, which ->
        dialog.dismiss()
        loadVipPrices()
      }
      .create(R.style.QMUI_Dialog)
      .show()
  }

  override fun getLayoutId(): Int {
    return R.layout.login_activity_vip
  }

  @SuppressLint("")
  private fun bindVipPrices() {
    for (i in vipList.indices) {
      val vipGoodsModel = vipList[i]
      when (vipGoodsModel.productName) {
        "" -> {
          name1.text = vipGoodsModel.productName
          price1.text = "" + vipGoodsModel.productPrice
          originalPrice1.text = "" + vipGoodsModel.productOriginalPrice
        }
        "" -> {
          name2.text = vipGoodsModel.productName
          price2.text = "" + vipGoodsModel.productPrice
          originalPrice2.text = "" + vipGoodsModel.productOriginalPrice
          priceDesc2.text =
            PriceUtils.calculatePrice(vipGoodsModel.productPrice.toDouble(), 365.0, 2).toString() + ""
        }
        "" -> {
          name3.text = vipGoodsModel.productName
          price3.text = "" + vipGoodsModel.productPrice
          originalPrice3.text = "" + vipGoodsModel.productOriginalPrice
          priceDesc3.text =
            PriceUtils.calculatePrice(vipGoodsModel.productPrice.toDouble(), 30.0, 2).toString() + ""
        }
      }
    }
    // show current price
    when (currentVipType) {
      "" -> openVip.text = ""+price1.text + ""
      "" -> openVip.text = ""+price2.text + ""
      "" -> openVip.text = ""+price3.text + ""
    }
  }

  // Builds an order number and a WechatModel for the selected plan. The model carries the amount
  // as a string and a description of the form card name, dash, app name. Placing the order resets
  // retryCount to 3, and the callback keeps orderNo so that the server update reports the same
  // order.
  private fun startWechatPay(money: Int) {
    val orderNo = createOrderNo()
    if (TextUtils.isEmpty(orderNo)) {
      finish()
      Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
      return
    }
    var model: WechatModel? = null
    when (currentVipType) {
      "" -> model = WechatModel(
        orderNo, money.toString(), name1.text.toString() + '-'.toString() + getString(
          R.string.app_name
        ), getAppPackageName(), "https://www.baidu.com/"
      )
      "" -> model = WechatModel(
        orderNo, money.toString(), name2.text.toString() + '-'.toString() + getString(
          R.string.app_name
        ), getAppPackageName(), "https://www.baidu.com/"
      )
      "" -> model = WechatModel(
        orderNo, money.toString(), name3.text.toString() + '-'.toString() + getString(
          R.string.app_name
        ), getAppPackageName(), "https://www.baidu.com/"
      )
    }
    // No plan matched currentVipType, so the page closes with a toast instead of paying.
    if (model == null) {
      finish()
      Toast.makeText(this, "\u4f1a\u5458\u4fe1\u606f\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show()
      return
    }
    showLoadingDialog("\u6b63\u5728\u652f\u4ed8\uff0c\u8bf7\u7a0d\u540e...")
    retryCount = 3
    WechatPayTools.wechatPayUnifyOrder(
      this, "",
      "", "", model, WechatPayCallback(this, orderNo)
    )
  }

  private fun queryVipPrice(vipList: List<VipGoodsModel>): String? {
    // Linear search; the first plan whose productName equals currentVipType wins.
    for (i in vipList.indices) {
      val vipGoodsModel = vipList[i]
      if (currentVipType== vipGoodsModel.productName) {
        return vipGoodsModel.productPrice
      }
    }
    return null
  }

  // Ends the purchase: saves the user locally, turns ads off through AdConfig, returns RESULT_OK
  // and closes. It runs both after a confirmed update and after retries run out.
  private fun onVipOpenSuccess(user: User) {
    Toast.makeText(this, "\u4f1a\u5458\u5f00\u901a\u6210\u529f", Toast.LENGTH_SHORT).show()
    //save to local
    UserManager.getInstance().saveUser(user)
    AdConfig.adEnabled = false
    setResult(RESULT_OK)
    finish()
  }

   private class WechatPayCallback(actvity: VipActivity, orderNo: String) : OnRequestListener {
     var activity: VipActivity = actvity
     var orderNo: String = orderNo
     override fun onCallback(code: Int, msg: String) {
      // The pay result is handled on the UI thread because it touches dialogs and views; code 0
      // moves on to the server update, and any other code closes the loading dialog and shows the
      // message.
      activity.runOnUiThread(Runnable {
        if (code == 0) { // nodify server vip open
          updateVipOnServer(activity,orderNo)
        } else {
          activity.dismissLoadingDialog()
          activity.showInfoTip(activity.mTopBar, msg)
        }
      })
    }
  }

  // Handles the server's reply to updateVipOrder. On 200, it copies the stored password onto the
  // returned user before saving. Otherwise, it retries one second later while retryCount is above
  // zero. Trace: 3 becomes 2 and retries, then 1, then 0; the fourth failure saves the local user
  // as a member with the plan type, order number and failed-open flag.
  private class OpenVipCallback(activity: VipActivity, orderNo: String) : Consumer<ApiModel> {
    var activity: VipActivity = activity
    var orderNo: String = orderNo
    override fun accept(model: ApiModel) {
      activity.dismissLoadingDialog()
      if (model.code == 200) {
        val user = model.obj
        val localUser = UserManager.getInstance().curUser
        user.setPassword(localUser.getPassword())
        notifyVipOpened(activity,user)
      } else {
        if(getRetryCount(activity)>0){
          setRetryCount(activity,getRetryCount(activity)-1)
          activity.mTopBar.postDelayed(RetryOpenVipRunnable(this),1000)
        }else{
          activity.dismissLoadingDialog()
          val user = UserManager.getInstance().curUser
          user.setIsVip(1)
          user.setVipType(VipTypeFormatter.format(getCurVipType(activity)))
          user.setOrderNo(orderNo)
          user.setOpenVipFaild(true)
          notifyVipOpened(activity,user)
        }
      }
    }

    /**
     * Keeps the callback so a delayed retry reaches the same activity and order number.
     */
    private class RetryOpenVipRunnable(callback: OpenVipCallback):Runnable{
      private val callback :OpenVipCallback  = callback
      override fun run() {
        updateVipOnServer(callback.activity,callback.orderNo)
      }
    }
  }

  // Same retry budget and fallback as OpenVipCallback, but for transport errors; the loading
  // dialog is closed before any delayed retry.
  private class OpenVipErrorCallback(activity: VipActivity, orderNo: String) : Consumer<Throwable> {
    var activity: VipActivity = activity
    var orderNo: String = orderNo
    override fun accept(t: Throwable) {

      activity.dismissLoadingDialog()
      if(getRetryCount(activity)>0){
        setRetryCount(activity,getRetryCount(activity)-1)
        activity.mTopBar.postDelayed(RetryOpenVipErrorRunnable(this),1000)
      }else{
        activity.dismissLoadingDialog()
        // openVip faild
        val user = UserManager.getInstance().curUser
        user.setIsVip(1)
        user.setVipType(VipTypeFormatter.format(getCurVipType(activity)))
        user.setOrderNo(orderNo)
        user.setOpenVipFaild(true)
        notifyVipOpened(activity,user)
      }

    }
    private class RetryOpenVipErrorRunnable(callback: OpenVipErrorCallback):Runnable{
      private val callback :OpenVipErrorCallback  = callback
      override fun run() {
        updateVipOnServer(callback.activity,callback.orderNo)
      }
    }
  }

  // Static helpers that let the nested callback classes read and change the activity's private
  // fields and methods.
  companion object {

    private fun notifyVipOpened(vip: VipActivity,user:User){
      vip.onVipOpenSuccess(user)
    }

    private fun getCurVipType(vip: VipActivity):String{
      return vip.currentVipType
    }

    private fun getRetryCount(vip: VipActivity):Int{
      return vip.retryCount
    }

    private fun setRetryCount(vip: VipActivity,count:Int){
      vip.retryCount = count
    }

    private fun updateVipOnServer(vip: VipActivity, orderNo: String){
      vip.updateVipOrder(orderNo)
    }

  }

  // Joins the current milliseconds, a number in 1000..9999 and the channel string. The factor 1 +
  // random*9 lies in [1, 10), and times 1000 truncates to 1000..9999, giving something like
  // "<millis>_4821_<channel>".
  private fun createOrderNo(): String {
    val range = 1000
    val r = ((1 + Math.random() * 9) * range.toDouble()).toInt()
    return System.currentTimeMillis().toString() + "_" + r + "_" + getString(R.string.channel)
  }

  // Looks up this app's package name through the package manager and returns null if the lookup
  // throws.
  private fun getAppPackageName(): String? {
    try {
      return App.getContext().packageManager.getPackageInfo(App.getContext().packageName, 0).packageName
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  // Posts the username, stored password, formatted plan type and order number. Both callbacks get
  // the same orderNo, so every retry reports the same order.
  private fun updateVipOrder(orderNo: String) {
    val vipTypeName = VipTypeFormatter.format(currentVipType)
    RxHttp.postForm("api/updateVip")
      .add("appid", "")
      .add("username", UserManager.getInstance().curUser.getUsername())
      .add("", UserManager.getInstance().curUser.getPassword())
      .add("vipType", vipTypeName)
      .add("orderNo", orderNo)
      .asClass(ApiModel::class.java)
      .to(RxLife.toMain(this))
      .subscribe(OpenVipCallback(this,orderNo), OpenVipErrorCallback(this,orderNo))
  }

}
