/*
 * Captures one frame of the device screen through the MediaProjection API and passes it to
 * ScreenshotSaver. The constructor starts a worker looper thread, and its Handler runs the virtual
 * display, image listener and projection callbacks. capture takes the result of the permission
 * request that requestPermission launches, and startProjection then builds a virtual display
 * backed by an ImageReader and sized to the current display. The first image is turned into a
 * bitmap and saved, and stopProjection leads through ProjectionCallback.onStop to releasing the
 * display, reader and orientation listener and quitting the worker looper. A rotation change
 * rebuilds the display at the new size.
 */
package cn.m4399.operate.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import cn.m4399.operate.SdkContext;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {
  private Activity activity;
  private MediaProjectionManager projectionManager;
  /**
   * Set by startProjection and stays null when the permission result is refused, in which case no
   * display is created.
   */
  private static MediaProjection projection;
  private VirtualDisplay virtualDisplay;
  /**
   * Bound to the worker thread's looper and assigned on that thread, so every callback and post
   * below runs there.
   */
  private Handler handler;
  private ImageReader imageReader;
  private ImageReader.OnImageAvailableListener imageListener;
  private Display display;
  private int width, height;
  /**
   * rotation starts at 0 and holds the last display rotation that OrientationListener acted on.
   */
  private int rotation, densityDpi;
  private OrientationListener orientationListener;
  /**
   * Reset by capture and set after the first image is handled, so later frames are ignored.
   */
  private boolean captured;

  public ScreenCapture(Activity activity) {
    this.activity = activity;
    projectionManager = (MediaProjectionManager) activity.getSystemService(
        Context.MEDIA_PROJECTION_SERVICE);

    // create working thread for screen capture
    new Thread() {
      @Override
      public void run() {
        // Looper.prepare has to come before new Handler() on this thread, or the Handler
        // constructor throws; loop then blocks until onStop calls quitSafely.
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
      }
    }.start();
  }

  private void startProjection(int resultCode, Intent intent,
      ImageReader.OnImageAvailableListener listener) {

    // getMediaProjection returns null when resultCode is not RESULT_OK, which the null check below
    // relies on.
    projection = projectionManager.getMediaProjection(resultCode, intent);
    imageListener = listener;

    if (projection != null) {
      // retrieve screen information
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      densityDpi = metrics.densityDpi;
      display = activity.getWindowManager().getDefaultDisplay();

      // create virtual display
      setupVirtualDisplay();

      // when screen rotate, destroy and recreate this display.
      orientationListener = new OrientationListener(activity);
      // Without an orientation sensor the listener stays disabled and the display keeps its first
      // size.
      if (orientationListener.canDetectOrientation()) {
        orientationListener.enable();
      }
      // Registered on the worker handler, so onStop and its cleanup run on the same thread as the
      // image listener.
      projection.registerCallback(new ProjectionCallback(), handler);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private class ProjectionCallback extends MediaProjection.Callback {
    @Override
    public void onStop() {
      Log.e("ScreenCapture", "stopping projection.");
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (virtualDisplay != null) {
            virtualDisplay.release();
          }
          if (imageReader != null) {
            // The listener is cleared before close so no late frame is delivered to a closed
            // reader.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
          }
          if (orientationListener != null) {
            orientationListener.disable();
          }
          projection.unregisterCallback(ProjectionCallback.this);
          // quitSafely lets already queued messages finish, then ends the loop, and with it the
          // worker thread.
          handler.getLooper().quitSafely();
        }
      });
    }
  }

  private class OrientationListener extends OrientationEventListener {

    OrientationListener(Context context) {
      super(context);
    }

    public void onOrientationChanged(int orientation) {
      // onOrientationChanged fires for every sensor angle change, so only a real change of display
      // rotation (values 0 to 3) triggers a rebuild, e.g. 0 to 1 when turned to landscape.
      int rotate = display.getRotation();
      if (rotate != rotation) {

        rotation = rotate;

        try {
          // clean up
          if (virtualDisplay != null) virtualDisplay.release();
          if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
          if (imageReader != null) imageReader.close();

          setupVirtualDisplay();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void requestPermission(Activity activity) {
    // The result returns to this activity's onActivityResult under request code 10086; its
    // resultCode and data are what capture expects.
    activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 10086);
  }

  private void setupVirtualDisplay() {

    Point point = new Point();
    // Size is read at call time, so after a rotation width and height swap, e.g. 1080x1920 becomes
    // 1920x1080.
    display.getSize(point);
    width = point.x;
    height = point.y;

    // RGBA_8888 gives 4 bytes per pixel, matching the ARGB_8888 bitmap the buffer is copied into;
    // two buffers let acquireLatestImage skip an older frame.
    imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

    virtualDisplay = projection.createVirtualDisplay(
        "screencap", width, height, densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
            | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
        imageReader.getSurface(), null, handler
    );

    imageReader.setOnImageAvailableListener(imageListener, handler);
  }

  public void stopProjection() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (projection != null) {
          projection.stop();
        }
      }
    });
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void capture(int resultCode, final Intent data, final ScreenshotHelper.Callback callback) {

    captured = false;

    startProjection(resultCode, data, new ImageReader.OnImageAvailableListener() {
      @Override
      public void onImageAvailable(ImageReader reader) {

        // only the first available image is handled
        if (captured) {
          return;
        }

        // continue process capture request
        stopProjection();
        Bitmap bitmap = null;
        Image image = reader.acquireLatestImage();
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Extra bytes at each row's end, e.g. width 1080, pixelStride 4, rowStride 4352 gives 4352
        // - 4320 = 32 bytes, i.e. 8 extra pixel columns.
        int rowPadding = rowStride - pixelStride * width;
        // create bitmap
        bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
            Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer needs the bitmap's byte size to match the buffer, hence the padded
        // width; the next line crops back to the real width.
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap,0,0,width, height);
        // Closing returns the buffer to the reader, which holds at most two images.
        image.close();

        if (bitmap != null) {
          // Runs on the worker thread, so the callback is invoked off the main thread.
          ScreenshotSaver.save(SdkContext.getInstance().getContext(), bitmap, callback);
        }

        // Avoid invoke again.
        captured = true;
      }
    });
  }
}
