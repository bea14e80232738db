package cn.m4399.operate;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used for merge two json objects.
 */
public final class JsonMerger {
    /**
     * Merge two json objects.
     *
     * @param json1 First json object.
     * @param json2 Second json object.
     * @return Json object contains all key&values of two objects. Key will
     *         override when duplicate.
     */
    public static JSONObject merge(JSONObject json1, JSONObject json2) {
        JSONObject mergedJson = new JSONObject();
        try {
            JSONObject[] jsons = new JSONObject[] {
                    json1, json2
            };
            for (JSONObject json : jsons) {
                if (json != null) {
                    @SuppressWarnings("unchecked")
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        mergedJson.put(key, json.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // DO NOTHING
        }
        return mergedJson;
    }
}
