package cn.m4399.operate;

import android.content.Context;

/**
 * A factory to create service interceptor.
 */
public final class InterceptorFactory {

    /**
     * 创建对象
     *
     * @param context 上下文对象
     * @param name    名称
     * @return 拦截器，context 为空时返回 null
     */
    public static Interceptor create(Context context, String name) {
        if (context == null) {
            return null;
        }

        return SdkInfoFactory.create(context, name);
    }

}
