package cn.m4399.operate;

import java.util.Map;

/**
 * Text checks and map lookups under the names the token and config stores use.
 */
public final class StringUtils {

    public static boolean isEmpty(String text) {
        return ParseUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String getOrDefault(Map<String, String> map, String key, String defValue) {
        String value = map == null ? null : map.get(key);
        return isEmpty(value) ? defValue : value;
    }
}
