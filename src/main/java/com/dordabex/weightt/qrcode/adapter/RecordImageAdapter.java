/*
 * Loads each image path or URL in its list with Glide into a round image whose height is half the
 * screen width less a 42 dp margin. That height is worked out on the first bind and reused for
 * every later row.
 */
package com.dordabex.weightt.qrcode.adapter;

import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordabex.weightt.qrcode.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class RecordImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int itemHeight = 0;

    public RecordImageAdapter(List<String> data) {
        super(R.layout.item_generate_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Computed once, on first bind, since it needs a Context; for example a 1080 px screen at
        // density 3 gives (1080 - 126) / 2 = 477 px.
        if (itemHeight == 0) {
            itemHeight = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 42)) / 2;
        }

        QMUIRadiusImageView riv = helper.getView(R.id.riv_item);
        // The cast requires the image's parent in item_generate_record to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) riv.getLayoutParams();
        params.height = itemHeight;
        riv.setLayoutParams(params);

        Glide.with(getContext()).load(item).into(riv);
    }
}
