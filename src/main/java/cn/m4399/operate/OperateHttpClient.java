package cn.m4399.operate;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The SDK's HTTP client for its server's API.
 */
public class OperateHttpClient extends AsyncHttpClient {
    public OperateHttpClient() {
        setTimeout(20000);
    }
}
