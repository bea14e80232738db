package cn.m4399.operate;

/**
 * The settings a ServiceFactory builds a service with.
 */
public class ServiceConfig {
}
