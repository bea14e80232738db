/*
 * Looks up app resources by name and type through Resources.getIdentifier, using the package name
 * and application context saved by init(). init must run before any other method, because every
 * lookup dereferences appContext. Most public methods are aliases that forward to getResourceId,
 * getString or dpToPx.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;

/**
 * This class used to access the resources content.
 */
public class ResourceUtils {

    private static String packageName;
    private static Context appContext;

    public static void init(Context context) {
        // The application context is stored, so no Activity passed in is kept alive by this static
        // field.
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
    }

    public static boolean isUninitialized() {
        // Only appContext is checked. packageName is set in the same call.
        return appContext == null;
    }

    /**
     * Get resource id by name and type, such as 'layout', 'string', etc.
     */
    public static int getResourceId(String name, String type) {
        Resources res = appContext.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists. Callers receive
        // that 0 unchanged.
        return res.getIdentifier(name, type, packageName);
    }

    public static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    public static String getString(String name) {
        int id = getResourceId(name, "string");
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException instead
        // of returning a value.
        return appContext.getString(id);
    }

    public static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    public static int getViewId(String name) {
        return getResourceId(name, "id");
    }

    public static int getColorId(String name) {
        return getResourceId(name, "color");
    }

    public static int getStyleId(String name) {
        return getResourceId(name, "style");
    }

    public static int getAnimId(String name) {
        return getResourceId(name, "anim");
    }

    public static int getDimenId(String name) {
        return getResourceId(name, "dimen");
    }

    public static int getBoolId(String name) {
        return getResourceId(name, "bool");
    }

    public static int getIntegerId(String name) {
        return getResourceId(name, "integer");
    }

    public static int dpToPx(float dp) {
        // The added 0.5 rounds to the nearest pixel instead of truncating. For example, 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getResId(String name, String type) {
        return getResourceId(name, type);
    }

    public static int getIdentifier(String name, String type) {
        return getResourceId(name, type);
    }

    public static String string(String name) {
        return getString(name);
    }

    public static String getText(String name) {
        return getString(name);
    }

    public static String getStringValue(String name) {
        return getString(name);
    }

    public static int getLayout(String name) {
        return getLayoutId(name);
    }

    public static int layout(String name) {
        return getLayoutId(name);
    }

    public static int getDrawable(String name) {
        return getDrawableId(name);
    }

    public static int drawable(String name) {
        return getDrawableId(name);
    }

    public static int drawableId(String name) {
        return getDrawableId(name);
    }

    public static int getId(String name) {
        return getViewId(name);
    }

    public static int id(String name) {
        return getViewId(name);
    }

    public static int getStyle(String name) {
        return getStyleId(name);
    }

    public static int style(String name) {
        return getStyleId(name);
    }

    public static int getAnim(String name) {
        return getAnimId(name);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }
}
