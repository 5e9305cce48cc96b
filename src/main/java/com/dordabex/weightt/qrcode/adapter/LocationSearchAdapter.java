/*
 * Lists map search results, each PoiItem giving a title line and a snippet line, with a divider
 * under every row but the last.
 */
package com.dordabex.weightt.qrcode.adapter;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordabex.weightt.qrcode.R;

import java.util.List;

public class LocationSearchAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {

    public LocationSearchAdapter(List<PoiItem> data) {
        super(R.layout.item_location_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiItem item) {
        helper.setText(R.id.tv_item1, item.getTitle());
        helper.setText(R.id.tv_item2, item.getSnippet());

        // The divider shows only when the row is not last: with 3 items, rows 0 and 1 show it and
        // row 2 hides it.
        helper.setVisible(R.id.v_item, getItemPosition(item) != getItemCount() - 1);
    }
}
