/*
 * Stand-in for the hotline listener of the ArcSoft HPay library (not available): a tap on the
 * hotline number opens the dialer with it.
 */
package com.arcsoft.hpay100.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final HPayDialogBuilder builder;

    PhoneClickListener(HPayDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HPayRes.getKfPhone(builder.context)));
        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(dial);
    }
}
