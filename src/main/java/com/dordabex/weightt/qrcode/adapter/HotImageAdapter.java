/*
 * Binds each Integer in its list, a drawable resource id, to the row's image view, with no
 * selection or other state.
 */
package com.dordabex.weightt.qrcode.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordabex.weightt.qrcode.R;

import java.util.List;

public class HotImageAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public HotImageAdapter(List<Integer> data) {
        super(R.layout.item_main1_hot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Unboxes the item, so entries must be non-null ids.
        helper.setImageResource(R.id.iv_item, item);
    }
}
