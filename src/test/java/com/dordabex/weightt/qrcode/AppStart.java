/*
 * Starts the app as a standalone run, from main or as a JUnit test, printing the texts each screen
 * shows. It starts the loopback backend on port 8765, builds StartActivity, taps the agree button
 * of the privacy dialog when one shows, then follows each started activity until MainActivity
 * settles, and stops the server in finally.
 */
package com.dordabex.weightt.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordabex.weightt.qrcode.activity.StartActivity;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the backend replacement on loopback, then
 * StartActivity, agreeing to the privacy dialog, on through LauncherActivity to MainActivity,
 * printing the texts each screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Exits 0 only when the run test passed.
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer(8765);
        server.start();
        try {
            Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
            print(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Taps agree only when the start screen showed a dialog.
            if (dialog != null) {
                System.out.println("== privacy dialog");
                View root = dialog.getWindow().getDecorView();
                printTexts(root);
                AppTestBase.withText(root, "同意").performClick();
            }
            // Ends when next returns null, after MainActivity or when nothing new starts in time.
            while ((screen = next(screen)) != null) {
                print(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper and the backend round trips until the screen starts another one. */
    private static Activity next(Activity screen) throws Exception {
        // Each of up to 200 rounds runs 100 ms of looper time and then sleeps 20 ms so backend
        // threads can answer.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // Builds the next screen with its intent so its extras reach it.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            // MainActivity is the last screen; after more than 30 rounds with nothing new started
            // the walk stops.
            if (screen.getClass().getSimpleName().equals("MainActivity") && i > 30) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(Activity screen) {
        // Idles first so pending posts have filled the texts before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Skips hidden subtrees, gone or invisible, since their texts are not on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof QMUIQQFaceView ? ((QMUIQQFaceView) view).getText() : null;
        if (text != null && text.length() > 0) {
            System.out.println("  " + text);
        }
        // Tab titles are not child views with text, so they are listed from the segment.
        if (view instanceof QMUITabSegment) {
            QMUITabSegment tabs = (QMUITabSegment) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("  [tab] " + tabs.getTab(i).getText());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
