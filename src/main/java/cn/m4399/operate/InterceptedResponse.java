package cn.m4399.operate;

/**
 * The reply an Interceptor gives for a request it took over.
 */
public class InterceptedResponse {
}
