/*
 * Validates the name and ID number when submit is tapped, then binds directly or checks the
 * under-age path first. Adults, or any user while the SDK is disabled, go straight to
 * startAuthentication. Other users trigger an under-age text fetch handled by AuthResultCallback.
 */
package cn.m4399.operate.ui.widget;

import android.view.View;

import cn.m4399.operate.NameAuthApi;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.ValidationUtils;

class SubmitClickListener implements View.OnClickListener {

	final NameAuthenticationDialog dialog;

	SubmitClickListener(NameAuthenticationDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The values are read before the context check, so the fields must already exist, which they
	 * do once onCreate has run.
	 */
	@Override
	public void onClick(final View v) {
		final String realName = dialog.realNameEdit.getText().toString();
		final String idCard = dialog.idCardEdit.getText().toString();
		if (dialog.context == null) {
			return;
		}
		// This is stricter than the typing filter: the name may contain only characters in the CJK
		// range, so letters that passed while typing are rejected here.
		if (!ParseUtils.matches("[\u4e00-\u9fa5]+", realName)) {
			ToastUtils
					.show(dialog.context,
							ResourceUtils
									.getString("m4399_ope_bind_id_real_name_limit_chinese"));
			return;
		}

		// The watcher caps input at 18, so in practice only 18-character values reach validation;
		// shorter ones get the series error toast.
		if (idCard.length() >= 18) {
			if (ValidationUtils.isValidIdCard(idCard)) {
				// AuthResultCallback disables the SDK after showing the under-age dialog, so a
				// later submit takes this direct branch.
				if (ValidationUtils.isAdultFromIdCard(idCard) ||
						!SdkContext.getInstance().isEnabled()) {
					dialog.startAuthentication(realName,
							idCard);
				} else {
					NameAuthApi.fetchUnderAgeText("sdk_smrz_window_ok",
							new AuthResultCallback(this, realName,
									idCard));
				}
			} else {
				ToastUtils
						.show(dialog.context,
								ResourceUtils
										.getString("m4399_ope_bind_id_series_error"));
			}

		} else {
			ToastUtils
					.show(dialog.context,
							ResourceUtils
									.getString("m4399_ope_bind_id_series_error"));
		}

	}
}
