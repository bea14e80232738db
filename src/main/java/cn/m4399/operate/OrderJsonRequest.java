package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 创建支付订单，应答为 {order, url}。
 */
public class OrderJsonRequest extends ApiRequest<JSONObject> {

    public OrderJsonRequest(RequestParams params) {
        super(ApiUrls.PAY_CREATE_ORDER, params);
    }

    @Override
    public JSONObject parseResponse(JSONObject response) {
        return response;
    }

    @Override
    public void onComplete(boolean successful, int errorCode) {
    }
}
