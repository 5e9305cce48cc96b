/*
 * Drives the VIP purchase page under Robolectric through its loading, failure, selection, purchase
 * and notice paths. The helpers build an activity and wait for the loading dialog shown during
 * setup to close. They then check that no later dialog replaced it, which is how a successful plan
 * load is told apart from a failed one. Dialog buttons are found by walking the latest dialog's
 * view tree, so an action index means the n-th QMUIButton in depth-first order. Accounts are made
 * through the register page with the purchase flag, and the page it starts on finishing is the VIP
 * page the tests then drive.
 */
package com.dordabex.weightt.qrcode;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.weightt.qrcode.activity.PrivacyActivity;
import com.dordabex.weightt.qrcode.ads.AdConfig;
import com.dordabex.weightt.qrcode.config.AppConfig;
import com.dordabex.weightt.qrcode.config.UserManager;
import com.dordabex.weightt.qrcode.loginAndVip.model.User;
import com.dordabex.weightt.qrcode.loginAndVip.ui.LoginActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.RegisterActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.VipActivity;
import com.dordabex.weightt.qrcode.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends AppTestBase {
    /**
     * Matched by prefix or by equality against the latest dialog's text; the trailing bar is part
     * of what dialogText must return.
     */
    private static final String LOAD_FAILED = "\u4f1a\u5458\u6570\u636e\u52a0\u8f7d\u5931\u8d25|";

    /**
     * Collects every QMUIButton under view in pre-order, and also descends into a QMUIButton that
     * is itself a ViewGroup; views that are not groups end the recursion.
     */
    private static void buttons(View view, List<View> out) {
        if (view instanceof QMUIButton) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttons(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The n-th action of the latest dialog. */
    private static View action(int n) {
        List<View> out = new ArrayList<>();
        buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        // Throws IndexOutOfBoundsException when the dialog has n or fewer buttons, so a missing
        // action fails the test at once.
        return out.get(n);
    }

    /** Opens the VIP page and waits until its plans are loaded. */
    private static VipActivity open(Intent intent) throws Exception {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        // Taken right after setup, so this is the dialog shown while the plans load.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // A failure dialog would have become the latest dialog, so sameness here means the load
        // succeeded.
        assertSame(loading, ShadowDialog.getLatestDialog());
        return vip;
    }

    /** Registers for a purchase and opens the VIP page the registration leads to. */
    private static VipActivity registerForVip(String name) throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("isBuy", true)).setup().get();
        ((EditText) reg.findViewById(R.id.et_account)).setText(name);
        ((EditText) reg.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) reg.findViewById(R.id.et_password1)).setText("secret1");
        // The protocol area is clicked before registering, and both password fields carry the same
        // value, which the login test later reuses.
        reg.findViewById(R.id.llProtocol).performClick();
        reg.findViewById(R.id.btnReg).performClick();
        waitUntil(reg::isFinishing);
        // The VIP page is built from the very intent the finished register page started.
        return open(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void plansLoadReloadOnFailureAndSelect() throws Exception {
        // Points requests at loopback port 1 so that both plan loads below end in the failure
        // dialog.
        RxHttp.setBaseUrl("http://127.0.0.1:1/");
        VipActivity closed = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitUntil(() -> dialogText().startsWith(LOAD_FAILED));
        // The first action of the failure dialog finishes the page.
        action(0).performClick();
        assertTrue(closed.isFinishing());
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitUntil(() -> dialogText().startsWith(LOAD_FAILED));
        // AppConfig.init runs before the second action, after which the retry is expected to load
        // and to leave the page open.
        AppConfig.init();
        action(1).performClick();
        assertFalse(vip.isFinishing());
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());
        // Each original price must be drawn struck through: the flags masked with
        // STRIKE_THRU_TEXT_FLAG are non-zero only when that bit is set.
        for (int id : new int[]{R.id.originalPrice1, R.id.originalPrice2, R.id.originalPrice3}) {
            assertNotEquals(0, ((TextView) vip.findViewById(id)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Selection is exclusive: choosing the second plan leaves neither the first nor the third
        // selected.
        vip.findViewById(R.id.vipLayout2).performClick();
        assertTrue(vip.findViewById(R.id.vipLayout2).isSelected());
        assertFalse(vip.findViewById(R.id.vipLayout1).isSelected() || vip.findViewById(R.id.vipLayout3).isSelected());
    }

    @Test
    public void buyingStaysUnpaid() throws Exception {
        // Gson reads this lenient JSON, with single quotes and unquoted keys, into a stored user
        // who is already VIP.
        UserManager.getInstance().saveUser(new Gson().fromJson("{username:'vip000001',loginType:'1',isVip:1}", User.class));
        VipActivity vip = open(null);
        vip.findViewById(R.id.openVip).performClick();
        // A VIP user pressing buy gets this dialog instead of a payment.
        assertEquals("\u60a8\u5df2\u7ecf\u662f\u4f1a\u5458\u4e86|", dialogText());
        // The rest of the test runs as a freshly registered account.
        vip = registerForVip("unpaid001");
        vip.findViewById(R.id.vipLayout2).performClick();
        vip.findViewById(R.id.openVip).performClick();
        // Buying the second plan ends in the same text as a failed load; afterwards the user is
        // still not VIP, ads stay on and the page stays open.
        assertEquals(LOAD_FAILED, dialogText());
        assertFalse(UserManager.getInstance().isVip());
        assertTrue(AdConfig.adEnabled);
        assertFalse(vip.isFinishing());
    }

    @Test
    public void paidAnswerWithoutPayRequestChangesNothing() throws Exception {
        VipActivity vip = registerForVip("paid00001");
        vip.findViewById(R.id.vipLayout3).performClick();
        vip.findViewById(R.id.openVip).performClick();
        // An empty PayResp is handed straight to the pay entry activity, with no pay request
        // behind it.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(new PayResp());
        // Gives any follow-up work time to run before the state is checked.
        idle(1500);
        assertFalse(UserManager.getInstance().isVip());
        assertTrue(AdConfig.adEnabled);
        assertFalse(vip.isFinishing());
        // Logging in again with the registered name and password shows that the account's record
        // is still not VIP.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("paid00001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.ll_protocol_area).performClick();
        // The login form is submitted through btn_register, and the test then waits for the page
        // to finish.
        login.findViewById(R.id.btn_register).performClick();
        waitUntil(login::isFinishing);
        assertEquals(0, UserManager.getInstance().getCurUser().getIsVip());
    }

    @Test
    public void noticeLinkOpensVipNotice() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.privacy_verify).performClick();
        // The notice page is built from the intent the VIP page started, so that intent's extras
        // decide the title and page checked below.
        PrivacyActivity notice = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        assertEquals("购买须知", ((QMUITopBarLayout) notice.findViewById(R.id.topBar)).getTitleView().getText().toString());
        // ShadowWebView records the last URL passed to loadUrl, which here is the bundled asset.
        assertEquals("file:///android_asset/vip.html", shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
