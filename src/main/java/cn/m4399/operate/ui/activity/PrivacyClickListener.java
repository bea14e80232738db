/*
 * Click handler that opens WoPrivacyContentActivity from the owning LoginActivity. Under the extra
 * key "WoPrivacyContentActivity.KEY_PRIVACY_URL" it passes the id of a string resource, an int
 * rather than the text itself.
 */
package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.m4399.operate.control.onekey.wo.WoPrivacyContentActivity;
import cn.m4399.operate.ResourceUtils;

class PrivacyClickListener implements View.OnClickListener {
    final LoginResultListener resultListener;

    PrivacyClickListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(resultListener.activity, WoPrivacyContentActivity.class);
        intent.putExtra("WoPrivacyContentActivity.KEY_PRIVACY_URL", ResourceUtils.getStringId("m4399_login_privacy_protocol_4399"));
        resultListener.activity.startActivity(intent);
    }
}
