package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The countdown of a guest's last minutes: each entry is a banner shown when the remaining
 * seconds reach its "time".
 */
public class CountdownConfig {
    private final List<Integer> thresholds = new ArrayList<>();
    private final Map<Integer, BannerEntry> banners = new HashMap<>();

    public void parse(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item != null) {
                BannerEntry banner = new BannerEntry();
                banner.parse(item);
                thresholds.add(item.optInt("time"));
                banners.put(item.optInt("time"), banner);
            }
        }
    }

    public List<Integer> getThresholds() {
        return thresholds;
    }

    public BannerEntry getBanner(int threshold) {
        return banners.get(threshold);
    }

    @Override
    public String toString() {
        return "Countdown{thresholds=" + thresholds + "}";
    }
}
