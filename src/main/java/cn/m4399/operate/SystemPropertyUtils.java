/*
 * Clears a system property, ignores any failure, and always returns an empty string.
 */
package cn.m4399.operate;

public final class SystemPropertyUtils {
    public static String clearProperty(String key) {
        try {
            System.clearProperty(key);
        } catch (Throwable ignore) {
        }

        return "";
    }

}
