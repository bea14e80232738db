/*
 * Builds a list of index entries from a JSON object whose keys are the entry keys and whose values
 * are objects holding a display name and a position, then sorts the list by position. Only key,
 * name and order come from the JSON. Icon, quota (the coupon tip) and id (the coupon code) start
 * as null and are filled in later through their setters.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class IndexEntry {
    private String key;
    private String name;
    private String icon;
    private String quota;
    private String id;
    private int order;

    private IndexEntry(String key, String name, int order) {
        this.key = key;
        this.name = name;
        this.order = order;
    }

    public static List<IndexEntry> parseList(JSONObject joIndexes) {
        List<IndexEntry> indexes = new ArrayList<IndexEntry>();

        // A null object gives an empty, mutable list rather than null.
        if (joIndexes == null) {
            return indexes;
        }

        for (Iterator<String> iterator = joIndexes.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            JSONObject item = joIndexes.optJSONObject(key);

            String name = item.optString("name", "");
            // A missing "px" gives order 0, so such entries sort together with any entry whose
            // order is explicitly 0.
            int order = item.optInt("px", 0);

            indexes.add(new IndexEntry(key, name, order));
        }

        // Sorts ascending by order, so px values 2, 0, 1 become 0, 1, 2; Collections.sort is
        // stable, so entries with equal order keep their JSON key iteration order.
        Collections.sort(indexes, new Comparator<IndexEntry>() {
            @Override
            public int compare(IndexEntry o1, IndexEntry o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });

        return indexes;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCouponTip() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getId() {
        return id;
    }

    public String getCouponCode() {
        return getId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }
}
