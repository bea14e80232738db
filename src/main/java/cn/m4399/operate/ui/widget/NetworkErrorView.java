/*
 * Shows a network failure panel made of a background image, a message and a check button, all
 * inflated into this layout by the constructor. Each show method first makes the whole panel
 * visible. It then sets the image, the message and whether the button appears, so one view can
 * switch between the no-network, timeout and proxy-error states in any order. Callers attach the
 * button's action once through setCheckBtnListener.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class NetworkErrorView extends LinearLayout {
  private TextView infoText;
  private Button checkButton;
  private ImageView backgroundImage;

  public NetworkErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  private void initViews(Context context, AttributeSet attrs) {
    View view =
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_view_network_error"), this);
    backgroundImage = (ImageView) view.findViewById(ResourceUtils.getViewId("check_network_bkimg"));
    infoText = (TextView) view.findViewById(ResourceUtils.getViewId("check_network_info"));
    checkButton = (Button) view.findViewById(ResourceUtils.getViewId("check_network_btn"));
  }

  /**
   * The listener stays on the button across state changes. In the timeout state the button is
   * hidden, so it cannot fire.
   */
  public void setCheckBtnListener(View.OnClickListener listener) {
    checkButton.setOnClickListener(listener);
  }

  public void showNoNetwork() {
    setVisibility(VISIBLE);
    backgroundImage.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_png_no_network"));
    checkButton.setVisibility(VISIBLE);
    infoText.setText(ResourceUtils.getString("m4399_ope_network_no_network"));
  }

  public void showTimeout() {
    setVisibility(VISIBLE);
    backgroundImage.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_png_request_server_error"));
    // Timeout is the only state that hides the check button. The other two states make it visible
    // again, so calling either of them after showTimeout restores it.
    checkButton.setVisibility(GONE);
    infoText.setText(ResourceUtils.getString("m4399_ope_network_view_timeout"));
  }

  public void showProxyError() {
    setVisibility(VISIBLE);
    // Uses the same server-error image as the timeout state; only the message and the button's
    // visibility differ.
    backgroundImage.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_png_request_server_error"));
    checkButton.setVisibility(VISIBLE);
    infoText.setText(ResourceUtils.getString("m4399_ope_network_view_proxy_exception"));
  }

}
