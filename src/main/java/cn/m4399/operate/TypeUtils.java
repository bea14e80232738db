package cn.m4399.operate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Utility for java reflect.
 */
public final class TypeUtils {

    /**
     * Whether the class is simple class.
     *
     * @param cls the target class.
     * @return true if the class is {@link String}, {@link Integer} etc.
     */
    public static boolean isSimpleType(Class<?> cls) {
        if (cls.isPrimitive()) {
            return true;
        }

        if (cls.equals(String.class)) {
            return true;
        }

        if (cls.equals(Integer.class)) {
            return true;
        }

        if (cls.equals(Long.class)) {
            return true;
        }

        if (cls.equals(Double.class)) {
            return true;
        }

        if (cls.equals(Float.class)) {
            return true;
        }

        if (cls.equals(Boolean.class)) {
            return true;
        }

        if (cls.equals(Short.class)) {
            return true;
        }

        if (cls.equals(Character.class)) {
            return true;
        }

        if (cls.equals(Byte.class)) {
            return true;
        }

        return cls.equals(Void.class);
    }

    /**
     * Cast type to {@link Class}.
     *
     * @param type which type.
     * @return the specific {@link Class} of the type.
     */
    public static Class<?> getRawClass(Type type) {
        if (type instanceof Class<?>) {//如果type是一个普通的类型
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            //包含泛型参数化类型
            ParameterizedType parameterizedType = (ParameterizedType) type;
            //获得没有泛型的类型
            Type rawType = parameterizedType.getRawType();
            return getRawClass(rawType);
        } else {
            throw new IllegalArgumentException("TODO");
        }
    }
}
