/*
 * Stand-in for the resource lookup of the ArcSoft HPay library (not available): finds a resource
 * of the app by type and name, and the service hotline from the app's string hpay_kf_phone.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;

public class HPayRes {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getKfPhone(Context context) {
        int id = getIdByName(context, "string", "hpay_kf_phone");
        return id == 0 ? "" : context.getString(id);
    }
}
