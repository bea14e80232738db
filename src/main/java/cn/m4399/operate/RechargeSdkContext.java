/*
 * Holds process-wide SDK state in static fields: the application context, the device id, a
 * client-info JSON string, and the image-loader options and loader. init must run before the
 * context, device-id and image getters return non-null. It stores the application context,
 * initialises ResourceUtils and LaunchRecord, reads the device id, builds the display options,
 * configures the image loader and finally sets up logging. getInstance hands out a lazily created
 * singleton, but all state is static and shared either way.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK的全局变量和模块间共享数据
 */
public class RechargeSdkContext {
    private static RechargeSdkContext instance;
    /**
     * Holds the application context rather than an activity, so an activity is not kept alive by
     * this field.
     */
    private static Context context;

    private static String clientInfo;
    private static String deviceId;

    private static DisplayImageOptions displayOptions;
    private static ImageLoader imageLoader;

    private RechargeSdkContext() {
    }

    /**
     * Synchronised so that two threads calling at once still create only one instance.
     */
    public static synchronized RechargeSdkContext getInstance() {
        if (instance == null) {
            instance = new RechargeSdkContext();
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceId() {
        return deviceId;
    }


    public static DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    private static void initLogger() {
        ClipboardUtils.initLogger(context);
    }

    /**
     * Fades images in over 300 ms. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private void initDisplayOptions() {
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(300);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceUtils.getDrawableId(""))
                .showImageOnFail(ResourceUtils.getDrawableId(""))
                .cacheInMemory(true).cacheOnDisk(true).displayer(displayer).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // LIFO makes the most recently requested images load first. The disk cache is capped at 16
        // files, and worker threads run at NORM_PRIORITY - 2, which is 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(16).writeDebugLogs()
                .build();
        imageLoader.init(config);
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        context.getPackageName();
        ResourceUtils.init(context);
        LaunchRecord.init(context);
        deviceId = ClipboardUtils.getDeviceId(context);
        // Runs after ResourceUtils.init, because building the options looks up drawable ids
        // through it.
        initDisplayOptions();
        initImageLoader();
        initLogger();
    }

    /**
     * 设置手机号
     */
    public void setPhone(String phone) {
        // deviceId is replaced by the phone number even when updating the JSON fails. If the
        // stored info is not a JSON object, the exception is dropped and clientInfo is left as it
        // was.
        deviceId = phone;
        try {
            JSONObject jsonObject = new JSONObject(getClientInfo());
            jsonObject.put("PHONE", phone);
            clientInfo = jsonObject.toString();
        } catch (JSONException e) {
        }
    }

    /**
     * 生成设备信息
     */
    public String getClientInfo() {
        // Each call rewrites the stored JSON with the current NETWORK_TYPE, so the value reflects
        // the latest network. If the stored string does not parse, it is returned unchanged.
        try {
            JSONObject jsonObject = new JSONObject(clientInfo);
            jsonObject.put("NETWORK_TYPE", ClipboardUtils.getNetworkType(context));
            clientInfo = jsonObject.toString();
        } catch (JSONException e) {
        }
        return clientInfo;
    }

    /**
     * 设置设备信息
     */
    public void setClientInfo(String clientInfo) {
        // Writes the shared static field, so the new value is seen through every instance and by
        // getClientInfo.
        this.clientInfo = clientInfo;
    }
}
