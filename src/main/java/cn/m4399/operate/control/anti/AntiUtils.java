/*
 * Small helpers for the anti module: matching a play time against a threshold list, and formatting
 * today's date as a per-day key.
 */
package cn.m4399.operate.control.anti;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utils tool for anti.
 */
class AntiUtils {

    /**
     * Finds the first threshold t with t - 5 &lt; value &lt;= t, like with 145, 150:
     * <ul>
     * <li>140 -> -1
     * <li>143 -> 145
     * <li>150 -> 150
     * </ul>
     *
     * @param value    Server play time.
     * @param thresold Server threshold list: like: 145, 150.
     * @return the matching threshold, 0 if value is not positive, else -1.
     */
    static int findThreshold(int value, List<Integer> thresold) {
        if (value <= 0) {
            return 0;
        }
        for (Integer i : thresold) {
            // Thresholds are tried in list order, so when windows overlap the earliest one wins.
            if (value > i - 5 && value <= i) {
                return i;
            }
        }
        return -1;
    }

    static String getTodayKey() {
        // A new formatter each call, in Locale.CHINA, using the device's current date.
        return new SimpleDateFormat("yyy_MM_dd", Locale.CHINA).format(new Date());
    }
}
