/*
 * Shows each drawable resource id in its list as a round image and keeps one selected id, which
 * gets a 1 dp border while the rest get none; select moves that mark and redraws only the old and
 * new rows.
 */
package com.dordabex.weightt.qrcode.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordabex.weightt.qrcode.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class CodeModelAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int selectedModel;

    public CodeModelAdapter(List<Integer> data, int selected) {
        super(R.layout.item_code_model, data);
        this.selectedModel = selected;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        QMUIRadiusImageView riv = helper.getView(R.id.riv_item);
        // Selection is by resource id, not by position, so the same id listed twice draws both
        // rows as selected.
        if (selectedModel == item) {
            riv.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 1));
        } else {
            riv.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 0));
        }
        riv.setImageResource(item);
    }

    public int select(int resId) {
        // Choosing the current id again skips both redraws and just returns its position.
        if (selectedModel == resId) {
            return getItemPosition(selectedModel);
        }
        // Both positions are looked up before selectedModel changes, because the old lookup needs
        // the old id.
        int oldPosition = getItemPosition(selectedModel);
        int newPosition = getItemPosition(resId);
        selectedModel = resId;
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
        return newPosition;
    }
}
