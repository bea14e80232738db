/*
 * Click handler that makes the owning LoginActivity probe its main login URL and start web login
 * with that URL or the backup.
 */
package cn.m4399.operate.ui.activity;

import android.view.View;

class OtherLoginClickListener implements View.OnClickListener {
    final LoginResultListener resultListener;

    OtherLoginClickListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View view) {
        resultListener.activity.loadLogin(false, view);
    }
}
