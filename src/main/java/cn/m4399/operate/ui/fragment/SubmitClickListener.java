/*
 * Reads both fields into the fragment, shows loading, locks the inputs and starts the bind;
 * BindResultCallback later unlocks the inputs when the result arrives.
 */
package cn.m4399.operate.ui.fragment;

import android.view.View;
import android.widget.EditText;

class SubmitClickListener implements View.OnClickListener {
    final IDBindFragment fragment;

    SubmitClickListener(IDBindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.realName = ((EditText) fragment.realNameField).getText().toString();
        fragment.idCard = ((EditText) fragment.idCardField).getText().toString();
        fragment.submitButton.showLoading();
        fragment.disableInputs();
        // The callback keeps this listener so it can reach the fragment; the first argument is
        // passed as null.
        fragment.accountPresenter.bindRealName(null, fragment.realName, fragment.idCard, new BindResultCallback(this));
    }
}
