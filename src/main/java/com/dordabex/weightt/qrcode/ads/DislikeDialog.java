/*
 * Custom dislike dialog for banner ads. The constructor flattens the ad's nested filter words into
 * one list, which the adapter shows as centered black text rows in the dialog's list view. Tapping
 * a row dismisses the dialog and passes the chosen word to the listener set with setListener.
 * getTTDislikeListViewIds reports the same list view id to the SDK base class.
 */
package com.dordabex.weightt.qrcode.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.dordabex.weightt.qrcode.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    final DislikeInfo dislikeInfo;
    /**
     * The flattened list the adapter shows, built once in the constructor.
     */
    final List<FilterWord> filterWords;

    public DislikeDialog(Context context, DislikeInfo info) {
        super(context);
        dislikeInfo = info;
        filterWords = flattenFilterWords(info.getFilterWords());
    }

    private FilterSelectListener listener;

    /**
     * Recursive flattening: a word with second options is replaced by its own flattened options.
     * For example, [A, B{B1, B2}, C] becomes [A, B1, B2, C], and B itself is dropped. A null input
     * yields an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> input) {
        List<FilterWord> result = new ArrayList<>();
        if (input != null) {
            for (FilterWord filterWord : input) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    /**
     * Dismisses first, then reports the tapped word. If the adapter item can't be read as a
     * FilterWord, the listener still runs, with null.
     */
    private void onFilterItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            FilterWord item = null;
            try {
                item = (FilterWord) parent.getAdapter()
                        .getItem(position);
            } catch (Throwable ignored) {
            }
            listener.onFilterWordSelected(item);
        }
    }


    /**
     * Adapter over filterWords; the item id is simply the row position.
     */
    class FilterWordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            if (filterWords == null) {
                return null;
            }
            return filterWords.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new TextView is built for every row, and convertView is not reused.
            FilterWord item = (FilterWord) getItem(i);
            //自定义dislike 布局view
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            //设置标签的字体颜色为黑色
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(item.getName());
            return textView;
        }
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterWordAdapter());
        listView.setOnItemClickListener(this::onFilterItemClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Supplies no custom layout params to the base dialog.
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        //弹窗内部listview的id
        return new int[]{
                R.id.lv_dislike_custom
        };
    }

    public interface FilterSelectListener {
        void onFilterWordSelected(FilterWord filterWord);
    }
}
