/*
 * Click handler that makes the owning LoginActivity open web login from its intent URLs, then
 * finish the clicked view's activity.
 */
package cn.m4399.operate.ui.activity;

import android.view.View;

class AccountLoginClickListener implements View.OnClickListener {
    final LoginResultListener resultListener;

    AccountLoginClickListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View view) {
        resultListener.activity.loadLogin(true, view);
    }
}
