/*
 * Lets the account center fetch page links and move between fragments. requestLink posts the type,
 * the device JSON for the current uid, the login state and top_bar=1 to the given URL, then hands
 * the page URL and an optional backup URL to a ResultCallback. When a backup exists, a HEAD
 * request to the main URL decides which address is passed first. showProgress and dismissProgress
 * share one static dialog, so overlapping requests share a single slot. The fragment helpers swap
 * the view with id "framelayout" and pop the back stack, finishing the activity when the back
 * stack is empty.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制Fragment的行为。
 */
public class AccountCenterNavigator {

    /**
     * Static and shared by all requests; showProgress dismisses any earlier dialog before replacing
     * it, so when two requests overlap only the latest dialog is tracked.
     */
    private static FtnnProgressDialog progressDialog;

    public interface ResultCallback {
        public void onResult(String url, String backupUrl);
    }

    /**
     * The callback receives (url, "") when there is no backup, (url, backupUrl) when the HEAD
     * check succeeds and (backupUrl, backupUrl) when it fails. A non-200 code, a malformed result
     * or a failed request never reach the callback.
     */
    public static void requestLink(final Activity activity, final String url, final String type,
                                   final ResultCallback callback) {
        showProgress(activity);
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("type", type);
        rp.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        rp.put("state", SdkContext.getInstance().getUserInfo().getState());
        rp.put("top_bar", 1);
        client.post(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                Logger.logf("rquest link success: %s", response);
                dismissProgress(activity);
                try {
                    // Any code other than 200 ends here, after the dialog is dismissed, without
                    // calling the callback.
                    if (response.optInt("code") != 200) {
                        return;
                    }
                    final String url = response.getJSONObject("result").optString("url");
                    final String backupUrl = response.getJSONObject("result").optString("url_backup");
                    // A missing url_backup comes back from optString as "", so the reachability
                    // check is skipped and the caller gets an empty backup.
                    if (TextUtils.isEmpty(backupUrl)) {
                        if (callback != null)
                            callback.onResult(url, "");
                        return;
                    }
                    // This dialog belongs to this request alone; the static progressDialog was
                    // already dismissed above.
                    final FtnnProgressDialog dialog = FtnnProgressDialog.showProgress(activity,
                            ResourceUtils.getString("m4399_ope_loading_page"));
                    // 主地址不可达时改用备用地址
                    new AsyncHttpClient(true, 80, 443).head(url, new AsyncHttpResponseHandler() {

                        // The main URL answered, so it is passed first and the backup is kept as
                        // the second argument.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (dialog != null)
                                dialog.dismiss();
                            if (callback != null)
                                callback.onResult(url, backupUrl);
                        }

                        // On any HEAD failure both arguments become the backup; for example url
                        // "a" with backup "b" gives onResult("b", "b").
                        @Override
                        public void onFailure(int i, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            if (dialog != null)
                                dialog.dismiss();
                            if (callback != null)
                                callback.onResult(backupUrl, backupUrl);
                        }
                    });

                } catch (JSONException e) {
                    // Thrown by getJSONObject when "result" is absent or not an object; it is only
                    // printed and the callback is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // The caller sees only a generic error toast; the callback is not invoked.
                dismissProgress(activity);
                ToastUtils.show(activity, ResourceUtils.getString("m4399_ope_error_known"));
            }
        });
    }

    /**
     * Returns without creating a dialog when the activity is null or finishing, so progressDialog
     * keeps its previous value.
     */
    private static void showProgress(final Activity activity) {
        if (!isActivityValid(activity)) {
            Logger.log("activity is invalid:" + activity);
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new FtnnProgressDialog(activity, ResourceUtils.getString("m4399_ope_loading_page"));
        progressDialog.show();
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing; an invalid activity
     * leaves the field untouched.
     */
    private static void dismissProgress(final Activity activity) {
        if (!isActivityValid(activity)) {
            Logger.log("activity is invalid:" + activity);
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Asks the package manager of the app context for activities matching the action, with query
     * flags 32; returns true when at least one is found.
     */
    public static boolean canHandleIntent(String action) {
        Context ctx = OperateCenter.getInstance().getConfig().getAppContext();
        final Intent intent = new Intent(action);
        int n = ctx.getPackageManager().queryIntentActivities(intent, 32).size();
        if (n > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Does nothing when ActivityUtils reports the activity as not alive. The back stack entry is
     * named after the fragment class, and commitAllowingStateLoss lets the commit go through even
     * after the activity state has been saved.
     */
    public static void addFragment(FragmentActivity context, Fragment fragment) {
        if (!ActivityUtils.isActivityAlive(context))
            return;
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.replace(ResourceUtils.getViewId("framelayout"), fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * When the back stack is empty (only the first page is left) the whole activity is finished
     * instead of popping; otherwise the top back stack entry is popped.
     */
    public static void popFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            activity.finish();
            return;
        }
        fm.popBackStack();
    }

}
