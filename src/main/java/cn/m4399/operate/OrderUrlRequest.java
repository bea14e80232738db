package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 创建支付订单，结果为支付页的 URL（其中带 order=订单号&）。
 */
public class OrderUrlRequest extends ApiRequest<String> {

    public OrderUrlRequest(RequestParams params) {
        super(ApiUrls.PAY_CREATE_ORDER, params);
    }

    @Override
    public String parseResponse(JSONObject response) {
        return response.optString("url");
    }

    @Override
    public void onComplete(boolean successful, int errorCode) {
    }
}
