/*
 * Turns a service interface into a dynamic proxy whose calls go to a ServiceInvocationHandler
 * built from the session, the interface and one ServiceCallFactory that every proxy made by this
 * factory shares.
 */
package cn.m4399.operate;

import java.lang.reflect.Proxy;

public final class ServiceProxyFactory {
    private Session config;
    private ServiceCallFactory handler;

    public <T> T create(Class<T> cls) {
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new ServiceInvocationHandler(this.config, cls, this.handler));
    }

    public ServiceProxyFactory(Session session) {
        this.config = session;
        this.handler = new ServiceCallFactory(this);
    }

    public final Session getConfig() {
        return this.config;
    }
}
