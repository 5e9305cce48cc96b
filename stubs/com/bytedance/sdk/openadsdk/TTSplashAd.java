// Stand-in for the Pangle ad SDK: a blank splash whose 3 s countdown ends with onAdTimeOver.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A blank view whose countdown starts once it is attached and the listener is set; it reports
 * onAdShow, then onAdTimeOver after 3 s, but never onAdClicked or onAdSkip, and never calls the
 * download listener.
 */
public class TTSplashAd {
    private static final long COUNTDOWN_MS = 3000;
    // a landing-page ad, not an app download
    private static final int INTERACTION_TYPE = 3;

    private final View splashView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean countdownStarted;

    TTSplashAd(Context context) {
        splashView = new View(context);
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (splashView.isAttachedToWindow()) {
            startCountdown();
            return;
        }
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                startCountdown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void startCountdown() {
        if (countdownStarted) {
            return;
        }
        countdownStarted = true;
        handler.post(() -> listener.onAdShow(splashView, INTERACTION_TYPE));
        handler.postDelayed(() -> {
            // a splash taken off the screen before the end no longer reports
            if (splashView.isAttachedToWindow()) {
                listener.onAdTimeOver();
            }
        }, COUNTDOWN_MS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
