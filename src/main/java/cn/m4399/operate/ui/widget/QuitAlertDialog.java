/*
 * Adds three optional shortcut entries (circle, gift and strategy) to the common alert dialog.
 * Each entry is backed by an intent string and a URL from the SDK's game info. onCreate hides
 * entries that have neither value and sends all three clicks to onClick. A click records a
 * tracking id, then either launches the intent through ActionLauncher when AccountCenterNavigator
 * can handle it, or opens the URL in CustomWebActivity. QuitAlertDialogBuilder supplies the quit
 * layout and creates this dialog class.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.ActionLauncher;

public class QuitAlertDialog extends CommonAlertDialog implements View.OnClickListener {

  private View giftView;
  private View circleView;
  private View strategyView;

  public QuitAlertDialog(Context context, AlertParams params) {
    super(context, params);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    circleView = findViewById(ResourceUtils.getViewId("circle_view"));
    giftView = findViewById(ResourceUtils.getViewId("gift_view"));
    strategyView = findViewById(ResourceUtils.getViewId("strategy_view"));
    // Argument order does not matter here: an entry is hidden only when both its intent string and
    // its URL are empty.
    hideIfEmpty(circleView, SdkContext.getInstance().getGameInfo().getCircleIntent(),
        SdkContext.getInstance().getGameInfo().getCircleUrl());
    hideIfEmpty(giftView, SdkContext.getInstance().getGameInfo().getGiftIntent(),
        SdkContext.getInstance().getGameInfo().getGiftUrl());
    hideIfEmpty(strategyView, SdkContext.getInstance().getGameInfo().getStrategyIntent(),
        SdkContext.getInstance().getGameInfo().getStrategyUrl());
    // Hidden entries still get the listener, but a view set to GONE receives no clicks.
    circleView.setOnClickListener(this);
    giftView.setOnClickListener(this);
    strategyView.setOnClickListener(this);
  }

  private void hideIfEmpty(View v, String url, String packageName) {
    if (TextUtils.isEmpty(url) && TextUtils.isEmpty(packageName)) {
      v.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // View ids are resolved by name on each click and compared in turn. Each branch sends its
    // tracking id before navigating.
    if (v.getId() == ResourceUtils.getViewId("circle_view")) {
      ActionTracker.track(30);
      openGiftOrWeb(
          SdkContext.getInstance().getGameInfo().getCircleIntent(),
          SdkContext.getInstance().getGameInfo().getCircleUrl(), ResourceUtils.getString("m4399_ope_index_game_circle"));
    } else if (v.getId() == ResourceUtils.getViewId("gift_view")) {
      ActionTracker.track(32);
      // The gift entry may show the no-gift toast and then still navigates, so one tap can do
      // both.
      showNoGiftToast(SdkContext.getInstance().getGameInfo().getGiftIntent());
      openGiftOrWeb(
          SdkContext.getInstance().getGameInfo().getGiftIntent(),
          SdkContext.getInstance().getGameInfo().getGiftUrl(), ResourceUtils.getString("m4399_ope_index_gift"));
    } else if (v.getId() == ResourceUtils.getViewId("strategy_view")) {
      ActionTracker.track(31);
      openGiftOrWeb(
          SdkContext.getInstance().getGameInfo().getStrategyIntent(),
          SdkContext.getInstance().getGameInfo().getStrategyUrl(), ResourceUtils.getString("m4399_ope_index_strategy"));
    }
  }

  private void showNoGiftToast(String packageName) {
    // canHandleIntent is evaluated first, so contains runs only when it returns true. The toast
    // appears only when the intent is handleable and contains GAME_DETAILS.
    if (AccountCenterNavigator.canHandleIntent(packageName)&&packageName.contains("GAME_DETAILS")) {
      ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_no_gift"));
    }
  }

  private void openGiftOrWeb(String packageName, String url, String title) {
    // The intent string takes priority. The URL is used only when the intent cannot be handled,
    // and an empty URL then produces a toast instead of a page.
    if (AccountCenterNavigator.canHandleIntent(packageName)) {
      // Only the build call is made; the resulting launcher is not kept.
      new ActionLauncher.Builder(super.params.context).setPackageName(packageName).build();
    } else {
      openWebPage(url, title);
    }
  }

  private void openWebPage(String url, String title) {
    if (TextUtils.isEmpty(url)) {
      ToastUtils.show(super.params.context, ResourceUtils.getString("m4399_ope_null_url"));
      return;
    }
    // The page is started from the application context, which is not an activity.
    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from such a context.
    Context appContext = OperateCenter.getInstance().getConfig().getAppContext();
    Intent webIntent = new Intent(appContext, CustomWebActivity.class);
    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    webIntent.putExtra("custom.web.url", url);
    webIntent.putExtra("custom.web.title", title);
    appContext.startActivity(webIntent);
  }

  public static class QuitAlertDialogBuilder extends Builder {

    public QuitAlertDialogBuilder(Context context) {
      super(context);
      // Stores the quit layout in the shared params, which buildDialog hands to the new dialog.
      params.layout = ResourceUtils.getLayoutId("m4399_ope_quit_alert_dialog");
    }

    @Override
    protected QuitAlertDialog buildDialog() {
      return new QuitAlertDialog(params.context, params);
    }
  }
}
