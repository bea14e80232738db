package cn.m4399.operate;

/**
 * A page's presenter: it runs the page's requests, and drops them when the page goes.
 */
public interface Presenter {
    void cancel();
}
