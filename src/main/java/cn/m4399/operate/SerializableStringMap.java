/*
 * Wraps a HashMap of strings behind get and put so it can be passed as one Serializable value. get
 * returns null for missing keys.
 */
package cn.m4399.operate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableStringMap implements Serializable {
    private Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

}
