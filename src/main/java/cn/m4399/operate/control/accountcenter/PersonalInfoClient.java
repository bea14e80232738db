/*
 * Reads and submits the current user's personal info through two POST requests, each carrying the
 * device description and session state from SdkContext. Each reply is reduced to one call on the
 * matching callback interface, with a success flag, a message for failures and, for reads, the
 * parsed PersonalInfo.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PersonalInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取或提交个人信息
 */
public class PersonalInfoClient {
	
	/**
	 * Body code 200 yields a PersonalInfo built from result and an empty message. Any other code
	 * passes the server's message with null data, and a failed request passes a localized
	 * loading-failure string.
	 */
	public void getPersonalInfo(final Context context,final InfoCallback callback) {
		
		AsyncHttpClient client = new OperateHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
		params.put("state", SdkContext.getInstance().getUserInfo().getState());
		Logger.debug("getPersonalInfo params: " + params);
		client.post(ApiUrls.PERSONAL_INFO,
				params, 
				new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
						// If result is missing or not an object, the exception is only printed and
						// the callback is not called.
						try {
							if (response != null && response.optInt("code") == 200 ) {
								final PersonalInfo userinfo = new PersonalInfo(
										(JSONObject) response.get("result"));
								callback.onInfoResult(true, "", userinfo);
							} else {
								String msg = response.optString("message");
								callback.onInfoResult(false, msg, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						callback.onInfoResult(false, ResourceUtils.getString("m4399_ope_perfect_info_loading_fail"), null);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						callback.onInfoResult(false, ResourceUtils.getString("m4399_ope_perfect_info_loading_fail"), null);
					}
					
				});
	}
	
	/**
	 * Writes device and state into the caller's params object itself before posting. Code 200
	 * reports success with an empty message, other codes the server's message, and a failed
	 * request a localized submit-failure string.
	 */
	public void submitPersonalInfo(RequestParams params,final SubmitCallback callback) {
		
		AsyncHttpClient client = new OperateHttpClient();
		
		params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
		params.put("state", SdkContext.getInstance().getUserInfo().getState());
		Logger.debug("submitPersonalInfo request: " + ApiUrls.SUBMIT_PERSONAL_INFO);
		client.post(ApiUrls.SUBMIT_PERSONAL_INFO,
				params, 
				new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null && response.optInt("code") == 200) {
							callback.onSubmitResult(true, "");
						} else {
							String msg = response.optString("message");
							callback.onSubmitResult(false, msg);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						callback.onSubmitResult(false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						callback.onSubmitResult(false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
					}
					
				});
	}
	
	/**
	 * devMode carries whether the read succeeded; data is null unless it did.
	 */
	public interface InfoCallback {
		public void onInfoResult(boolean devMode, String failureMsg, PersonalInfo data);
	}
	
	/**
	 * devMode carries whether the submit succeeded; failureMsg is empty on success.
	 */
	public interface SubmitCallback {
		public void onSubmitResult(boolean devMode, String failureMsg);
	}
	
}
