/*
 * Collects device, SIM and app details as plain strings or ints. Hardware details come from Build,
 * app version data from PackageManager, screen size from the display metrics, subscriber
 * identifiers and the line number from TelephonyManager, and CPU text from /proc/cpuinfo. Every
 * method is static and keeps no state, so calls can come in any order. Most methods catch their
 * failures, print the stack trace and return an empty string or 0, so callers get a placeholder
 * instead of an exception. Most Build strings are URL-encoded as UTF-8 before they are returned.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Function: 手机相关信息获取
 */
public class HPayPhoneUtils {

    /**
     * 获取手机型号
     * @return
     */
    public static String getPhoneModel() {
        try {
            // URL-encodes the model so it can sit in a query string, where a space becomes '+': a
            // model "Nexus 5" is returned as "Nexus+5".
            return URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取手机系统版本，API版本号
     * @return
     */
    public static int getVersionCode() {
        int apilevel = 0;
        try {
            // Returns the numeric API level, for example 19, unlike getSDKVersion, which returns
            // the same level as a string.
            apilevel = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return apilevel;
    }

    /**
     * 获取App版本号
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Flags 0 asks only for the basic PackageInfo, which is enough to read versionCode;
            // any failure leaves the result at 0, which callers must treat as unknown.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            versionCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (versionCode);
    }

    /**
     * 获取App版本名称
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        // The empty string is the fallback when the lookup fails; otherwise the value is whatever
        // the package declares.
        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            versionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (versionName);
    }

    /**
     * 获取包名
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int displayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static int displayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕分辨率
     * @param paramContext
     * @return
     */
    public static String getScreenPix(Context paramContext) {
        // Width comes first, joined by '*': a 1080 by 1920 display gives "1080*1920".
        return displayWidth(paramContext) + "*" + displayHeight(paramContext);
    }

    /**
     * 获取IMEI码
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null service yields "" rather than a NullPointerException. Any exception from the
            // query, such as one raised when the phone-state permission is missing, is caught
            // below and also yields "".
            if (localTelephonyManager == null)
                return "";
            // The id is returned untouched, so unlike getIMSI and getICCID a null result reaches
            // the caller as null, and the value is not trimmed.
            String str = localTelephonyManager.getDeviceId();
            return str;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }


    /**
     * 获取SubscriberId码，IMSI码（International Mobile Subscriber Identity），国际移动用户识别码
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (localTelephonyManager == null)
                return "";
            String str = localTelephonyManager.getSubscriberId();
            // Normalises the value: null becomes "" and surrounding whitespace is removed, so
            // callers can test the result with isEmpty alone.
            if (str != null)
                str = str.trim();
            else
                str = "";
            return str;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取ICCID码
     * ICCID为集成电路卡识别码（固化在手机SIM卡中）
     *
     * @param context
     * @return
     */
    public static String getICCID(Context context) {
        try {

            TelephonyManager localTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (localTelephonyManager == null)
                return "";
            // Uses the same normalisation as getIMSI: null becomes "" and the serial is trimmed.
            String str = localTelephonyManager.getSimSerialNumber();
            if (str != null)
                str = str.trim();
            else
                str = "";
            return str;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * get Model
     *
     * @return
     */
    public static String getModelNumber() {
        try {
            // Returns the same URL-encoded model string as getPhoneModel.
            return URLEncoder.encode(android.os.Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * get AndriodVersion
     *
     * @return
     */
    public static String getAndroidVersion() {
        try {
            // The release string, such as "4.4.2", is URL-encoded; URLEncoder leaves digits and
            // dots as they are.
            return URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * get BRAND
     *
     * @return
     */
    public static String getBrand() {
        try {
            return URLEncoder.encode(Build.BRAND, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * get Firm
     *
     * @return
     */
    public static String getFirm() {
        String sFirm = "";
        try {
            sFirm = Build.MANUFACTURER;
            // Treats a null manufacturer and the placeholder "unknown", in any letter case, as
            // absent, so "Unknown" and "UNKNOWN" also yield "".
            if (sFirm == null || sFirm.equalsIgnoreCase("unknown")) {
                sFirm = "";
            }
            // Only a non-empty name is URL-encoded; any exception resets the result to "", so a
            // partly processed value is never returned.
            if (!TextUtils.isEmpty(sFirm)) {
                sFirm = URLEncoder.encode(sFirm, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sFirm = "";
        }
        return sFirm;
    }

    /**
     * get BuildNumber
     *
     * @return
     */
    public static String getBuildNumber() {
        try {
            // Encodes the display build id the same way as the other Build strings.
            return URLEncoder.encode(Build.DISPLAY, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * get SDKVersion
     *
     * @return
     */
    public static String getSDKVersion() {
        // Unlike getVersionCode, this returns the API level as a string, and without URL encoding.
        return Build.VERSION.SDK;
    }

    /**
     * get SmsCenter
     *
     * @param paramContext
     * @return
     */
    public static String getSmsCenter(Context paramContext) {
        String str = "";
        Logger.log("kaiTest", "centersms:" + str);
        return str;
    }

    /**
     * 获取当前手机号
     *
     * @param context
     * @return
     */
    public static String getPhoneNum(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return "";
            String phonenum = tm.getLine1Number();
            // A null line number is turned into "" first, so the checks below need no null tests.
            if (phonenum == null) {
                phonenum = "";
            }
            if (TextUtils.isEmpty(phonenum)) {
                return phonenum;
            }
            // A number that begins with four zeros counts as no number and is reported as "". Any
            // other non-empty value is returned as it is.
            if (phonenum.startsWith("0000")) {
                return "";
            }

            return phonenum;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * get Cpu
     */
    public static String[] getCpuInfo() {
        String CPU_ABI = "";
        String CPU_ABI2 = "";
        String str1 = "/proc/cpuinfo";
        try {
            // Only the first two lines of /proc/cpuinfo are read; an IOException leaves whatever
            // was built before it, so both entries can come back empty.
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            String str2 = localBufferedReader.readLine();
            // Splits on runs of whitespace and skips the first two tokens, then joins the rest
            // with a trailing space: for a line such as "Processor : ARMv7 rev 2" this gives
            // "ARMv7 rev 2 ".
            String[] arrayOfString = str2.split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                CPU_ABI = CPU_ABI + arrayOfString[i] + " ";
            }

            String str3 = localBufferedReader.readLine();
            // From the second line only the third token is kept, again skipping the label and the
            // colon.
            arrayOfString = str3.split("\\s+");
            CPU_ABI2 = CPU_ABI2 + arrayOfString[2];

            localBufferedReader.close();
        } catch (IOException e) {
        }
        // Index 0 holds the joined text from the first line and index 1 the single token from the
        // second line.
        String[] CPU = new String[2];
        CPU[0] = CPU_ABI;
        CPU[1] = CPU_ABI2;
        return CPU;
    }


}
