package cn.m4399.operate;

public interface ApiResultCallback {
    void onResult(ApiResult result);
}
