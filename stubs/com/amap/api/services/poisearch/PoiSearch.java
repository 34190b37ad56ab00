// Stand-in for the AMap search SDK: the served one (com.amap.api:search) needs AMap's servers. The
// places near a point come from Android's Geocoder instead.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the addresses around the bound's centre, one page at a time (pages count from 1), and
 * answers on the main thread; a failed lookup answers an empty page.
 */
public class PoiSearch {
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PoiItem> page = new ArrayList<>();
                try {
                    LatLonPoint center = bound.center;
                    List<Address> addresses = new Geocoder(context).getFromLocation(center.getLatitude(), center.getLongitude(),
                            query.pageSize * query.pageNum);
                    for (int i = query.pageSize * (query.pageNum - 1); addresses != null && i < addresses.size(); i++) {
                        Address address = addresses.get(i);
                        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                        page.add(new PoiItem(address.getLatitude() + "," + address.getLongitude(),
                                new LatLonPoint(address.getLatitude(), address.getLongitude()),
                                address.getFeatureName() != null ? address.getFeatureName() : line, line));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    page.clear();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Always code 1000, AMap's success code, even when the lookup failed,
                        // unlike the AMap SDK, which reports the error.
                        listener.onPoiSearched(new PoiResult(page), 1000);
                    }
                });
            }
        }).start();
    }

    public static class Query {
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * Keyword, type and city are ignored, unlike the AMap SDK, whose search matches them.
         */
        public Query(String keyword, String type, String city) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        /**
         * The radius is ignored, unlike the AMap SDK, which keeps results within it.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
