/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.sdk), a vendor library
 * that can't be had. The real SDK asks the carrier's gateway, over mobile data, to pre-log the SIM
 * in, then shows its own login page. This one pre-logs in a Telecom SIM the device reports, with
 * an access code valid for 5 minutes, and shows the page from the given layout as a dialog over
 * the game: login answers {result 0, data{accessCode, authCode}}, back 80200, other login 80201.
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import cn.com.chinatelecom.account.api.CtSetting;

public class CtAuth {
    private static CtAuth instance;

    private Context context;
    private String appId;
    private String accessCode;
    private Dialog page;

    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    public void init(Context context, String appId, String appSecret, Application application) {
        this.context = context;
        this.appId = appId;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        if (appId == null || appId.length() == 0) {
            listener.onResult(answer(80103, "SDK not inited", null));
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if (!("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator))) {
            listener.onResult(answer(80007, "not a Telecom SIM", null));
            return;
        }
        accessCode = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        try {
            data.put("accessCode", accessCode)
                    .put("expiredTime", System.currentTimeMillis() + 5 * 60 * 1000)
                    .put("operatorType", "CT");
        } catch (JSONException ignored) {
        }
        listener.onResult(answer(0, "success", data));
    }

    public void openAuthActivity(Activity activity, final AuthPageConfig pageConfig, AuthViewConfig viewConfig,
                                 final ResultListener listener) {
        page = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        page.setContentView(pageConfig.layoutId);
        page.setCancelable(false);
        if (viewConfig.logoRes != 0) {
            ((ImageView) page.findViewById(viewConfig.logoViewId)).setImageResource(viewConfig.logoRes);
        }
        page.findViewById(pageConfig.returnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(answer(80200, "cancelled", null));
            }
        });
        page.findViewById(pageConfig.otherLoginId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(answer(80201, "other login", null));
            }
        });
        page.findViewById(pageConfig.loginId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox agreed = (CheckBox) page.findViewById(pageConfig.checkboxId);
                if (agreed != null && !agreed.isChecked()) {
                    return;
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("accessCode", accessCode).put("authCode", UUID.randomUUID().toString());
                } catch (JSONException ignored) {
                }
                accessCode = null;
                listener.onResult(answer(data.has("accessCode") ? 0 : 80104, "success", data));
            }
        });
        for (int i = 0; i < pageConfig.extendIds.length; i++) {
            View extend = pageConfig.extendIds[i] == 0 ? null : page.findViewById(pageConfig.extendIds[i]);
            if (extend != null) {
                extend.setOnClickListener(pageConfig.extendListeners[i]);
            }
        }
        page.show();
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private static String answer(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", code).put("msg", msg);
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
