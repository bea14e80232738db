package cn.m4399.operate;

public interface LoginCallback {
    void onResult(ApiResult result);
}
