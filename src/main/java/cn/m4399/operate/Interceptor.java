/*
 * Lets an implementation claim requests by URL through shouldIntercept and answer them with its
 * own response through intercept, which may be interrupted.
 */
package cn.m4399.operate;

public interface Interceptor {
    boolean shouldIntercept(String urlx);

    InterceptedResponse intercept(InterceptedRequest request) throws InterruptedException;
}
