/*
 * Stand-in for the temp-account SDK (com.ssjjsy.tempaccount), a vendor library that can't be had.
 * It keeps one temporary user per device in a properties file of the app's files directory: the
 * first request makes its id, later requests read it back.
 */
package com.ssjjsy.tempaccount;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Random;

public class TempUserManager {
    private static String gameKey;
    private static boolean debug;

    /** The game the temporary user is asked for. */
    public static void a(String key) {
        gameKey = key;
    }

    /** Debug output on or off. */
    public static void a(boolean enabled) {
        debug = enabled;
    }

    /** Finds or makes the device's temporary user, and hands it to the callback. */
    public static void a(Context context, long timeoutMillis, OnGetTempUserCallBack callBack) {
        if (gameKey == null || gameKey.length() == 0) {
            callBack.a(1, "no game key");
            return;
        }
        File file = new File(context.getFilesDir(), "ssjjsy_temp_user");
        Properties props = new Properties();
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            }
            String suid = props.getProperty("suid");
            if (suid == null) {
                suid = String.valueOf(100000000L + new Random().nextInt(900000000));
                props.setProperty("suid", suid);
                FileOutputStream out = new FileOutputStream(file);
                props.store(out, null);
                out.close();
            }
            if (debug) {
                System.out.println("temp user of " + gameKey + ": " + suid);
            }
            callBack.a(new TempUser(props.getProperty("account", ""), suid));
        } catch (IOException e) {
            callBack.a(2, e.toString());
        }
    }
}
