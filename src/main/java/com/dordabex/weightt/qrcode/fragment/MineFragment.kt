/*
 * Builds the profile tab: a name line that reflects login state, a VIP icon, and a vertical menu
 * of five icons mapped by position to the profile, feedback, about, privacy policy and user
 * agreement screens. User and VIP taps open their pages only when UserManager reports a login;
 * otherwise they open RegisterActivity with a flag that differs between the two. initData
 * subscribes to EventBus before the first name refresh, so later refresh events reach
 * doEventMessage and redraw the name.
 */
package com.dordabex.weightt.qrcode.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.activity.AboutUsActivity
import com.dordabex.weightt.qrcode.activity.FeedbackActivity
import com.dordabex.weightt.qrcode.activity.PrivacyActivity
import com.dordabex.weightt.qrcode.adapter.MineImageAdapter
import com.dordabex.weightt.qrcode.base.BaseFragment
import com.dordabex.weightt.qrcode.config.UserManager
import com.dordabex.weightt.qrcode.entity.MessageEvent
import com.dordabex.weightt.qrcode.loginAndVip.ui.RegisterActivity
import com.dordabex.weightt.qrcode.loginAndVip.ui.UserActivity
import com.dordabex.weightt.qrcode.loginAndVip.ui.VipActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import com.chad.library.adapter.base.BaseQuickAdapter

class MineFragment : BaseFragment() {
    /**
     * Menu position 0 also calls this, so the name line and the first menu item behave the same.
     */
    private fun openUserPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            requireActivity().startActivity<UserActivity>()
        } else {
            RegisterActivity.startActivity(context, false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            requireActivity().startActivity<VipActivity>()
        } else {
            RegisterActivity.startActivity(context, true)
        }
    }

    /**
     * A login type of "1" shows the account username, and any other type shows the nickname.
     * Logged-out users see the login/register prompt.
     */
    private fun refreshUserName() {
        if (UserManager.getInstance().isLoggedIn()) {
            val user = UserManager.getInstance().curUser
            if ("1" == user.loginType) {
                this.requireView().findViewById<TextView>(
                    R.id.tv_personal
                ).text = user.username
            } else {
                this.requireView().findViewById<TextView>(
                    R.id.tv_personal
                ).text = user.nickName
            }
        } else {
            this.requireView().findViewById<TextView>(
                    R.id.tv_personal
            ).text = "登录/注册"
        }
    }

    /**
     * EventBus calls this on the main thread, which the TextView update in refreshUserName needs.
     * Null events and events without isRefreshUser set are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: MessageEvent?) {
        if (event == null) return
        if (event.isRefreshUser) {
            refreshUserName()
        }
    }

    override fun initData() {
        registerEventBus()
        refreshUserName()
        this.requireView().findViewById<TextView>(R.id.tv_personal).setOnClickListener {
            openUserPage()
        }
        this.requireView().findViewById<ImageView>(R.id.iv_vip).setOnClickListener {
            openVipPage()
        }
        // The order of these ids must match the when below: position 0 is the first id, so
        // inserting or reordering an icon shifts which screen each row opens.
        val list = ArrayList<Int>()
        list.add(R.mipmap.ic_mine_personal)
        list.add(R.mipmap.icon_set_feedback)
        list.add(R.mipmap.icon_set_about_us)
        list.add(R.mipmap.icon_set_privacy_policy)
        list.add(R.mipmap.icon_set_user_agreement)
        val adapter = MineImageAdapter(list)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Positions outside 0..4 match no branch, so the tap does nothing.
                when (position) {
                    0 -> {
                        openUserPage()
                    }
                    1 -> {
                        //反馈
                        requireActivity().startActivity<FeedbackActivity>()
                    }
                    2 -> {
                        //关于我们
                        requireActivity().startActivity<AboutUsActivity>()
                    }
                    3 -> {
                        //隐私协议
                        PrivacyActivity.start(context, PrivacyActivity.TYPE_PRIVACY)
                    }
                    // Opens the same PrivacyActivity as position 3, but with the literal type 1
                    // instead of a named constant.
                    4 -> {
                        //用户协议
                        PrivacyActivity.start(context, 1)
                    }
                }
            }

        })
        val recyclerView = this.requireView().findViewById<RecyclerView>(R.id.recycler_mine)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }
}
