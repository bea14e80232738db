/*
 * Dialog that collects a real name and an ID number and submits them for real-name binding. Text
 * watchers filter each field as it is typed and enable the submit button only when both fields
 * hold text. SubmitClickListener validates the values and either calls startAuthentication or
 * first fetches an under-age tip through AuthResultCallback. Cancelling fetches a different tip
 * through CancelResultCallback, which can reopen a new instance filled with the entered values.
 * Helper classes in the package read the package-private fields directly. onCreate must run before
 * binding, because it creates the binder and the views those helpers use.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.m4399.operate.NameAuthApi;
import cn.m4399.operate.NameAuthInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.RealNameBinder;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

public class NameAuthenticationDialog extends Dialog implements
		DialogInterface.OnCancelListener {
	/**
	 * Keeps the submit button in step with both fields and cleans the name as it is typed.
	 */
	private TextWatcher realNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing either field disables submit; it turns back on only when a change leaves
			// both fields non-empty.
			if (s != null && !TextUtils.isEmpty(s.toString())) {
				if (!TextUtils.isEmpty(idCardEdit.getText().toString())) {
					submitButton.setEnabled(true);
				}
			} else {
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable str) {
			// The cursor is read before any edit, so the length cap below can cut characters just
			// before it.
			int selectionStart = realNameEdit.getSelectionStart();
			int selectionEnd = realNameEdit.getSelectionEnd();

			String strSelected = str.toString();
			// Any character outside ASCII letters, the CJK range or the listed symbols triggers a
			// toast and stripping of those characters, with the cursor moved to the end.
			if (!ParseUtils.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$", strSelected)
					&& !TextUtils.isEmpty(strSelected)) {
				ToastUtils.show(
						getContext(),
						ResourceUtils
								.getString("m4399_ope_bind_id_real_name_limit"));
				String filtered = ParseUtils.removeAll("[^A-Za-z\\u4E00-\\u9FA5|']", strSelected);
				// The watcher is detached during replace so the replace does not re-enter this
				// method.
				realNameEdit.removeTextChangedListener(this);
				str.replace(0, str.length(), filtered.trim());
				selectionStart = str.length();
				selectionEnd = str.length();
				realNameEdit.addTextChangedListener(this);
			}
			// Caps the name at 30 by ParseUtils.getByteLength. The excess is halved and rounded
			// up, giving the number of characters removed before the cursor. For example, an
			// excess of 5 gives size 3, so with the cursor at 12 the range 9 to 12 is deleted.
			int difference = ParseUtils.getByteLength(str.toString()) - 30;
			if (difference > 0) {
				int size;
				if (difference % 2 == 0) {
					size = difference / 2;
				} else {
					size = difference / 2 + 1;
				}
				// min keeps the start inside the text after the filtering above has shortened it.
				selectionStart = Math.min(selectionStart - size, str.length());
				str.delete(selectionStart, selectionEnd);
				// Writing the text back runs the watchers again, then the cursor goes to the end
				// of the trimmed value.
				realNameEdit.setText(str);
				strSelected = str.toString().trim();
				realNameEdit.setSelection(strSelected.length());
				ToastUtils.show(
						getContext(),
						ResourceUtils
								.getString("m4399_ope_bind_id_real_name_max"));
			}
		}
	};
	/**
	 * Does the same enable check for the ID field, then filters characters and caps the length at
	 * 18.
	 */
	private TextWatcher idCardWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s != null && !TextUtils.isEmpty(s.toString())) {
				if (!TextUtils.isEmpty(realNameEdit.getText().toString())) {
					submitButton.setEnabled(true);
				}
			} else {
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// When limitIdCardInput rewrote the text, the cursor is treated as being at the end.
			int selectionStart = idCardEdit.getSelectionStart();
			int selectionEnd = idCardEdit.getSelectionEnd();
			if (!TextUtils.isEmpty(editable.toString())) {
				if (limitIdCardInput(editable)) {
					selectionStart = editable.length();
					selectionEnd = editable.length();
				}
			}
			// Removes the excess just before the cursor. For example, 19 characters with the
			// cursor at 19 give a difference of 1, so index 18 is deleted.
			int difference = editable.length() - 18;
			if (difference > 0) {
				selectionStart = Math.min(selectionStart - difference,
						editable.length());
				editable.delete(selectionStart, selectionEnd);
				idCardEdit.setText(editable);
				idCardEdit.setSelection(editable.length());
				ToastUtils.show(
						getContext(),
						ResourceUtils
								.getString("m4399_ope_bind_id_card_max"));
			}
		}
	};
	/**
	 * These are set only by the reopen constructor and copied into the fields by fillPresetValues.
	 */
	private String presetRealName;
	private String presetIdCard;
	/**
	 * The constructors return early on a null listener, leaving this field and context null.
	 * onCancel, SubmitClickListener, ReopenCancelListener and the bind callback all use context ==
	 * null as their guard.
	 */
	OperateCenter.NameAuthSuccessListener authSuccessListener;
	boolean canReopen;
	LimitEditText realNameEdit;
	LimitEditText idCardEdit;
	/**
	 * ReopenCancelListener sets this and checks it so that no second copy opens while the reopened
	 * one is still showing.
	 */
	NameAuthenticationDialog reopenedDialog;
	Context context;
	/**
	 * Created in onCreate, so startAuthentication can run only after the dialog has been shown.
	 */
	RealNameBinder accountController;
	NameAuthInfo textProvider;
	private TextView submitButton;
	/**
	 * Read by AuthResultCallback to decide whether to register its under-age dialog with the
	 * anti-fraud manager.
	 */
	boolean secondLevel;
	private View.OnClickListener submitListener = new SubmitClickListener(this);

	/**
	 * Public entry point that also registers the listener as the SDK's name-auth listener.
	 */
	public NameAuthenticationDialog(Context context, boolean canReopen,
			OperateCenter.NameAuthSuccessListener listener,
			NameAuthInfo textProvider) {
		super(context,
				ResourceUtils.getStyleId("m4399NameAuthDialogTheme"));
		if (listener == null) {
			return;
		}
		authSuccessListener = listener;
		this.context = context;
		this.canReopen = canReopen;
		this.textProvider = textProvider;
		this.secondLevel = false;
		SdkContext.getInstance().setNameAuthListener(listener);
	}

	/**
	 * Sets up like the first constructor with an explicit secondLevel flag, but clears the SDK's
	 * name-auth listener instead of registering it.
	 */
	public NameAuthenticationDialog(Context context,
			boolean canReopen,
			boolean secondLevel,
			OperateCenter.NameAuthSuccessListener listener,
			NameAuthInfo textProvider) {
		super(context,
				ResourceUtils.getStyleId("m4399NameAuthDialogTheme"));
		if (listener == null) {
			return;
		}
		authSuccessListener = listener;
		this.context = context;
		this.canReopen = canReopen;
		this.textProvider = textProvider;
		this.secondLevel = secondLevel;
		SdkContext.getInstance().setNameAuthListener((OperateCenter.NameAuthSuccessListener) null);
	}

	/**
	 * Reopen constructor: it carries the entered values into the new fields and leaves the SDK's
	 * registered listener untouched.
	 */
	NameAuthenticationDialog(Context context,
			boolean canReopen, OperateCenter.NameAuthSuccessListener listener,
			String realName, String idCard,
			NameAuthInfo aotTextProvider) {
		super(context,
				ResourceUtils.getStyleId("m4399NameAuthDialogTheme"));
		if (listener == null) {
			return;
		}
		authSuccessListener = listener;
		this.context = context;
		presetRealName = realName;
		presetIdCard = idCard;
		textProvider = aotTextProvider;
		this.canReopen = canReopen;
		this.secondLevel = false;
	}

	/**
	 * Needs the layout set first. The watchers are attached before fillPresetValues, so restored
	 * values pass through the same filtering and enabling logic. Submit starts disabled.
	 */
	private void setUpViews() {
		AlignTextView tipView = findViewById(ResourceUtils.getViewId("id_bind_tip_title"));
		AlignTextView contactView = findViewById(ResourceUtils.getViewId("id_bind_tip_text"));
		contactView.setPaddingVertical(12f);
		contactView.setPaddingHorizontal(12f);
		styleTextView(contactView,
				ResourceUtils.getColorId("m4399_ope_coupon_des"),
				3, 14, textProvider.getLawContent());
		styleTextView(tipView,
				ResourceUtils.getColorId("m4399_ope_bind_title_black"),
				6, 16, textProvider.getTitle());
		realNameEdit = findViewById(ResourceUtils.getViewId("id_bind_realname"));
		idCardEdit = findViewById(ResourceUtils.getViewId("id_bind_identify"));
		realNameEdit.setLimitType(1);
		idCardEdit.setLimitType(2);
		realNameEdit.addTextChangedListener(realNameWatcher);
		idCardEdit.addTextChangedListener(idCardWatcher);
		// Both hints use the update text for a user already ID-checked and the add text otherwise.
		boolean isIdCheckedReal = SdkContext.getInstance().getUserInfo().isIdCheckedReal();
		realNameEdit.setHint(
				isIdCheckedReal ? textProvider.getNamePlaceholder().getUpdate() : textProvider.getNamePlaceholder().getAdd());
		idCardEdit.setHint(
				isIdCheckedReal ? textProvider.getIdcardPlaceholder().getUpdate() : textProvider.getIdcardPlaceholder().getAdd());
		// submitButton must be found here before applyTexts, which sets its label.
		submitButton = findViewById(ResourceUtils.getViewId("id_bind_submit"));
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(submitListener);
		applyTexts();
		bindCancelButton();
		scrollTipToBottom();
		fillPresetValues();
		setOnCancelListener(this);
	}

	/**
	 * The colour is resolved through the SDK's context, not the dialog's.
	 */
	private void styleTextView(AlignTextView titleView,
			int color, int spacing, int size,
			String content) {
		titleView.setTextColor(SdkContext.getInstance().getContext().getResources()
				.getColor(color));
		titleView.setLineSpacing((float) spacing);
		titleView.setTextSize(size);
		titleView.setText(content);
	}

	/**
	 * Null or empty presets leave a field blank; otherwise the cursor is placed at the end of the
	 * restored text.
	 */
	private void fillPresetValues() {
		if (!TextUtils.isEmpty(presetRealName)) {
			realNameEdit.setText(presetRealName);
			realNameEdit.setSelection((realNameEdit.getText() != null) ?
					realNameEdit.getText().toString().length() : 0);
		}

		if (!TextUtils.isEmpty(presetIdCard)) {
			idCardEdit.setText(presetIdCard);
			idCardEdit.setSelection((idCardEdit.getText() != null) ?
					idCardEdit.getText().toString().length() : 0);
		}
	}

	/**
	 * Posting defers the scroll until the ScrollView has been laid out, so the scroll reaches the
	 * real bottom.
	 */
	private void scrollTipToBottom() {
		final ScrollView scrollView = findViewById(ResourceUtils.getViewId("m4399_ope_id_scroll_tip_text"));
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private void bindCancelButton() {
		findViewById(ResourceUtils.getViewId("id_bind_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NameAuthenticationDialog.this.cancel();
			}
		});
	}

	/**
	 * Fills labels, button texts, the copyable tip and the link row. In portrait configurations,
	 * two ideographic spaces pad the name label.
	 */
	@SuppressLint("SetTextI18n")
	private void applyTexts() {
		boolean isIdCheckedReal = SdkContext.getInstance().getUserInfo().isIdCheckedReal();
		String awardTip = isIdCheckedReal ?
				textProvider.getDemoTips()
						.getUpdate() :
				textProvider.getDemoTips().getAdd();
		String borderTip = textProvider.getDemoTips().getDemoIdcard();
		String smkTip2 = textProvider.getDemoTips().getDemoRealname();
		TextView smkTip = findViewById(ResourceUtils.getViewId("m4399_ioe_id_tv_bind_realname"));
		TextView id = findViewById(ResourceUtils.getViewId("m4399_ioe_id_tv_bind_id"));
		// This uses the orientation from the SDK config, not the current device configuration that
		// setTipText checks.
		int orientation = OperateCenter.getInstance().getConfig().getOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
				orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			smkTip.setText(textProvider.getLabelName() + "　　");
		} else {
			smkTip.setText(textProvider.getLabelName());
		}
		id.setText(textProvider.getLabelIdcard());
		submitButton.setText(textProvider.getOkButton().getText());
		((TextView) this.findViewById(ResourceUtils.getViewId("id_bind_cancel"))).setText(textProvider.getCancelButton().getText());
		final TextView tipTextView = findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip"));
		// The demo real name is the first copyable piece and the demo ID number the second.
		setTipText(tipTextView, awardTip, smkTip2, borderTip);

		final TextView foreignView = findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_foreign"));
		// The link row is hidden when its text is empty. Its URL is a format string filled with
		// the uid, the access token and the game key, in that order.
		foreignView.setVisibility(
				TextUtils.isEmpty(textProvider.getAutLink().getText()) ? View.GONE : View.VISIBLE);
		foreignView.setText(textProvider.getAutLink().getText());
		foreignView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkContext sdk = SdkContext.getInstance();
				UserInfo userInfo = sdk.getUserInfo();
				AccountCenterLauncher.startForeignPage(getContext(),
						String.format(textProvider.getAutLink().getUrl(), userInfo.getUid(), userInfo.getAccessToken(),
								sdk.getGameInfo().getGameKey()));
			}
		});
	}

	/**
	 * Hides the view when totalText is empty. Without splitOne, it shows the text plain.
	 */
	private void setTipText(TextView textView, String totalText, String splitOne, String splitTwo) {
		textView.setVisibility(TextUtils.isEmpty(totalText) ? View.INVISIBLE :
				View.VISIBLE);
		if (TextUtils.isEmpty(totalText)) {
			return;
		}
		// If splitOne is empty or absent from totalText, the text is shown without copyable
		// pieces.
		if (TextUtils.isEmpty(splitOne) || !totalText.contains(splitOne)) {
			textView.setText(totalText);
		} else {
			// The text splits at the first occurrence of splitOne. For totalText "Tip: A and B"
			// with splitOne "A", the prefix is "Tip: " and the spannable is "A and B".
			String prefix = totalText.substring(0, totalText.indexOf(splitOne));
			// Outside landscape, the copyable pieces start on a new line.
			if (getContext().getResources().getConfiguration().orientation !=
					Configuration.ORIENTATION_LANDSCAPE) {
				prefix = prefix + "\n";
			}
			totalText = totalText.substring(totalText.indexOf(splitOne));
			SpannableString spannableString = new SpannableString(totalText);
			// Span offsets are counted inside the remainder, not the full text. In the example, A
			// covers 0 to 1 and B covers 6 to 7.
			highlightSpan(splitOne, totalText, spannableString, prefix);
			highlightSpan(splitTwo, totalText, spannableString, prefix);
			setTextWithSpan(textView, prefix, spannableString);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Marks only the first occurrence of splitStr. If splitStr is absent, spannable is left
	 * unchanged. The prefix is stored in the span so a redraw can rebuild the same text.
	 */
	private void highlightSpan(String splitStr,
			String text,
			SpannableString spannable,
			String prefix) {
		if (text.contains(splitStr)) {
			int start = text.indexOf(splitStr);
			int end = start + splitStr.length();
			CopyableSpan complaintSpan = new CopyableSpan(this, splitStr, spannable, start, end, prefix);
			spannable.setSpan(complaintSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Used by CopyableSpan and ResetHighlightTask to redraw the prefix and the spannable after
	 * changing its spans.
	 */
	void setTextWithSpan(TextView tipTextView, String text,
			SpannableString spannableString) {
		tipTextView.setText(text);
		tipTextView.append(spannableString);
	}

	/**
	 * Shows a progress dialog while the binder runs. The progress dialog is dismissed whatever the
	 * result.
	 */
	final void startAuthentication(String realName, String idCard) {
		final FtnnProgressDialog waitingDialog = (new FtnnProgressDialog(context));
		waitingDialog.updateAndShow(ResourceUtils.getString("m4399_rec_on_processing"));
		accountController.bindRealName(this, realName, idCard,
				new RealNameBinder.IdBindCallback() {
					@Override
					public void onResult(boolean success, String errorMessage) {
						waitingDialog.dismiss();
						// A dialog built with a null listener has no context, so this branch only
						// reports a cancel.
						if (context == null) {
							if (authSuccessListener != null) {
								authSuccessListener.onCancel();
							}
							return;
						}
						// On success, the listener gets the updated ID-card state and this dialog
						// closes. On failure, the dialog stays open with the error toast so the
						// user can retry.
						if (success) {
							authSuccessListener.onAuthSuccess(SdkContext.getInstance().getUserInfo().getIdcardState());
							NameAuthenticationDialog.this.dismiss();
						} else {
							ToastUtils.show(context,
									errorMessage);
						}
					}
				});
	}

	/**
	 * Returns true when it rewrote the text. Up to 17 characters must all be digits, 18 characters
	 * need 17 digits plus a digit, X or x, and anything longer always counts as rewritten. For
	 * example, "12a" becomes "12", and an 18-character value ending in "Y" loses that last
	 * character.
	 */
	private boolean limitIdCardInput(Editable editable) {
		boolean result = false;
		if (editable.length() > 0 && editable.length() <= 17) {
			if (!ParseUtils.matches("[0-9]+", editable.toString())) {
				ToastUtils.show(
						getContext(),
						ResourceUtils
								.getString("m4399_ope_bind_id_real_name_limit"));
				result = true;
			}
		} else if (editable.length() == 18) {
			if (!ParseUtils.matches("[0-9]+", editable.toString().substring(0, 17))) {
				ToastUtils.show(
						getContext(),
						ResourceUtils
								.getString("m4399_ope_bind_id_real_name_limit"));
				result = true;
			} else if (!ParseUtils.matches("[0-9Xx]", editable.toString()
					.substring(17, 18))) {
				ToastUtils.show(
						getContext(),
						ResourceUtils
								.getString("m4399_ope_bind_id_card_last"));
				result = true;
			}
		} else if (editable.length() > 18) {
			result = true;
		}
		if (result) {
			// Only text over 18 keeps X and x. Shorter text is reduced to digits alone, so an X
			// can stay only as the 18th character.
			String strSelected = ParseUtils.removeAll(editable.length() > 18 ? "[^\\dXx]" : "[^\\d]", editable.toString());
			// The watcher is detached during replace so the replace does not re-enter
			// afterTextChanged.
			idCardEdit.removeTextChangedListener(idCardWatcher);
			editable.replace(0, editable.length(), strSelected.trim());
			idCardEdit.addTextChangedListener(idCardWatcher);
		}
		return result;
	}

	/**
	 * Sets the width from one of two dimension resources, chosen by the configured orientation,
	 * and sets the height to wrap content.
	 */
	private void updateWindowSize() {
		if (getWindow() != null) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if (OperateCenter.getInstance().getConfig().getOrientation() ==
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
					OperateCenter.getInstance().getConfig().getOrientation() ==
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				params.width = SdkContext.getInstance().getContext().getResources()
						.getDimensionPixelSize(ResourceUtils.getResourceId("m4399_ope_dialog_width_304", "dimen"));
			} else {
				params.width = SdkContext.getInstance().getContext().getResources()
						.getDimensionPixelSize(ResourceUtils.getResourceId("m4399_ope_dialog_width_560", "dimen"));
			}

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * The size is reapplied on every focus change, after the window exists.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateWindowSize();
	}

	/**
	 * The content view is set before setUpViews looks views up. Touches outside the dialog do not
	 * cancel it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(ResourceUtils.getLayoutId("m4399_ope_name_authentication"));
		// The binder must exist before any submit can reach startAuthentication.
		accountController = new RealNameBinder();
		setUpViews();
	}

	/**
	 * Back is consumed on both down and up but cancels only on up, so one press cancels once.
	 */
	@Override
	public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				cancel();
			}

			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reacts only when reopening is allowed and the dialog was fully built. Cancel-button and
	 * back-key cancels both arrive here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (!canReopen || context == null ||
				realNameEdit == null || realNameEdit.getText() == null ||
				idCardEdit == null || idCardEdit.getText() == null) {
			return;
		}
		// The values are read after dismiss, from the still-live fields, and passed to the
		// callback, which may reopen a copy filled with them.
		NameAuthenticationDialog.this.dismiss();
		final String realName = realNameEdit.getText().toString();
		String idCard = idCardEdit.getText().toString();
		NameAuthApi.fetchUnderAgeText("sdk_smrz_window_cancle",
				new CancelResultCallback(this, realName, idCard));
	}

}
