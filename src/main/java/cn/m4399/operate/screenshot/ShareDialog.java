/*
 * A full-screen dialog that previews the saved screenshot and offers share targets: a game-center
 * entry is always listed, and up to three other apps are added only when their packages are
 * installed. ScreenshotSaver's static saved path is the shared state: the preview, every share
 * intent and the publish intent read it, and loadImage can replace it with an image the user
 * picks. show2 builds a new instance, stores it in the static instance field and shows it only
 * while the static showing flag is false; dismiss clears that flag. With showMask set, a mask
 * covers part of the layout until a picked image with a file path is loaded.
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.common.permission.AuthActivity;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ShareChannel;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.PictureDialogs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {
  /**
   * List order is the grid's column order; a clicked position indexes straight into it.
   */
  private List<ShareChannel> items = new ArrayList<>();
  private RelativeLayout closeLayout;
  private ShareAdapter adapter;
  private GridView shareGrid;
  private Activity activity;
  private TextView warnText;
  private ImageView shareImage;
  private View contentView;
  private View mask;
  /**
   * Static, so one flag covers every instance; show2 sets it and dismiss clears it.
   */
  public static boolean showing = false;
  /**
   * Replaced on every show2 call, even when the new dialog is not shown because one is already
   * showing.
   */
  public static ShareDialog instance;
  /**
   * Read only in the constructor, so it must be set before construction, as show2 does.
   */
  private static boolean showMask = false;

  public ShareDialog(@NonNull Context context) {
    super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));
    // The cast throws ClassCastException unless the context is an Activity.
    activity = (Activity) context;

    setCanceledOnTouchOutside(false);

    contentView =
        LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId("m4399_ope_share_dialog"), null, false);
    setContentView(contentView);

    shareGrid = (GridView) contentView.findViewById(ResourceUtils.getId("share_channel_gv"));
    shareImage = (ImageView) contentView.findViewById(ResourceUtils.getId("share_img"));
    closeLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("share_close"));

    warnText = (TextView) contentView.findViewById(ResourceUtils.getId("share_warn"));
    // With no saved path, null or empty, the preview is left as the layout defines it.
    if (!TextUtils.isEmpty(ScreenshotSaver.getSavedPath())) {
      shareImage.setImageURI(Uri.fromFile(new File(ScreenshotSaver.getSavedPath())));
    }

    if (showMask) {
      warnText.setVisibility(View.VISIBLE);
      // -1 is MATCH_PARENT for the width; the height is 75dp.
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(-1, ResourceUtils.dp2px(75f));
      // Rule 8 is RelativeLayout.ALIGN_BOTTOM, so the mask's bottom lines up with the share_la
      // view, raised by a 15dp bottom margin.
      params.addRule(8, ResourceUtils.getId("share_la"));
      params.setMargins(0, 0, 0, ResourceUtils.dp2px(15f));
      mask = new View(activity);
      mask.setLayoutParams(params);
      mask.setBackgroundColor(
          getContext()
              .getResources()
              .getColor(ResourceUtils.getColorId("m4399_ope_mask_white")));
      // A clickable view consumes touches, so the views under the mask get none.
      mask.setClickable(true);
      ((ViewGroup) contentView).addView(mask);
      shareImage.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent =
                  new Intent("android.intent.action.PICK", Images.Media.EXTERNAL_CONTENT_URI);
              // The pick result returns to the activity's onActivityResult under request code
              // 8888; loadImage takes the picked Uri.
              activity.startActivityForResult(intent, 8888);
            }
          });
    } else {
      warnText.setVisibility(View.GONE);
    }

    // Added unconditionally, so the grid always has at least one column.
    items.add(new ShareChannel("m4399_ope_game_store", "m4399_ope_share_gamebox_icon"));

    // Each of these entries appears only if its package is installed, checked once when the dialog
    // is built.
    if (ClipboardUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
      items.add(new ShareChannel("m4399_ope_share_qq", "m4399_ope_share_qq_icon"));
    }

    if (ClipboardUtils.isPackageInstalled(activity, "com.sina.weibo")) {
      items.add(new ShareChannel("m4399_ope_share_weibo", "m4399_ope_share_weibo_icon"));
    }

    if (ClipboardUtils.isPackageInstalled(activity, "com.tencent.mm")) {
      items.add(new ShareChannel("m4399_ope_share_wechat", "m4399_ope_share_weixin"));
    }

    // One row only: the column count equals the item count, from 1 to 4.
    int columns = items.size();
    shareGrid.setNumColumns(columns);

    adapter = new ShareAdapter();
    shareGrid.setAdapter(adapter);

    setListeners();
  }

  public static void show2(Context context, boolean showShareMask) {
    showMask = showShareMask;
    instance = new ShareDialog(context);
    if (!showing) {
      instance.show();
      showing = true;
    }
  }

  private void setListeners() {
    shareGrid.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShareChannel shareChannel = items.get(position);
            // Dispatch is by text key rather than position, so item order does not affect which
            // action runs.
            if (shareChannel.getTextKey().equals("m4399_ope_game_store")) {
              shareToGamebox();
            } else if (shareChannel.getTextKey().equals("m4399_ope_share_qq")) {
              try {
                Intent intent = createShareIntent(activity);
                // An explicit component; if that activity does not exist, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                intent.setComponent(
                    new ComponentName(
                        "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                activity.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                ToastUtils.show(
                    activity, ResourceUtils.getString("m4399_ope_install_qq_worn"));
                Logger.error("Share gamebox share exception:" + e);
              }
            } else if (shareChannel.getTextKey().equals("m4399_ope_share_weibo")) {
              try {
                Intent intent = createShareIntent(activity);
                // Only the package is fixed here, so the system resolves any SEND activity inside
                // it.
                intent.setPackage("com.sina.weibo");
                activity.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                ToastUtils.show(
                    activity, ResourceUtils.getString("m4399_ope_install_sina_worn"));
                Logger.error("Share sina share exception:" + e);
              }
            } else if (shareChannel.getTextKey().equals("m4399_ope_share_wechat")) {
              try {
                Intent intent = createShareIntent(activity);
                intent.setComponent(
                    new ComponentName(
                        "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                activity.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                ToastUtils.show(
                    activity, ResourceUtils.getString("m4399_ope_install_wechat_worn"));
                Logger.error("Share wechat circle share exception:" + e);
              }
            }
          }
        });
    closeLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
  }

  /**
   * Builds an image SEND intent whose stream extra is the MediaStore content Uri of the current
   * saved path, not a file Uri.
   */
  private Intent createShareIntent(Activity activity) {
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("image/*");

    File file = new File(ScreenshotSaver.getSavedPath());
    intent.putExtra("android.intent.extra.STREAM", getMediaStoreUri(activity, file));
    return intent;
  }

  private Uri getMediaStoreUri(Context context, File imageFile) {
    String filePath = imageFile.getAbsolutePath();
    Cursor cursor =
        context.getContentResolver().query(
            Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{Images.Media._ID},
            "_data=? ",
            new String[]{filePath},
            null
        );

    Uri imageUri = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
        Uri baseUri = Uri.parse("content://media/external/images/media");
        imageUri = Uri.withAppendedPath(baseUri, "" + id);
      }
      cursor.close();
    }

    // Not yet in the media store: register it
    if (imageUri == null) {
      ContentValues values = new ContentValues();
      values.put(Images.Media.DATA, filePath);
      imageUri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    return imageUri;
  }

  private void shareToGamebox() {
    Intent intent = new Intent("com.m4399.gamecenter.action.ZONE_PUBLISH").setPackage("com.m4399.gamecenter");
    // The intent is sent only if an activity in that package handles the action; otherwise the
    // download prompt is shown.
    if (!getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {

      SdkContext sdk = SdkContext.getInstance();

      intent.putExtra("uid", sdk.getUserInfo().getUid());
      // A game id that fails to parse is sent as 0.
      intent.putExtra("game_id", ParseUtils.parseInt(sdk.getGameInfo().getGameId(), 0));
      intent.putExtra("client_id", sdk.getGameInfo().getClientId());
      intent.putExtra("uid", sdk.getUserInfo().getUid());
      intent.putExtra("access_token", sdk.getUserInfo().getAccessToken());
      intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());
      // The receiving app gets the file path, not a content Uri.
      intent.putExtra("share_img_path", ScreenshotSaver.getSavedPath());

      getContext().startActivity(intent);
    } else {
      showDownloadDialog();
    }
  }

  /**
   * On a positive result, opens CustomWebActivity with the game box URL from SdkContext; the
   * dismiss listener does nothing.
   */
  private void showDownloadDialog() {

    PictureDialogs.showDialog(
        activity,
        ResourceUtils.getString("m4399_ope_pop_title_download_gbox"),
        true,
        ResourceUtils.getDrawableId("m4399_ope_dialog_without_gamebox"),
        ResourceUtils.getString("m4399_ope_pop_quit_without_gamebox_msg"),
        ResourceUtils.getString("m4399_ope_to_download"),
        ResourceUtils.getString("m4399_ope_cancel"), new PictureDialogs.ResultCallback() {
      @Override
      public void onResult(boolean result) {
        if (result) {
          Intent intent = new Intent(getContext(), CustomWebActivity.class);
          // NEW_TASK is set because the intent is built from the dialog's context.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("custom.web.url", SdkContext.getInstance().getGameBoxUrl());
          activity.startActivity(intent);
        }
      }
    }, new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) { }
    });
  }

  /**
   * Returns the _data column of the first row, or null when the cursor is null, empty or has no
   * such column.
   */
  private String queryImagePath(Uri uri, String selection) {
    String path = null;
    Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst() && cursor.getColumnIndex("_data") != -1) {
        path = cursor.getString(cursor.getColumnIndex("_data"));
      }
      cursor.close();
    }
    return path;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Clearing the flag lets the next show2 display a dialog.
    showing = false;
    // When the host is AuthActivity, that activity is finished along with the dialog.
    if (activity != null && activity instanceof AuthActivity) {
      activity.finish();
    }
  }

  /**
   * Decodes in two passes over two separate streams, because the bounds-only pass consumes the
   * first stream.
   */
  public void loadImage(Uri uri) {

    InputStream is = null;
    InputStream bitmapIs = null;
    try {
      is = activity.getContentResolver().openInputStream(uri);
      BitmapFactory.Options boptions = new BitmapFactory.Options();
      boptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, boptions);
      int imageWidth = boptions.outWidth;
      int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
      int scaleSize = 1;
      if (imageWidth > screenWidth) {
        // Integer division, e.g. width 2160 on a 1080 screen gives 2; an image no wider than the
        // screen keeps 1.
        scaleSize = imageWidth / screenWidth;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = false;
      // The sample size is then multiplied by 4, e.g. 2 becomes 8 and 3 becomes 12, which the
      // decoder rounds down to the power of two 8.
      options.inSampleSize = scaleSize * 4;
      bitmapIs = activity.getContentResolver().openInputStream(uri);
      Bitmap bitmap =
          BitmapFactory.decodeStream(
              bitmapIs, null, options);

      // A null selection returns the row for the Uri itself; a null path means the image has no
      // file to share.
      String path = queryImagePath(uri, null);
      // An image with no file path can't be shared, so the mask stays for another pick.
      if (path == null) {
        return;
      }
      shareImage.setImageBitmap(bitmap);
      // Later share intents and the publish intent now use the picked image instead of the
      // screenshot.
      ScreenshotSaver.setSavedPath(path);
      ((ViewGroup) contentView).removeView(mask);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      // Both streams are closed whether or not decoding succeeded or returned early.
      try {
        if (is != null) {
          is.close();
        }
        if (bitmapIs != null) {
          bitmapIs.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Renders each share channel as a cell with its text, its icon and a label that is visible only
   * for the game-center entry.
   */
  private class ShareAdapter extends BaseAdapter {
    private ShareAdapter() { }

    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself; callers use items.get(position) for the channel.
      return position;
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ShareChannel item = items.get(position);
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_share_item"), null);

      TextView shareText = (TextView) view.findViewById(ResourceUtils.getId("share_txt"));
      TextView shareLabel = (TextView) view.findViewById(ResourceUtils.getId("share_label"));
      ImageView shareIcon = (ImageView) view.findViewById(ResourceUtils.getId("share_icon"));

      shareText.setText(ResourceUtils.getString(item.getTextKey()));
      shareIcon.setImageResource(ResourceUtils.getDrawableId(item.getIconKey()));

      if (item.getTextKey().equals("m4399_ope_game_store")) {
        shareLabel.setVisibility(View.VISIBLE);
      } else {
        shareLabel.setVisibility(View.GONE);
      }

      return view;
    }
  }
}
