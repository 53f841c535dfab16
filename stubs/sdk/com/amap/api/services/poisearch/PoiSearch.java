// Replacement for the old AMap search SDK: searches the place file /com/amap/api/services/places.json by
// keyword (in name or address), category and city (name, city code or adcode; empty = all); the page asked for
// is posted to the main looper, to onPoiSearched with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {

        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** keyword: words of the name or address; category: place type, "" = any; city: name or code, "" = all. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
            this.category = category == null ? "" : category.trim();
            this.city = city == null ? "" : city.trim();
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private static JSONArray places;

    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, which sends the query to the AMap web service, this stub runs the whole
     * search on the calling thread and posts only the callback, always with code 0, so no error
     * code ever reaches the listener.
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, search());
        final OnPoiSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, 0);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        if (query.keyword.isEmpty() && query.category.isEmpty()) {
            return found;
        }
        int from = query.pageNum * query.pageSize;
        int matched = 0;
        JSONArray all = places();
        try {
            for (int i = 0; i < all.length() && found.size() < query.pageSize; i++) {
                JSONObject place = all.getJSONObject(i);
                String name = place.getString("name");
                String address = place.getString("address");
                // Matching is plain substring containment of the whole trimmed keyword in the name
                // or address, with none of the service's own matching or ranking.
                if (!name.contains(query.keyword) && !address.contains(query.keyword)) {
                    continue;
                }
                if (!place.getString("type").contains(query.category)) {
                    continue;
                }
                if (!inCity(place)) {
                    continue;
                }
                if (matched++ >= from) {
                    found.add(new PoiItem(new LatLonPoint(place.getDouble("lat"), place.getDouble("lng")), name,
                            address));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad place file", e);
        }
        return found;
    }

    /** City name ("安顺" or "安顺市"), city code, the place's adcode or its city's adcode ("520400"). */
    private boolean inCity(JSONObject place) throws JSONException {
        String city = query.city;
        String adcode = place.getString("adcode");
        return city.isEmpty() || place.getString("city").startsWith(city) || city.equals(place.getString("citycode"))
                || city.equals(adcode) || (city.matches("\\d{4}00") && adcode.startsWith(city.substring(0, 4)));
    }

    private static synchronized JSONArray places() {
        if (places == null) {
            // The places come from this bundled resource, which is read once and cached for the
            // process, in place of online data.
            InputStream in = PoiSearch.class.getResourceAsStream("/com/amap/api/services/places.json");
            if (in == null) {
                throw new IllegalStateException("place file /com/amap/api/services/places.json not found");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                places = new JSONArray(out.toString("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (JSONException e) {
                throw new IllegalStateException("bad place file", e);
            }
        }
        return places;
    }
}
