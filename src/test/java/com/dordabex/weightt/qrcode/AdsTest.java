/*
 * Checks ad behaviour: interstitial counting, screens that wait for an ad dialog to close, banner
 * rendering, the ad-or-VIP gate on saving a code, the dislike dialog and AdSdkHelper setup.
 * Private state is read and set by reflection: awaitingDialogClose on AdBaseActivity, fullScreenAd
 * on AdManager, initialized on AdSdkHelper and directDownloadNetworkType on TTAdManager.
 * Full-screen ads are counted as shown dialogs whose class is exactly Dialog, which leaves out the
 * subclasses used for tips and QMUI dialogs. AppTestBase resets the AdConfig statics before each
 * test, so a toggle here need only be undone for the rest of its own test.
 */
package com.dordabex.weightt.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.dordabex.weightt.qrcode.activity.CodeEditActivity;
import com.dordabex.weightt.qrcode.activity.MainActivity;
import com.dordabex.weightt.qrcode.activity.ScanResultActivity;
import com.dordabex.weightt.qrcode.ads.AdBaseActivity;
import com.dordabex.weightt.qrcode.ads.AdClosedEvent;
import com.dordabex.weightt.qrcode.ads.AdConfig;
import com.dordabex.weightt.qrcode.ads.AdManager;
import com.dordabex.weightt.qrcode.ads.AdSdkHelper;
import com.dordabex.weightt.qrcode.config.UserManager;
import com.dordabex.weightt.qrcode.helper.ContentHolder;
import com.dordabex.weightt.qrcode.loginAndVip.model.User;
import com.dordabex.weightt.qrcode.loginAndVip.ui.RegisterActivity;
import com.dordabex.weightt.qrcode.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {
    /**
     * Toast shown once a code is saved; tests wait for it to know a save completed.
     */
    private static final String SAVED = "保存成功！";

    /**
     * getDeclaredField sees only fields declared on the given class, so callers name the declaring
     * class, such as AdBaseActivity for screens that extend it.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static <T extends Activity> T start(Class<T> type) {
        // Each screen gets a ScanResult extra so ScanResultActivity has content; the idle lets the
        // ad posts made during setup run.
        T screen = Robolectric.buildActivity(type, new Intent().putExtra("ScanResult", "x")).setup().get();
        idle(100);
        return screen;
    }

    /**
     * True while the screen holds for an ad dialog to close.
     */
    private static boolean waits(Activity screen) throws Exception {
        return field(AdBaseActivity.class, "awaitingDialogClose").getBoolean(screen);
    }

    private static int fullScreenAds() {
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count();
    }

    private static CodeEditActivity editScreen() {
        // Granting storage and setting content lets the save button get past the permission
        // request and the empty-content refusal to the ad gate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentHolder.INSTANCE.setContent("hello");
        return start(CodeEditActivity.class);
    }

    private static void click(View root, String text) {
        withText(root, text).performClick();
        // Idles after the click so the posts it made run before the next assertion.
        idle(100);
    }

    private static void save(Activity edit) {
        edit.findViewById(R.id.btn_save).performClick();
        idle(100);
    }

    private static FrameLayout banner(Activity screen) {
        return screen.findViewById(R.id.adContainer);
    }

    @Test
    public void interstitialShowsOnFirstCallThenEveryIntervalPlusOne() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The first interstitial request shows at once and the showing screen waits for it.
        assertEquals(1, fullScreenAds());
        assertTrue(waits(main));
        AdConfig.adsSuppressed = true;
        // While suppressed nothing shows and the counter stays at 1, as asserted next.
        assertFalse(waits(start(ScanResultActivity.class)));
        AdConfig.adsSuppressed = false;
        assertEquals(1, AdConfig.interstitialCounter);
        Activity screen = null;
        // Calls 2 to interval + 1 show nothing; call interval + 2 shows the next one, e.g. with an
        // interval of 3 ads show at calls 1 and 5.
        for (int call = 2; call <= AdConfig.interstitialInterval + 1; call++) {
            screen = start(ScanResultActivity.class);
            assertFalse(waits(screen));
        }
        assertEquals(1, fullScreenAds());
        Activity next = start(ScanResultActivity.class);
        assertEquals(2, fullScreenAds());
        assertTrue(waits(next));
        // Only the screen that showed the ad waits; the earlier screen does not.
        assertFalse(waits(screen));
    }

    @Test
    public void failedAdLoadsReleaseWaitingScreens() throws Exception {
        // With no active network the ad loads fail, so MainActivity never waits.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        assertFalse(waits(main));
        // Clears the preloaded ad so the watch-ad offer must load one, which fails too.
        field(AdManager.class, "fullScreenAd").set(AdManager.getInstance(), null);
        CodeEditActivity edit = editScreen();
        save(edit);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观看广告");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // The save still completes though no full-screen ad ever showed.
        assertEquals(0, fullScreenAds());
    }

    @Test
    public void bannerRendersIntoContainerReplacingContent() {
        AdConfig.adEnabled = false;
        // Disabled or suppressed ads leave the container empty.
        assertEquals(0, banner(start(MainActivity.class)).getChildCount());
        AdConfig.adEnabled = true;
        AdConfig.adsSuppressed = true;
        assertEquals(0, banner(start(MainActivity.class)).getChildCount());
        AdConfig.adsSuppressed = false;
        MainActivity main = start(MainActivity.class);
        FrameLayout container = banner(main);
        View shown = container.getChildAt(0);
        assertEquals(1, container.getChildCount());
        AdManager.getInstance().setActivity(main).showBannerAd(container);
        idle(100);
        assertEquals(1, container.getChildCount());
        // A second banner replaces the first instead of adding a child.
        assertNotSame(shown, container.getChildAt(0));
    }

    @Test
    public void showAdOrVipWithAdsOffOrSuppressed() throws Exception {
        AdConfig.adsSuppressed = true;
        CodeEditActivity edit = editScreen();
        save(edit);
        // With ads suppressed and nobody logged in, saving leads to registration.
        assertEquals(RegisterActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        UserManager.getInstance().saveUser(new User());
        save(edit);
        // A logged-in user, even an empty one, is sent to the VIP page instead.
        assertEquals(VipActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        AdConfig.adEnabled = false;
        save(edit);
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // With ads off the save runs straight away and no screen starts.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void showAdOrVipOffersAdAndRoutesCloseToOwnerClass() throws Exception {
        start(MainActivity.class);
        CodeEditActivity edit = editScreen();
        int ads = fullScreenAds();
        save(edit);
        // Cancelling the offer still saves, one toast, and shows no ad.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(ads, fullScreenAds());
        for (int watch = 1; watch <= 2; watch++) {
            save(edit);
            assertTrue(dialogText().contains("观看一段广告"));
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观看广告").performClick();
            // the ad preloaded on closing the first one shows at once
            if (watch == 2) {
                assertEquals(ads + 2, fullScreenAds());
            }
            idle(100);
            assertEquals(ads + watch, fullScreenAds());
            // The save toast is still missing here because the save waits for the ad to close.
            assertEquals(watch, ShadowToast.shownToastCount());
            ShadowDialog.getLatestDialog().dismiss();
            int saves = watch + 1;
            waitUntil(() -> ShadowToast.shownToastCount() == saves);
            // Closing the ad clears the owner class after routing the close to the edit screen.
            assertNull(AdBaseActivity.adOwnerClass);
        }
        // A close event owned by another class must not reach the edit screen.
        AdBaseActivity.adOwnerClass = MainActivity.class.getName();
        EventBus.getDefault().post(new AdClosedEvent());
        idle(500);
        // The count stays at the cancel toast plus two saves, so the edit screen did not save
        // again.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(AdBaseActivity.adOwnerClass);
    }

    @Test
    public void dislikeDialogListsLeafWordsAndChoosingOneRemovesBanner() {
        FrameLayout container = banner(start(MainActivity.class));
        // The banner's first child opens the dislike dialog.
        container.getChildAt(0).performClick();
        idle(100);
        assertEquals("不感兴趣|屏蔽此广告|屏蔽此类广告|", dialogText());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dislike_custom);
        // Picking an option closes the dialog and removes the banner from its container.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adSdkHelperNeedsInitAndDownloadTypesFollowSuppression() throws Exception {
        // Resets the init flag to prove getAdManager refuses to run before init.
        field(AdSdkHelper.class, "initialized").set(null, false);
        try {
            assertThrows(RuntimeException.class, AdSdkHelper::getAdManager);
        } finally {
            // Re-inits in finally so later tests still have a working SDK.
            AdSdkHelper.init(RuntimeEnvironment.getApplication());
        }
        Field types = field(TTAdManager.class, "directDownloadNetworkType");
        AdConfig.adsSuppressed = true;
        // Each getAdManager call applies the current suppression flag to the download network
        // types.
        assertArrayEquals(new int[]{2}, (int[]) types.get(AdSdkHelper.getAdManager()));
        AdConfig.adsSuppressed = false;
        assertArrayEquals(new int[]{4, 5, 3}, (int[]) types.get(AdSdkHelper.getAdManager()));
    }
}
