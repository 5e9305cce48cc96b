/*
 * Covers start-up and the main screen. Tests walk through the start screen's privacy dialog and
 * the launcher that initialises services, fetches config, shows the splash and then opens main
 * once. Main's tabs, ads, home buttons and mine-tab rows are checked last. open, next and title
 * are shared with other tests: open builds an activity and idles, next takes the next started
 * intent and checks its target, and title finds view-tree text. Tests change shared static state
 * such as AdConfig flags, the AdManager cached ad, the backend and the saved user. Dialog counts
 * are therefore compared with a count taken before the action.
 */
package com.dordabex.weightt.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.weightt.qrcode.activity.*;
import com.dordabex.weightt.qrcode.ads.AdConfig;
import com.dordabex.weightt.qrcode.ads.AdManager;
import com.dordabex.weightt.qrcode.config.UserManager;
import com.dordabex.weightt.qrcode.entity.MessageEvent;
import com.dordabex.weightt.qrcode.loginAndVip.model.User;
import com.dordabex.weightt.qrcode.loginAndVip.ui.*;
import com.google.gson.Gson;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import rxhttp.wrapper.param.RxHttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartMainTest extends AppTestBase {
    static <T extends Activity> T open(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        idle(100);
        return a;
    }

    static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity removes what it returns, so repeated calls walk the started
        // activities in order. When nothing was started, i is null and the next line fails with a
        // NullPointerException.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Depth-first: returns the first QMUIQQFaceView text found, visiting a group's children in
     * index order, or null when the tree has none.
     */
    static String title(View v) {
        if (v instanceof QMUIQQFaceView) return ((QMUIQQFaceView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = title(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    private static void click(String text) {
        // The latest dialog's button is found by its label text.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle(10);
    }

    @Test
    public void startAsksForPrivacyOnce() {
        StartActivity s = open(StartActivity.class);
        assertTrue(dialogText().contains("《隐私政策》"));
        click("不同意");
        // Refusing finishes the start screen without launching anything.
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        s = open(StartActivity.class);
        click("同意");
        next(s, LauncherActivity.class);
        assertTrue(s.isFinishing());
        // After agreeing once, a fresh start screen shows no new dialog and goes straight to the
        // launcher, so the consent must outlive the activity.
        int shown = ShadowDialog.getShownDialogs().size();
        s = open(StartActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        next(s, LauncherActivity.class);
        assertTrue(s.isFinishing());
    }

    /** Runs the launcher to its end: the splash shows a second after the config, then main. */
    private static LauncherActivity launch() throws Exception {
        LauncherActivity l = open(LauncherActivity.class);
        ViewGroup box = l.findViewById(R.id.splash_container);
        // The splash is ready when the container holds exactly one child; main must not have
        // started yet.
        waitUntil(() -> box.getChildCount() == 1);
        assertNull(shadowOf(l).getNextStartedActivity());
        idle(3000);
        next(l, MainActivity.class);
        assertTrue(l.isFinishing());
        // No further start during another 5 s proves main is opened only once.
        idle(5000);
        assertNull(shadowOf(l).getNextStartedActivity());
        return l;
    }

    @Test
    public void launcherInitialisesAsksConfigAndOpensMainOnce() throws Exception {
        // A saved user in the user_info preferences must come back as logged in after the
        // launcher's initialisation.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
                .putString("user", "{\"username\":\"u1\"}").commit();
        RxHttp.setBaseUrl(null);
        // Set true beforehand, so the false read afterwards shows the launcher's config changed
        // it.
        AdConfig.adsSuppressed = true;
        launch();
        assertFalse(AdConfig.adsSuppressed);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertTrue(com.umeng.commonsdk.UMConfigure.getInitStatus());
        // LitePal keeps its context in a private static field; a non-null value shows it was
        // initialised.
        Field f = LitePal.class.getDeclaredField("context");
        f.setAccessible(true);
        assertNotNull(f.get(null));
    }

    @Test
    public void launcherGoesOnWithoutBackendAndRetriesConfig() throws Exception {
        stopBackend();
        HttpServer fake = null;
        try {
            // With the backend stopped, the launcher must still reach main.
            launch();
            int[] hits = {0};
            fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            fake.createContext("/", x -> {
                byte[] b = "{\"code\":200,\"obj\":{\"status\":\"1\",\"official\":\"1.2\"}}".getBytes();
                // The first two requests get HTTP 500 and the third gets 200, so hits ends at 3
                // only if the config is retried after each failure.
                x.sendResponseHeaders(++hits[0] < 3 ? 500 : 200, b.length);
                x.getResponseBody().write(b);
                x.close();
            });
            fake.start();
            View ad = ((ViewGroup) launch().findViewById(R.id.splash_container)).getChildAt(0);
            assertEquals(3, hits[0]);
            // The status "1" returned in obj leads to suppressed ads and a disabled splash child.
            assertTrue(AdConfig.adsSuppressed);
            assertFalse(ad.isEnabled());
        } finally {
            if (fake != null) fake.stop(0);
            startBackend();
        }
    }

    @Test
    public void mainTabsBannerAndAds() throws Exception {
        Field cached = AdManager.class.getDeclaredField("fullScreenAd");
        cached.setAccessible(true);
        // Clearing the private cached full-screen ad makes MainActivity load one; the test then
        // checks it is cached again.
        cached.set(AdManager.getInstance(), null);
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity m = open(MainActivity.class);
        QMUITabSegment tabs = m.findViewById(R.id.tabSegment);
        QMUIViewPager pager = m.findViewById(R.id.pager);
        assertEquals("首页", tabs.getTab(0).getText().toString());
        assertEquals("我的", tabs.getTab(1).getText().toString());
        for (int i : new int[] {1, 0}) {
            tabs.selectTab(i);
            idle(500);
            assertEquals(i, pager.getCurrentItem());
        }
        // The pager rejects touch, so pages change only through the tabs.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0)));
        assertEquals(1, ((ViewGroup) m.findViewById(R.id.adContainer)).getChildCount());
        assertNotNull(cached.get(AdManager.getInstance()));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // With the counter set to interstitialInterval, the next open adds no dialog and the open
        // after it adds one.
        AdConfig.interstitialCounter = AdConfig.interstitialInterval;
        open(MainActivity.class);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        open(MainActivity.class);
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void homeTabShowsSamplesAndOpensGenerators() {
        MainActivity m = open(MainActivity.class);
        assertEquals(m.getString(R.string.app_name), title(m.findViewById(R.id.top_bar)));
        RecyclerView hot = m.findViewById(R.id.recycler_main1_hot);
        // The hot samples list has 10 items in a grid of 2 columns.
        assertEquals(10, hot.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) hot.getLayoutManager()).getSpanCount());
        m.findViewById(R.id.btn_generate_qrcode).performClick();
        next(m, GenerateQrcodeActivity.class);
        m.findViewById(R.id.btn_generate_barcode).performClick();
        next(m, GenerateBarcodeActivity.class);
        m.findViewById(R.id.btn_generate_record).performClick();
        next(m, GenerateRecordActivity.class);
    }

    @Test
    public void mineTabFollowsUserAndOpensPages() {
        MainActivity m = open(MainActivity.class);
        ((QMUITabSegment) m.findViewById(R.id.tabSegment)).selectTab(1);
        idle(100);
        TextView name = m.findViewById(R.id.tv_personal);
        RecyclerView rows = m.findViewById(R.id.recycler_mine);
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        // The getter defaults are the opposite of the expected values, so a missing isBuy extra
        // fails: the name opens register with false and the VIP icon with true.
        assertFalse(next(m, RegisterActivity.class).getBooleanExtra("isBuy", true));
        m.findViewById(R.id.iv_vip).performClick();
        assertTrue(next(m, RegisterActivity.class).getBooleanExtra("isBuy", false));
        Class<?>[] pages = {RegisterActivity.class, FeedbackActivity.class, AboutUsActivity.class,
                PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < 5; i++) {
            row(rows, i);
            // Math.max(i - 3, -1) gives -1, -1, -1, 0, 1: rows 0 to 2 carry no type, and rows 3
            // and 4 open PrivacyActivity with types 0 and 1.
            assertEquals(Math.max(i - 3, -1), next(m, pages[i]).getIntExtra("type", -1));
        }
        // loginType 1 shows the username and loginType 2 the nickName.
        login("{\"username\":\"u1\",\"nickName\":\"n1\",\"loginType\":\"1\"}");
        assertEquals("u1", name.getText().toString());
        login("{\"username\":\"u2\",\"nickName\":\"n2\",\"loginType\":\"2\"}");
        assertEquals("n2", name.getText().toString());
        // Once logged in, row 0 opens the user page and the VIP icon opens the VIP page instead of
        // register.
        row(rows, 0);
        next(m, UserActivity.class);
        m.findViewById(R.id.iv_vip).performClick();
        next(m, VipActivity.class);
    }

    private static void row(RecyclerView rows, int i) {
        // Scrolling first lays out row i, since findViewHolderForAdapterPosition gives null for a
        // row that is not laid out.
        rows.scrollToPosition(i);
        idle(10);
        rows.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private static void login(String json) {
        UserManager.getInstance().saveUser(new Gson().fromJson(json, User.class));
        // After the user is saved, the refresh event is posted and the short idle lets the mine
        // tab update the name shown.
        EventBus.getDefault().post(MessageEvent.refreshUserEvent());
        idle(10);
    }
}
