package cn.m4399.operate;

/**
 * A request an Interceptor may take over.
 */
public class InterceptedRequest {
}
