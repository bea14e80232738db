package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 充值页的启动记录（保存在 SharedPreferences）：启动次数、上次使用的支付方式、沃支付手机号。
 * 启动失败后 setEnabled(true) 使下次充值回到默认页。
 */
public class LaunchRecord {
    private static final String PREFS = "m4399_rec_launch_record";
    private static SharedPreferences prefs;
    private static boolean enabled;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setEnabled(boolean reset) {
        enabled = reset;
    }

    public static int getTimes() {
        return enabled ? 0 : prefs.getInt("times", 0);
    }

    public static boolean isFirstLaunch() {
        return getTimes() <= 1;
    }

    public static void recordLaunch() {
        prefs.edit().putInt("times", prefs.getInt("times", 0) + 1).apply();
    }

    /**
     * 记录本次下单使用的支付方式，下次充值据此直达。
     */
    public static void recordPay(int payId) {
        prefs.edit().putInt("type", payId).putInt("last_channel", payId).apply();
    }

    public static int getType() {
        return prefs.getInt("type", 67);
    }

    public static int getLastChannel() {
        return prefs.getInt("last_channel", -1);
    }

    public static String getPhone() {
        return prefs.getString("phone", "");
    }

    public static void setPhone(String phone) {
        prefs.edit().putString("phone", phone).apply();
    }
}
