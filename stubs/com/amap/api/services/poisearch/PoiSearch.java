// Stand-in for the AMap place search: finds the keyword in the place list's names and addresses.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AMap's place search, which asks its server, this stub matches the keyword as a substring
 * of listed names and addresses, ignores the category, city and context, and always answers with
 * code 1000.
 */
public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers with the matches on the query's page; pages are numbered from 1.
     */
    public void searchPOIAsyn() {
        List<PoiItem> matches = new ArrayList<>();
        for (PoiItem place : PlaceList.get()) {
            if (place.getTitle().contains(query.query) || place.getSnippet().contains(query.query)) {
                matches.add(place);
            }
        }
        int from = Math.min(Math.max(query.pageNum - 1, 0) * query.pageSize, matches.size());
        int to = Math.min(from + query.pageSize, matches.size());
        PoiResult result = new PoiResult(new ArrayList<>(matches.subList(from, to)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, 1000);
            }
        });
    }

    public static class Query {
        final String query;
        final String ctgr;
        final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
