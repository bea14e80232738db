/*
 * Shows a real-name form that cannot be cancelled, filled entirely from an AuthConfig, with close,
 * account and link clicks handed to listeners collected in the nested Builder. onCreate inflates
 * the layout, and initViews then resolves views by resource name and runs visibility, texts, the
 * copyable tip, the wap link and listeners in that order. Typing in either field re-evaluates the
 * commit button. Commit validates the name and id code, then either submits through submitRealName
 * or, for a minor while SdkContext is enabled, dismisses and fetches under-age text through
 * NameAuthCallback. Touches are also passed to the Builder's TouchMonitor when one is set.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AuthConfig;
import cn.m4399.operate.NameAuthApi;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ValidationUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.RealNameBinder;
import cn.m4399.operate.control.anti.TouchMonitor;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

/**
 * Realname authentication for users who is not verified.
 */
public class AntiAuthDialog extends Dialog implements TextWatcher, View.OnClickListener {

  /**
   * authInfo and builder are package-visible because ReopenListener reads them to build a
   * replacement dialog with the same config and listeners.
   */
  AuthConfig authInfo;
  Builder builder;

  /**
   * afterTextChanged toggles its enabled state, and onClick recognises a commit by its view id.
   */
  private TextView commitButton;
  /**
   * Both are assigned in initViews, so they stay null until onCreate has run; afterTextChanged and
   * onClick read them.
   */
  private LimitEditText nameEdit, identifyEdit;

  /**
   * Collects what bindListeners and onTouchEvent wire in; anything never set stays null, which
   * leaves that view without a click listener or skips touch forwarding.
   */
  public static class Builder {

    private View.OnClickListener closeListener, accountListener, linkListener;
    private TouchMonitor touchMonitor;

    public Builder setCloseListener(View.OnClickListener listener) {
      closeListener = listener;
      return this;
    }

    public Builder setAccountListener(View.OnClickListener listener) {
      accountListener = listener;
      return this;
    }

    public Builder setLinkListener(View.OnClickListener listener) {
      linkListener = listener;
      return this;
    }

    public Builder setTouchMonitor(TouchMonitor touchMonitor) {
      this.touchMonitor = touchMonitor;
      return this;
    }
  }

  /**
   * Only stores its arguments; no view exists until onCreate, so the dialog has to be shown before
   * any view field is used.
   */
  public AntiAuthDialog(Context context, AuthConfig authInfo, Builder builder) {
    super(context, ResourceUtils.getStyleId("m4399PreventAddictionDialogTheme"));

    this.authInfo = authInfo;
    this.builder = builder;
  }

  /**
   * Must run after setContentView, because every lookup uses a resource-name id in the inflated
   * layout; the edits are resolved first since fillTexts and bindListeners use the nameEdit and
   * identifyEdit fields.
   */
  private void initViews() {
    ImageView closeView = (ImageView) findViewById(ResourceUtils.getViewId("m4399_ope_id_iv_close"));
    LinearLayout accountLl = (LinearLayout) findViewById(ResourceUtils.getViewId("m4399_ope_id_ll_account"));
    TextView accountTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_account"));
    TextView titleTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_title"));
    TextView nameTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_name"));
    TextView identifyTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_identify"));
    TextView destroyTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_foreign"));
    TextView webLinkTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_link"));
    TextView tipTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip"));
    commitButton = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_commit"));
    TextView destroyLinkTv = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_destroy"));

    nameEdit = (LimitEditText) findViewById(ResourceUtils.getViewId("m4399_ope_id_edt_name"));
    nameEdit.setLimitType(1);
    identifyEdit = (LimitEditText) findViewById(ResourceUtils.getViewId("m4399_ope_id_edt_identify"));
    identifyEdit.setLimitType(2);

    // Visibility is decided from the config values, not from the text later put on the views, so
    // these calls can run in either order.
    updateVisibility(closeView, accountLl, titleTv, nameTv, identifyTv, webLinkTv, destroyTv);
    fillTexts(accountTv, titleTv, nameTv, identifyTv, webLinkTv, destroyTv);
    setupCopyText(tipTv);
    setupWapLink(destroyLinkTv);
    bindListeners(closeView, accountLl, webLinkTv, destroyTv);
  }

  /**
   * Each optional element becomes GONE when its configured text is empty, except the account row,
   * which becomes INVISIBLE and so keeps its space in the layout.
   */
  private void updateVisibility(ImageView closeView, LinearLayout accountLl, TextView titleTv,
      TextView nameTv, TextView identifyTv, TextView webLinkTv, TextView destroyTv) {
    closeView.setVisibility(TextUtils.isEmpty(authInfo.getClose().getText()) ? View.GONE : View.VISIBLE);
    accountLl.setVisibility(authInfo.getAccount().isVisible() ? View.VISIBLE : View.INVISIBLE);
    titleTv.setVisibility(TextUtils.isEmpty(authInfo.getTitle()) ? View.GONE : View.VISIBLE);
    nameTv.setVisibility(TextUtils.isEmpty(authInfo.getNameLabel()) ? View.GONE : View.VISIBLE);
    identifyTv.setVisibility(TextUtils.isEmpty(authInfo.getIdentifyLabel()) ? View.GONE : View.VISIBLE);
    // The divider shows only when both links are visible; the link row hides when both are gone.
    destroyTv.setVisibility(TextUtils.isEmpty(authInfo.getForeign().getText()) ? View.GONE : View.VISIBLE);
    webLinkTv.setVisibility(TextUtils.isEmpty(authInfo.getLink().getText()) ? View.GONE : View.VISIBLE);
    // These two checks read the visibilities set just above, so they must stay after those calls.
    boolean allVisible =
        (destroyTv.getVisibility() == View.VISIBLE) && (webLinkTv.getVisibility() == View.VISIBLE);
    findViewById(ResourceUtils.getViewId("m4399_ope_id_view_line"))
        .setVisibility(allVisible ? View.VISIBLE : View.GONE);
    boolean containLayout =
        (destroyTv.getVisibility() == View.VISIBLE) || (webLinkTv.getVisibility() == View.VISIBLE);
    findViewById(ResourceUtils.getViewId("m4399_ope_id_ll_link"))
        .setVisibility(containLayout ? View.VISIBLE : View.GONE);
  }

  /**
   * Fills views even when updateVisibility hid them; a hidden view simply receives the empty
   * value.
   */
  private void fillTexts(TextView accountTv, TextView titleTv, TextView nameTv, TextView identifyTv,
      TextView webLinkTv, TextView destroyTv) {
    accountTv.setText(authInfo.getAccount().getLabel());
    titleTv.setText(authInfo.getTitle());
    nameTv.setText(authInfo.getNameLabel());
    identifyTv.setText(authInfo.getIdentifyLabel());
    // Input hint.
    nameEdit.setHint(authInfo.getNameHint());
    identifyEdit.setHint(authInfo.getIdentifyHint());
    // Links
    destroyTv.setText(authInfo.getForeign().getText());
    webLinkTv.setText(authInfo.getLink().getText());
    // Buttons
    commitButton.setText(authInfo.getCommit().getLabel());
  }

  /**
   * The dialog itself is the TextWatcher for both edits and the click listener for the commit
   * button, which is why onClick filters by view id.
   */
  private void bindListeners(ImageView closeView, LinearLayout accountLl, TextView webLinkTv,
      TextView destroyTv) {
    closeView.setOnClickListener(builder.closeListener);
    accountLl.setOnClickListener(builder.accountListener);
    webLinkTv.setOnClickListener(builder.linkListener);
    nameEdit.addTextChangedListener(this);
    identifyEdit.addTextChangedListener(this);
    commitButton.setOnClickListener(this);

    // The foreign link is handled here rather than through the Builder: it clears SdkContext's
    // name-auth listener and opens a page whose URL comes from formatting the configured template
    // with uid, access token and game key, in that order.
    destroyTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final SdkContext context = SdkContext.getInstance();
        final UserInfo user = context.getUserInfo();
        context.setNameAuthListener(null);
        AccountCenterLauncher.startForeignPage(getContext(), String.format(
            authInfo.getForeign().getUrl(),
            user.getUid(), user.getAccessToken(), context.getGameInfo().getGameKey())
        );
      }
    });
  }

  // -----------------------------------------------------------------------------------------------
  // Copyable span text.
  // -----------------------------------------------------------------------------------------------

  private void setupCopyText(TextView textView) {
    // Splits the tip at the first copyContent: the prefix stays plain and the rest becomes a
    // SpannableString with copy spans on copyContent and copyClick. Example: tip "Call 123 copy",
    // copyContent "123", copyClick "copy" gives prefix "Call " and copy "123 copy", with spans at
    // 0–3 and 4–8.
    String tip = authInfo.getTip();
    String copyContent = authInfo.getCopyContent();
    String copyClick = authInfo.getCopyClick();

    // An empty tip hides the view and leaves it unfilled.
    textView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    if (TextUtils.isEmpty(tip)) {
      return;
    }

    // Without copyContent, or when the tip lacks it, the tip is shown as plain text with no spans.
    if (TextUtils.isEmpty(copyContent) || !tip.contains(copyContent)) {
      textView.setText(tip);
      return;
    }

    int index = tip.indexOf(copyContent);
    String content = tip.substring(0, index);
    // Outside landscape the copyable part starts on its own line; the newline stays part of
    // content, so later redraws by CopySpan and CopyResetRunnable keep it.
    if (getContext().getResources().getConfiguration()
        .orientation != Configuration.ORIENTATION_LANDSCAPE) {
      content += "\n";
    }
    // copy always begins with copyContent, so the copyContent span starts at 0.
    String copy = tip.substring(tip.indexOf(copyContent));
    SpannableString spannableString = new SpannableString(copy);

    // Span offsets are relative to copy, not to the full tip, because setTextWithSpan adds the
    // prefix separately.
    addCopySpan(copyContent, copy, spannableString, content);
    addCopySpan(copyClick, copy, spannableString, content);

    setTextWithSpan(textView, content, spannableString);
    // LinkMovementMethod is what delivers taps to the ClickableSpans.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Marks only the first occurrence of the text inside copy, and adds nothing when it is absent;
   * each CopySpan keeps the shared spannable, its own bounds and the prefix so it can redraw the
   * whole tip after a click.
   */
  private void addCopySpan(String copyContent, String copy, SpannableString spannableString,
      String content) {
    if (copy.contains(copyContent)) {
      int start = copy.indexOf(copyContent);
      int end = start + copyContent.length();
      spannableString.setSpan(new CopySpan(this, copyContent, spannableString, start, end, content),
          start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /**
   * Rebuilds the shown text as the plain prefix followed by the spannable; called again after span
   * backgrounds change so the TextView displays the change.
   */
  void setTextWithSpan(TextView textView, String content, SpannableString spannableString) {
    textView.setText(content);
    textView.append(spannableString);
  }

  // -----------------------------------------------------------------------------------------------

  private void setupWapLink(TextView textView) {
    // Shows the wap tip content and turns the first occurrence of its link text into a gray,
    // non-underlined link that opens a WapDialog.
    String content = authInfo.getWapTip().getContent();
    final String urlContent = authInfo.getWapTip().getText();
    final String urlRoute = authInfo.getWapTip().getUrl();

    textView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    if (TextUtils.isEmpty(content)) {
      return;
    }

    // Empty link text, or content that does not contain it, falls back to plain content.
    if (TextUtils.isEmpty(urlContent) || !content.contains(urlContent)) {
      textView.setText(content);
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      return;
    }

    SpannableString spannableString = new SpannableString(content);
    if (content.contains(urlContent)) {
      int start = content.indexOf(urlContent);
      int end = start + urlContent.length();

      spannableString.setSpan(new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
          // The url was captured when the link was set up, while the label is read from the config
          // at click time.
          new WapDialog(getContext(), urlRoute, authInfo.getWapTip().getLabel()).show();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
          super.updateDrawState(ds);

          ds.setColor(getContext().getResources()
              .getColor(ResourceUtils.getColorId("m4399_ope_bind_label_gray")));
          ds.setUnderlineText(false);
        }
      }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    textView.setText(spannableString);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Shows progress and asks RealNameBinder to bind the name and code; the callback hides progress,
   * then on success notifies the anti-fraud manager and dismisses dialogInterface, which may be
   * this dialog or, via RetryListener, the under-age dialog; on failure it toasts the error and
   * leaves everything open.
   */
  void submitRealName(final DialogInterface dialogInterface, final String name, final String code) {
    final FtnnProgressDialog progress = new FtnnProgressDialog(getContext());
    progress.updateAndShow(ResourceUtils.getString("m4399_rec_on_processing"));
    new RealNameBinder().bindRealName(this, name, code, new RealNameBinder.IdBindCallback() {
      @Override
      public void onResult(boolean success, String error) {
        progress.dismiss();

        if (success) {
          SdkContext.getInstance().getAntiFraudManager().onNameAuthSuccess();
          dialogInterface.dismiss();
        } else {
          ToastUtils.show(getContext(), error);
        }
      }
    });
  }

  /**
   * Back and outside touches are both disabled, so the dialog closes only through the close
   * listener, a link handler or a successful submit.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_anti_name_auth"));

    initViews();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Ignore.
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Ignore.
  }

  /**
   * Enables the commit button only when both name and id code are filled in.
   */
  @Override
  public void afterTextChanged(Editable s) {
    boolean nameValid = !TextUtils.isEmpty(nameEdit.getText());
    boolean codeValid = !TextUtils.isEmpty(identifyEdit.getText());
    commitButton.setEnabled(nameValid && codeValid);
  }

  /**
   * Click event on commit.
   *
   * @param view The view clicked.
   */
  @Override
  public void onClick(final View view) {
    // The id check ensures that only the commit button starts validation.
    if (view.getId() == ResourceUtils.getViewId("m4399_ope_id_tv_commit")) {
      // Both values are read at click time; the enabled state from afterTextChanged already
      // guarantees that neither field is empty.
      final String name = nameEdit.getText().toString();

      final String identifyCode = identifyEdit.getText().toString();

      // limit chinese character
      if (!ParseUtils.matches("[\u4E00-\u9FA5]+", name)) {
        // A name that fails the CJK-range pattern gets a toast, and the dialog stays open for
        // correction.
        ToastUtils.show(view.getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
        return;
      }

      // id card validate
      if ((identifyCode.length() < 18)
          || !ValidationUtils.isValidIdCard(identifyCode)) {
        // Codes shorter than 18 characters fail before ValidationUtils is consulted; both failures
        // show the same message.
        ToastUtils.show(view.getContext(), ResourceUtils.getString("m4399_ope_bind_id_series_error"));
        return;
      }

      // A minor is not submitted while SdkContext is enabled: this dialog closes and the under-age
      // text is fetched, after which NameAuthCallback shows the notice or submits. Adults, and
      // everyone once SdkContext is disabled, submit immediately.
      if (!ValidationUtils.isAdultFromIdCard(identifyCode) && SdkContext.getInstance()
          .isEnabled()) {
        dismiss();
        NameAuthApi.fetchUnderAgeText("sdk_smrz_window_ok", new NameAuthCallback(this, name, identifyCode));
      } else {
        submitRealName(this, name, identifyCode);
      }
    }
  }

  /**
   * Forward touch events to {@link TouchMonitor}.
   *
   * @param event touch event.
   */
  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    if (builder.touchMonitor != null) {
      builder.touchMonitor.onTouch(event);
    }
    // The monitor only observes; the superclass still decides whether the event is consumed.
    return super.onTouchEvent(event);
  }
}
