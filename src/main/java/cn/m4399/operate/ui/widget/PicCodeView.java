/*
 * Switches between a progress bar and a code image, and drives a picture-code fetch through a
 * PhoneBinder. refreshCode shows the loading state. The fetch callback then either hides the
 * loading state, then displays the returned bitmap or shows the message as a toast.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;

/**
 * 图形验证码loading的呈现、验证码的显示
 */
public class PicCodeView extends RelativeLayout {
  private ProgressBar loadingBar;
  private ImageView codeImage;

  public PicCodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  private void initViews(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).
        inflate(ResourceUtils.getLayoutId("m4399_ope_pic_code_loading"), this);
    loadingBar = (ProgressBar) view.findViewById(ResourceUtils.getViewId("phone_bind_loading"));
    codeImage = (ImageView) view.findViewById(ResourceUtils.getViewId("phone_bind_pic_code_img"));
  }

  public void showLoading() {
    // While disabled, the view delivers no clicks until hideLoading or showCode enables it again.
    setEnabled(false);
    loadingBar.setVisibility(View.VISIBLE);
    codeImage.setVisibility(View.GONE);
  }

  /**
   * Leaves the code image hidden; only showCode makes it visible.
   */
  public void hideLoading() {
    setEnabled(true);
    loadingBar.setVisibility(View.GONE);
  }

  public void showCode(Bitmap bitmap) {
    setEnabled(true);
    codeImage.setImageBitmap(bitmap);
    codeImage.setVisibility(View.VISIBLE);
  }

  public void refreshCode(PhoneBinder binder) {
    showLoading();
    binder.getPicCode(new PhoneBinder.PicCodeCallback() {
      @Override
      public void onResult(boolean status, Bitmap pic, String msg) {
        // Drops the result if no context is available by the time the callback arrives.
        if (getContext() == null) return;
        if (status) {
          hideLoading();
          showCode(pic);
        } else {
          // On failure, hideLoading hides the loading bar and enables the view again,
          // so a new code can be requested.
          hideLoading();
          ToastUtils.show(getContext(), msg);
        }
      }
    });
  }
}
