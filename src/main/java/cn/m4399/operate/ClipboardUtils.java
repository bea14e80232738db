/*
 * Gathers static device and environment helpers. These read and write the clipboard, set up
 * resource lookup and logging, read telephony identifiers, and classify the active network. They
 * also query display metrics and installed packages, size the navigation bar and store a
 * server-environment flag. The methods do not call each other except where one check feeds
 * another. Shared state is limited to the mutable static noNetworkLabel and the Logger.debuggable
 * flag set here. The telephony reads depend on the READ_PHONE_STATE check from SdkContext, and two
 * of them also on the platform version.
 */
package cn.m4399.operate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

public class ClipboardUtils {

    /**
     * getNetworkType returns this label when there is no connectivity service or no active
     * network.
     */
    public static String noNetworkLabel = "NO NETWORK";

    public static final String INVALID_ACCOUNT = "invalid_account";

    /**
     * The text the clipboard holds for login ("" when none), or INVALID_ACCOUNT when there is no
     * live activity to log in from.
     */
    public static String readAccount(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return INVALID_ACCOUNT;
        }
        ClipboardManager clipMan = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipMan == null ? null : clipMan.getPrimaryClip();
        // Only the first clip item is read. A missing clip, a clip with no items, or an item
        // without text (for example one holding only a URI) gives an empty string.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /** Readies the resource lookup of the helpers and pages on the application's context. */
    public static void init(Context context) {
        ResourceUtils.init(context);
    }

    /** The SDK logs its debug lines only in a debuggable game. */
    public static void initLogger(Context context) {
        // Each call overwrites the static flag from the FLAG_DEBUGGABLE bit of the calling app's
        // ApplicationInfo.
        Logger.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reads the subscriber id only below API 29 and only with READ_PHONE_STATE granted. Otherwise,
     * and also on a null result or any throwable, it returns an empty string, so callers never get
     * null.
     */
    @SuppressLint("HardwareIds")
    public static final String getSubscriberId(Context context) {
        String re = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 29 && SdkContext.getInstance().getPermissionHelper().hasPermission(context, Manifest.permission.READ_PHONE_STATE) && tm != null) {
                re = tm.getSubscriberId();
            } else {
                re = "";
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (re == null) re = "";
        return re;
    }

    /**
     * Uses the same permission and empty-string rules as getSubscriberId but has no API-level
     * limit, so the line number is requested on every version once the permission holds.
     */
    public static final String getPhoneNumber(Context context) {
        String phoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (SdkContext.getInstance().getPermissionHelper().hasPermission(context, Manifest.permission.READ_PHONE_STATE) && tm != null) {
                phoneNumber = tm.getLine1Number();
            } else {
                phoneNumber = "";
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (phoneNumber == null) phoneNumber = "";
        return phoneNumber;

    }

    /**
     * TYPE_WIFI maps to "WIFI". TYPE_MOBILE and every other connection type, such as ethernet, map
     * to "3G".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return noNetworkLabel;
        }
        NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
        if (activeNetworkInfo == null)
            return noNetworkLabel;
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return "3G";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else {
            return "3G";
        }
    }


    /**
     * Any label other than "NO NETWORK" counts as available, whatever the connection type.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (getNetworkType(context).equals("NO NETWORK"))
            return false;
        return true;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * Picks an identifier in three steps. It first tries the telephony device id, but only below
     * API 29 with READ_PHONE_STATE. If that is empty, it falls back to the Wi-Fi MAC address. If
     * the MAC is empty or equals the fixed value tested below, it uses ANDROID_ID.
     */
    public static final String getDeviceId(Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

        // Concatenating with "" turns a null ANDROID_ID into the text "null" instead of a null
        // reference.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String deviceId = "";
        try {
            if (Build.VERSION.SDK_INT < 29 && SdkContext.getInstance().getPermissionHelper().hasPermission(context, Manifest.permission.READ_PHONE_STATE) && tm != null) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = "";
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // For example, with no device id and a MAC equal to the fixed value, the result is
        // androidId. With no device id and any other non-empty MAC, the result is the MAC.
        deviceId = TextUtils.isEmpty(deviceId) ? ((TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equals(macAddress)) ? androidId : macAddress) : deviceId;
        return deviceId;
    }

    /**
     * Returns null when the package manager throws NameNotFoundException for the app's own package
     * name.
     */
    public final static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Returns null on NameNotFoundException, in the same way as getPackageInfo.
     */
    public static final ApplicationInfo getApplicationInfo(Context context) {

        ApplicationInfo ai = null;
        try {
            PackageManager pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * A null or empty package name is false without a lookup. GET_UNINSTALLED_PACKAGES also lets
     * the lookup find a package removed with its data kept, and NameNotFoundException means not
     * installed.
     */
    private static boolean isAppInstalled(Context context, String uri) {
        if (uri == null || "".equals(uri)) {
            return false;
        }
        try {
            return context.getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scans the full installed-package list for one fixed package name. A null list counts as not
     * installed.
     */
    public static boolean isQqInstalled(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;// 获得应用程序的包名
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Makes an exact, case-sensitive match against every installed package name. A null list or a
     * null pkg gives false.
     */
    public static boolean isPackageInstalled(Context mContext,String pkg) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;// 获得应用程序的包名
                if (pn.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断虚拟导航按键是否打开
    public static boolean hasNavigationBar(Context context) {
        // Below API 21 the answer is always false.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }

        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // The framework resource is the starting value. If the resource id is absent it stays
        // false.
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached by reflection. When qemu.hw.mainkeys is "1" the bar is
            // forced off, and when it is "0" the bar is forced on. Any other value, or any
            // reflection exception, keeps the resource value.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }

        return hasNavigationBar;
    }

    // 获取控制栏高度
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        // The framework dimension is used only when the bar is considered present. Otherwise the
        // base stays 0.
        if (id > 0 && hasNavigationBar(context)) {
            result = rs.getDimensionPixelSize(id);
        }
        // Two specific model strings get fixed extra pixels added even when the base is 0. For
        // example, a missing bar on the first model still gives 22.
        if (SdkContext.getInstance().getDeviceInfo().getModel().equals("HUAWEI TAG-AL00")) {
            result = result + 22;
        } else if (SdkContext.getInstance().getDeviceInfo().getModel().equals("MHA-AL00")) {
            result = result + 68;
        }
        return result;
    }

    /**
     * Stores the flag under "server_env" in the private "sdk_sp" preferences. apply() writes
     * asynchronously and reports no failure.
     */
    public static void saveServerEnv(Context context, boolean isDebug) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("server_env", isDebug).apply();
    }


    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String content) {

        // API 11 and later get an unlabeled plain-text ClipData on the content ClipboardManager.
        // Older versions use the deprecated text ClipboardManager. In both branches a null manager
        // leaves the clipboard unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData mClip = ClipData.newPlainText("", content);

            ClipboardManager clipMan = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            if (null != clipMan) {
                clipMan.setPrimaryClip(mClip);
            }
        } else {
            android.text.ClipboardManager clipMan = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != clipMan) {
                clipMan.setText(content);
            }
        }
    }

}
