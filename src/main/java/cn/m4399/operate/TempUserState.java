/*
 * Keeps a temporary user's suid and a per-package flag as Java properties in a hidden file under
 * the app's files directory. The constructor loads the file into memory once. Getters read that
 * in-memory copy, while setters update it and rewrite the whole file. When the file can't be found
 * or created, props stays null, so reads return defaults and writes do nothing.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 存储临时用户Suid
 */
public class TempUserState {
  private String packageName;
  private Properties props;
  private File file;

  public TempUserState() {
    // Runs before file is assigned, because loadProperties finds the file on its own; saveProperty
    // relies on both being set after construction.
    loadProperties();
    file = getSuidFile();
    packageName = ClipboardUtils.getPackageInfo(
        OperateCenter.getInstance().getConfig().getAppContext()).packageName;
  }

  private void loadProperties() {
    File file = getSuidFile();
    if (file != null) {
      props = new Properties();
      InputStream inputStream = null;
      try {
        inputStream = new FileInputStream(file);
        props.load(inputStream);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Writes the whole property set each time, replacing the file's contents; when props is null the
   * value is dropped without notice.
   */
  private void saveProperty(String key, String value) {
    if (props != null) {
      props.setProperty(key, value);
      FileOutputStream fileOutputStream = null;
      try {
        fileOutputStream = new FileOutputStream(file);
        props.store(fileOutputStream, null);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (fileOutputStream != null) {
          try {
            fileOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Creates the m4399SDK directory and the .hadUsedSuid file on first use; returns null when
   * filesDir is null or the file still doesn't exist after trying to create it.
   */
  private File getSuidFile() {
    final Context context = OperateCenter.getInstance().getConfig().getAppContext();
    File filesDir = context.getFilesDir();
    if (filesDir != null) {
      //创建目录
      String sdkPath = filesDir.getAbsolutePath() + File.separator + "m4399SDK";
      File sdkDir = new File(sdkPath);
      if (!sdkDir.exists()) {
        sdkDir.mkdir();
      }

      //创建文件
      File suidFile = new File(sdkPath + File.separator + ".hadUsedSuid");
      if (!suidFile.exists()) {
        try {
          suidFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (suidFile.exists()) {
        return suidFile;
      }
    }
    return null;
  }

  public void setFlag(boolean flag) {
    // The flag is stored with the host package name as its key, so one file holds separate flags
    // per package.
    saveProperty(packageName, flag ? "true" : "false");
  }

  public String getSuid() {
    if (props == null) {
      // "-1" is returned both when no suid was stored and when the file was unavailable.
      return "-1";
    }
    return props.getProperty("suid","-1");
  }

  public void setSuid(String suid) {
    saveProperty("suid",suid);
  }

  public boolean isFlagSet() {
    if (props != null) {
      // Only the exact string "true" counts as set; a missing key reads as "false".
      return "true".equals(props.getProperty(packageName, "false"));
    }
    return false;
  }
}
