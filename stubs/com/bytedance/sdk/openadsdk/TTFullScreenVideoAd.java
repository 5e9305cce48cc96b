// Stand-in for the Pangle ad SDK: a blank full-screen ad; closing its screen reports onAdClose.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is looked up when the screen shows and closes, so it may be set after this call.
     */
    public void showFullScreenVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new View(activity));
        dialog.setOnShowListener(d -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdClose();
            }
        });
        dialog.show();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
