/*
 * Writes a bitmap as a PNG, named by the current time in milliseconds, into the public Pictures
 * directory. It records the file's absolute path in a static field that ShareDialog reads, asks
 * the media scanner to index the file, then reports success or failure to the callback.
 * setSavedPath lets ShareDialog replace the path with a picked gallery image.
 */
package cn.m4399.operate.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.m4399.operate.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver {
  /**
   * Assigned before the write is attempted, so it holds the new path even when writing fails.
   */
  private static String savedPath;

  public static String getSavedPath() {
    return savedPath;
  }

  public static void setSavedPath(String path) {
    savedPath = path;
  }

  public static void save(Context context, Bitmap bitmap, ScreenshotHelper.Callback callback) {

    File captureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    if (!captureFile.exists()) {
      // mkdir creates only the last path segment, and its result is not checked.
      captureFile.mkdir();
    }

    // Two saves within the same millisecond get the same name, and the second overwrites the
    // first.
    String fileName = System.currentTimeMillis() + ".png";
    File shotFile = new File(captureFile, fileName);
    savedPath = shotFile.getAbsolutePath();

    Logger.debug("screenshot file's abosulute path:", shotFile.getAbsolutePath());

    try {
      FileOutputStream fos = new FileOutputStream(shotFile);
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.flush();
      fos.close();

      Logger.debug("screenshot file's abosulute path:", shotFile.getAbsolutePath());

      // Ask the media scanner to scan
      Uri uri = Uri.fromFile(shotFile);
      // Indexing puts the file in MediaStore, where ShareDialog.getMediaStoreUri looks it up by
      // path.
      context.sendBroadcast(
          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
      );
      callback.onSuccess();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Logger.error("screenshot file not found");
      callback.onFailure();
    } catch (IOException e) {
      Logger.error("screenshot IOException");
      callback.onFailure();
      e.printStackTrace();
    }
  }

}
