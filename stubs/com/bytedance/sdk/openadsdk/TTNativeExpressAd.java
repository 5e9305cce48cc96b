// Stand-in for the Pangle ad SDK: a blank banner with two dislike reasons, one with options;
// tapping the banner opens its dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

/**
 * A blank view stands in for the ad: render posts it to the main thread, sized by the slot;
 * onAdClicked and onAdShow never fire, the slide interval is only stored, and the dislike reasons
 * are fixed.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;
    int slideIntervalTime;
    TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setSlideIntervalTime(int intervalTime) {
        slideIntervalTime = intervalTime;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        FilterWord block = new FilterWord("2", "屏蔽");
        block.addOption(new FilterWord("21", "屏蔽此广告"));
        block.addOption(new FilterWord("22", "屏蔽此类广告"));
        List<FilterWord> words = Arrays.asList(new FilterWord("1", "不感兴趣"), block);
        return new DislikeInfo() {
            @Override
            public List<FilterWord> getFilterWords() {
                return words;
            }
        };
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            View view = new View(context);
            // like the real express view, it takes the slot's accepted height (in dp), not the screen
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (adSlot.expressViewAcceptedHeight * context.getResources().getDisplayMetrics().density)));
            view.setOnClickListener(v -> {
                if (dislikeDialog != null) {
                    dislikeDialog.show();
                }
            });
            if (listener != null) {
                listener.onRenderSuccess(view, adSlot.expressViewAcceptedWidth,
                        adSlot.expressViewAcceptedHeight);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
