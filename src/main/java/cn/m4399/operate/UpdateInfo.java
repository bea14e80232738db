package cn.m4399.operate;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * A game update as the update check returns it: the new version, its description, the full
 * package and, when the server has one for the installed version, a patch (diff) to it. Sizes are
 * megabyte strings. The package is downloaded into dir; the meta names are the MD5s of the
 * package and of the patch.
 */
public class UpdateInfo {
    private String versionName;
    private String description;
    private String updateTime;
    private String size;
    private String diffSize;
    private long sizeBytes;
    private boolean forceUpdate;
    private String apkUrl;
    private String apkMetaName;
    private String patchUrl;
    private String patchMetaName;
    private String dir;

    public UpdateInfo(Context context, JSONObject json) {
        versionName = json.optString("version_name");
        description = json.optString("description");
        updateTime = json.optString("update_time");
        size = json.optString("size", "0");
        diffSize = json.optString("diff_size", "0");
        sizeBytes = json.optLong("size_bytes");
        forceUpdate = json.optBoolean("force");
        apkUrl = json.optString("apk_url");
        apkMetaName = json.optString("apk_md5");
        patchUrl = json.optString("patch_url");
        patchMetaName = json.optString("patch_md5");
        File updateDir = new File(context.getFilesDir(), "update");
        updateDir.mkdirs();
        dir = updateDir.getPath();
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    // A forced update installs the full package (PatchDownloadTask.process skips a forced patch).
    public boolean isPatch() {
        return !forceUpdate && patchUrl.length() > 0;
    }

    public boolean isDiffUpdate() {
        return isPatch();
    }

    /**
     * True when the package in dir is complete: its MD5 is the meta name the server gave for it.
     */
    public boolean isDownloaded() {
        String metaName = isPatch() ? patchMetaName : apkMetaName;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(getApkPath());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            in.close();
            return metaName.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())));
        } catch (Exception e) {
            return false;
        }
    }

    public String getApkPath() {
        return dir + "/" + versionName + ".apk" + (isPatch() ? ".patch" : "");
    }

    public String getDir() {
        return dir;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getPatchMetaName() {
        return patchMetaName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkMetaName() {
        return apkMetaName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSize() {
        return size;
    }

    public String getDiffSize() {
        return diffSize;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
