/*
 * Contract for converters that turn a raw JSON value into the given type when supports accepts its
 * class.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * 转换器.
 */
public interface JsonConverter {
    boolean supports(Class<?> cls);

    Object deserialize(Object value, Type type);
}
