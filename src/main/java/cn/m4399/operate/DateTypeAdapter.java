/*
 * Converts between Date and epoch milliseconds in both directions.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 定义时间类型的解析和转换适配器.
 */
public final class DateTypeAdapter implements JsonConverter, JsonSerializer {

    @Override
    public final Object deserialize(Object json, Type typeOfT) {
        // The value must be a boxed Long. An Integer would throw ClassCastException at this cast.
        return new Date((long) json);
    }

    @Override
    public final Object serialize(Object src) {
        return ((Date) src).getTime();
    }

    @Override
    public final boolean supports(Class<?> type) {
        return Date.class.isAssignableFrom(type);
    }
}
