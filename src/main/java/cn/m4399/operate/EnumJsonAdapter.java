package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * Converts enums to and from their names.
 */
public final class EnumJsonAdapter implements JsonConverter, JsonSerializer {
    @Override
    public final Object deserialize(Object value, Type returned) {
        return Enum.valueOf((Class) returned, value.toString());
    }

    @Override
    public final Object serialize(Object src) {
        return ((Enum<?>) src).name();
    }

    @Override
    public final boolean supports(Class<?> expected) {
        return Enum.class.isAssignableFrom(expected);
    }
}
