/*
 * Draws a row of icon-and-title tabs where the row at selectedPosition shows its checked icon and
 * green text and every other row shows its plain icon and dark text. Selection is kept by
 * position, and select redraws the old and new rows so only they rebind.
 */
package com.dordabex.weightt.qrcode.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordabex.weightt.qrcode.R;
import com.dordabex.weightt.qrcode.entity.GenerateQrcodeModel;

import java.util.List;

public class GenerateQrcodeAdapter extends BaseQuickAdapter<GenerateQrcodeModel, BaseViewHolder> {
    /**
     * Starts at 1, so with the list from GenerateQrcodeModel.getModels the second entry is
     * selected before any call to select.
     */
    private int selectedPosition = 1;
    private final int checkedColor = Color.parseColor("#70D607");
    private final int uncheckedColor = Color.parseColor("#272727");

    public GenerateQrcodeAdapter(List<GenerateQrcodeModel> data) {
        super(R.layout.item_generate_qrcode, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GenerateQrcodeModel item) {
        ImageView iv = helper.getView(R.id.iv_item);
        TextView tv = helper.getView(R.id.tv_item);

        tv.setText(item.getTitle());

        // GenerateQrcodeModel does not override equals, so this lookup finds the row by identity.
        if (getItemPosition(item) == selectedPosition) {
            iv.setImageResource(item.getCheckIcon());
            tv.setTextColor(checkedColor);
        } else {
            iv.setImageResource(item.getIcon());
            tv.setTextColor(uncheckedColor);
        }
    }

    /**
     * There is no range check here; selecting the same position again just notifies that row
     * twice.
     */
    public void select(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }
}
