package cn.m4399.operate;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 支付方式定时锁定与订单记录用到的时间判断，时间格式 "yyyy-MM-dd HH:mm:ss"。
 */
public class TimeUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            Logger.warn("Bad time: %s", time);
            return -1;
        }
    }

    public static boolean isNowBetween(String start, String end) {
        long now = System.currentTimeMillis();
        long from = parse(start);
        long to = parse(end);
        return from >= 0 && to >= 0 && now >= from && now <= to;
    }

    public static boolean isNowAfter(String start) {
        long from = parse(start);
        return from >= 0 && System.currentTimeMillis() >= from;
    }

    public static long getTodayStart(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
