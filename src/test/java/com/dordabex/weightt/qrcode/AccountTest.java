/*
 * Drives the account screens (register, login, user centre, change password and delete account)
 * through Robolectric against the loopback backend that AppTestBase starts, and checks their tips,
 * toasts and the user held by UserManager. Small helpers fill fields, submit and build the next
 * started screen from its intent so extras carry over; register and login fill a form, tick the
 * agreement area and submit, and registered waits for the register screen to finish so the new
 * user is logged in. The backend lives for the whole class, so each test registers its own account
 * name. Backend answers come on background threads, which is why those steps use waitUntil, while
 * local checks are read right after the click.
 */
package com.dordabex.weightt.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.weightt.qrcode.activity.MainActivity;
import com.dordabex.weightt.qrcode.config.PasswordEncoder;
import com.dordabex.weightt.qrcode.config.UserManager;
import com.dordabex.weightt.qrcode.loginAndVip.model.User;
import com.dordabex.weightt.qrcode.loginAndVip.ui.ChangePasswordActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.LoginActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.RegisterActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.UserActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.VipActivity;
import com.dordabex.weightt.qrcode.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Casts to TextView, so this reads buttons and edit fields too, since both extend it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Submits, then sets each (id, text) pair and submits again; the warning tips joined. */
    private static String tips(Activity a, int submit, Object... steps) {
        a.findViewById(submit).performClick();
        StringBuilder out = new StringBuilder(dialogText());
        // The steps alternate an Integer id and a String text, so an odd count fails at steps[i +
        // 1]; e.g. (btn, idA, "x") clicks twice and joins two tip texts. Since dialogText reads
        // only the latest dialog, each submit must raise a new tip or the previous one is read
        // again.
        for (int i = 0; i < steps.length; i += 2) {
            type(a, (Integer) steps[i], (String) steps[i + 1]);
            a.findViewById(submit).performClick();
            out.append(dialogText());
        }
        return out.toString();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so a second call sees the next start
     * or null.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills every field so the local checks pass (account and password of at least six characters,
     * equal passwords, agreement ticked); callers pass null for a plain start or the intent from
     * another screen to carry its extras.
     */
    private static RegisterActivity register(Intent intent, String name, String password) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(a, R.id.et_account, name);
        type(a, R.id.et_password, password);
        type(a, R.id.et_password1, password);
        a.findViewById(R.id.llProtocol).performClick();
        a.findViewById(R.id.btnReg).performClick();
        return a;
    }

    /**
     * The register screen finishes only after the backend accepts the account, so on return the
     * user is logged in.
     */
    private static void registered(String name, String password) throws Exception {
        RegisterActivity a = register(null, name, password);
        waitUntil(a::isFinishing);
    }

    private static LoginActivity login(Intent intent, String name, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(a, R.id.et_account, name);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.ll_protocol_area).performClick();
        a.findViewById(R.id.btn_register).performClick();
        return a;
    }

    /**
     * Runs 100 ms of main-looper time so posts delayed during setup have run before the caller
     * reads the screen.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    @Test
    public void registerFromVipEntryOpensVipPageAndNamesMineTab() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.iv_vip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The VIP entry marks the register screen with isBuy, which is why a VIP page follows the
        // registration below.
        assertTrue(intent.getBooleanExtra("isBuy", false));
        RegisterActivity a = register(intent, "newuser01", "secret1");
        waitUntil(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        User user = UserManager.getInstance().getCurUser();
        assertEquals("1", user.getLoginType());
        // The stored password is the PasswordEncoder form, never the typed text.
        assertEquals(PasswordEncoder.encode("secret1"), user.getPassword());
        // Main was built before the registration, yet its tab label now shows the new name without
        // a rebuild.
        assertEquals("newuser01", text(main, R.id.tv_personal));
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksInOrderLinksAndExistingAccount() throws Exception {
        registered("taken0001", "secret1");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each submit fixes only the field named by the last tip, so each tip appears once: empty
        // account, "abcde" too short, empty password, "12345" too short, second password empty so
        // unequal, then agreement unticked; the checks run in this order and stop at the first
        // failure.
        assertEquals("请输入账号|账号的长度不能少于6个字符|请输入密码|密码的长度不能少于6个字符|密码不一致|请阅读并勾选用户协议|",
                tips(a, R.id.btnReg, R.id.et_account, "abcde", R.id.et_account, "taken0001",
                        R.id.et_password, "12345", R.id.et_password, "secret1", R.id.et_password1, "secret1"));
        a.findViewById(R.id.tvAgreement).performClick();
        // The agreement link opens its page with type 1, the privacy link with type 0.
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
        a.findViewById(R.id.tvPrivacy).performClick();
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
        a.findViewById(R.id.btnReg).performClick();
        // This submit gets past the local checks and the backend rejects the name registered at
        // the start, so the screen stays open.
        waitUntil(() -> dialogText().equals("账号已存在|"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordLoginFromRegisterScreenClosesBoth() throws Exception {
        registered("login0001", "secret1");
        UserManager.getInstance().logout();
        MainActivity main = main();
        // With no user, the tab offers login or register, and clicking it opens the register
        // screen.
        assertEquals("登录/注册", text(main, R.id.tv_personal));
        main.findViewById(R.id.tv_personal).performClick();
        RegisterActivity reg = next(main, RegisterActivity.class);
        reg.findViewById(R.id.top_bar_right_text).performClick();
        // The login screen is started for a result, so its result code can be fed back to the
        // register screen later.
        Intent intent = shadowOf(reg).getNextStartedActivityForResult().intent;
        LoginActivity a = login(intent, "login0001", "wrong12");
        waitUntil(() -> dialogText().equals("账号或密码错误|"));
        // The first click shows the password as plain text and the second hides it again.
        a.findViewById(R.id.passwordOp).performClick();
        EditText password = a.findViewById(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(a, R.id.et_password, "secret1");
        a.findViewById(R.id.btn_register).performClick();
        waitUntil(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordEncoder.encode("secret1"), UserManager.getInstance().getCurUser().getPassword());
        assertEquals("login0001", text(main, R.id.tv_personal));
        // Passing the login result back makes the register screen finish too, so both screens
        // close after a login.
        shadowOf(reg).receiveResult(intent, shadowOf(a).getResultCode(), null);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void loginChecksInOrderAndClosesEveryDialog() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login checks run as empty account, empty password, then unticked agreement.
        assertEquals("请输入账号|请输入密码|请阅读并勾选用户协议|",
                tips(a, R.id.btn_register, R.id.et_account, "someone1", R.id.et_password, "secret1"));
        a.findViewById(R.id.ll_protocol_area).performClick();
        a.findViewById(R.id.btn_register).performClick();
        // Two quick submits each open their own dialogs; the wait proves every one of them is
        // dismissed after the answers.
        a.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void wechatLoginFailsWithoutWechatAndAtTheTokenRequest() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        a.findViewById(R.id.imgWechat).performClick();
        // The agreement check runs before any WeChat call.
        assertEquals("请阅读并勾选用户协议|", dialogText());
        a.findViewById(R.id.llProtocol).performClick();
        a.findViewById(R.id.imgWechat).performClick();
        // With the agreement ticked, starting the auth fails at once with a toast.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        // Feeds an auth code straight to WXEntryActivity, as the WeChat callback would, to reach
        // the token request.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("正在登录...|", dialogText());
        waitUntil(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed token request leaves nobody logged in and the register screen open.
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(a.isFinishing());
    }

    @Test
    public void userCentreShowsAccountAndLogsOut() throws Exception {
        registered("centre001", "secret1");
        MainActivity main = main();
        main.findViewById(R.id.tv_personal).performClick();
        UserActivity u = next(main, UserActivity.class);
        // A password account shows its name as both username and nick, no VIP and zero days left.
        assertEquals("centre001|centre001|未开通会员|普通用户|0", text(u, R.id.username) + "|" + text(u, R.id.nick)
                + "|" + text(u, R.id.vipState) + "|" + text(u, R.id.vipType) + "|" + text(u, R.id.vipAvailableDays));
        assertEquals(View.VISIBLE, u.findViewById(R.id.changePassword).getVisibility());
        u.findViewById(R.id.logout).performClick();
        assertTrue(u.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("登录/注册", text(main, R.id.tv_personal));
        // Gson reads this unquoted, single-quoted JSON because fromJson parses leniently;
        // loginType '2' and vipType '1' drive the texts asserted below.
        UserManager.getInstance().saveUser(new Gson().fromJson(
                "{loginType:'2',nickName:'微信用户',isVip:1,vipType:'1',vipDay:'365'}", User.class));
        u = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("微信用户|已开通会员|年度会员|365",
                text(u, R.id.nick) + "|" + text(u, R.id.vipState) + "|" + text(u, R.id.vipType) + "|" + text(u, R.id.vipAvailableDays));
        // Only the password account gets the change-password entry.
        assertEquals(View.GONE, u.findViewById(R.id.changePassword).getVisibility());
    }

    private static void delete(UserActivity u) {
        u.findViewById(R.id.delAccount).performClick();
        // Finds the confirm button of the ask dialog by its text; withText returns null and the
        // click throws if that text is missing.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销").performClick();
    }

    @Test
    public void deleteAccountAsksThenDeletesAtBackend() throws Exception {
        registered("delete001", "secret1");
        UserActivity u = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Deletion sends the stored password, so a wrong value makes the backend refuse it and the
        // user stays logged in.
        UserManager.getInstance().getCurUser().setPassword("wrong");
        delete(u);
        waitUntil(() -> "注销失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.getInstance().isLoggedIn());
        // Putting back the encoded form of the real password lets the second attempt succeed.
        UserManager.getInstance().getCurUser().setPassword(PasswordEncoder.encode("secret1"));
        delete(u);
        waitUntil(u::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());
        login(null, "delete001", "secret1");
        // The old credentials now fail, so the account was removed at the backend as well as
        // locally.
        waitUntil(() -> dialogText().equals("账号或密码错误|"));
    }

    @Test
    public void changePasswordAtBackend() throws Exception {
        registered("change001", "secret1");
        UserActivity u = Robolectric.buildActivity(UserActivity.class).setup().get();
        u.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity a = next(u, ChangePasswordActivity.class);
        type(a, R.id.et_password, "wrong12");
        type(a, R.id.et_password1, "secret2");
        type(a, R.id.et_password2, "secret2");
        a.findViewById(R.id.btn_submit).performClick();
        // The new passwords are valid locally; only the backend knows the old one is wrong.
        waitUntil(() -> dialogText().equals("原密码错误|"));
        type(a, R.id.et_password, "secret1");
        a.findViewById(R.id.btn_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordEncoder.encode("secret2"), UserManager.getInstance().getCurUser().getPassword());
        // After the change the old password fails and the new one logs in.
        login(null, "change001", "secret1");
        waitUntil(() -> dialogText().equals("账号或密码错误|"));
        LoginActivity ok = login(null, "change001", "secret2");
        waitUntil(ok::isFinishing);
    }

    @Test
    public void changePasswordChecksInOrder() {
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Runs no backend call, so no waiting: empty old, empty new, "12345" too short, then
        // unequal confirm.
        assertEquals("请输入旧密码|请输入新密码|新密码的长度不能少于6个字符|密码不一致|",
                tips(a, R.id.btn_submit, R.id.et_password, "secret1", R.id.et_password1, "12345", R.id.et_password1, "secret2"));
    }
}
