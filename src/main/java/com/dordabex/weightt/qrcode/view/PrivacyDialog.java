/*
 * Asks for consent only until it is given: a boolean in the privacy preferences records agreement,
 * and showPrivacy checks it before building anything. The message is spannable text with two links
 * that open PrivacyActivity with type 0 or 1, inside a non-cancelable AlertDialog whose buttons
 * report to the listener.
 */
package com.dordabex.weightt.qrcode.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dordabex.weightt.qrcode.R;
import com.dordabex.weightt.qrcode.activity.PrivacyActivity;

/**
 * Consent to the privacy policy and user agreement, asked until the user agrees once.
 */
public class PrivacyDialog {
    private static final String KEY_AGREED = "privacy_agreed";

    /**
     * Shows the dialog and returns true while the user has not agreed; returns false otherwise.
     */
    public static boolean showPrivacy(final Activity activity, final OnClickBottomListener listener) {
        final SharedPreferences prefs = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        // Already agreed: no dialog and no listener call, so the caller has to continue on its own
        // when false comes back.
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用" + activity.getString(R.string.app_name)
                + "！请您在使用前仔细阅读");
        appendLink(text, "《隐私政策》", activity, 0);
        text.append("和");
        appendLink(text, "《用户协议》", activity, 1);
        text.append("。点击“同意”即表示您已阅读并同意上述内容。");
        TextView message = new TextView(activity);
        // 20 dp in pixels, e.g. 60 px at density 3.0; the bottom gets no padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, 0);
        message.setText(text);
        // Without LinkMovementMethod the spans are drawn but taps on them do nothing.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the listener runs, so the next showPrivacy returns false
                        // even if onPositiveClick finishes the activity.
                        prefs.edit().putBoolean(KEY_AGREED, true).apply();
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored, so the dialog comes back on the next call.
                        listener.onNegtiveClick();
                    }
                })
                .show();
        return true;
    }

    private static void appendLink(SpannableStringBuilder text, String label, final Activity activity, final int type) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(activity, type);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }
}
