/*
 * Abstract factory that builds a service of the requested class from a ServiceConfig.
 */
package cn.m4399.operate;

public abstract class ServiceFactory {

    public abstract <T> T createService(Class<T> clazz, ServiceConfig param);
}
