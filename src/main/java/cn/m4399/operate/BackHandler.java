package cn.m4399.operate;

public interface BackHandler {
    /**
     * Handle the back action.
     */
    void back();
}
