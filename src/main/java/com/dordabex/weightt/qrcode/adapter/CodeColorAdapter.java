/*
 * Shows each color int in its list as a tinted round swatch and keeps one selected color, which
 * gets a 2 dp border while the rest get none; select moves that mark and redraws only the two
 * affected rows.
 */
package com.dordabex.weightt.qrcode.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordabex.weightt.qrcode.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class CodeColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int selectedColor = 0;

    public CodeColorAdapter(List<Integer> data, int selected) {
        super(R.layout.item_code_color, data);
        selectedColor = selected;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        QMUIRadiusImageView riv = helper.getView(R.id.riv_item);
        // The Integer item is unboxed for this comparison, so list entries must be non-null.
        if (selectedColor == item) {
            riv.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 2));
        } else {
            riv.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 0));
        }
        riv.setColorFilter(item);
    }

    public int select(int color) {
        // Picking the current color again changes nothing and just reports its position.
        if (selectedColor == color) {
            return getItemPosition(selectedColor);
        }
        // Rows are found by value, so if a color appears twice the first match is the one redrawn
        // and returned.
        int oldPosition = getItemPosition(selectedColor);
        int newPosition = getItemPosition(color);
        selectedColor = color;
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
        return newPosition;
    }
}
