/*
 * Converts between Java arrays and JSON arrays. supports accepts any array class, toList turns an
 * Object array into a list of JSON values through JsonWriter, and deserialize builds a typed Java
 * array by parsing each element with JsonParser.
 */
package cn.m4399.operate;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class ArrayJsonAdapter implements JsonConverter, JsonSerializer {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final Object serialize(Object obj) {
        ArrayList list = new ArrayList();
        // The cast needs an array of references, so a primitive array such as int[] throws
        // ClassCastException.
        for (Object item : (Object[]) obj) {
            list.add(JsonWriter.toJsonValue(item));
        }
        return list;
    }

    @Override
    public final Object deserialize(Object obj, Type type) {
        // Only an object of exactly this class is converted, not a subclass; any other input
        // returns null.
        if (obj.getClass().equals(org.json.JSONArray.class)) {
            org.json.JSONArray array = (org.json.JSONArray) obj;
            if (type instanceof GenericArrayType) {
                throw new IllegalArgumentException("Does not support generic array!");
            }
            // type must be an array Class such as String[].class, whose component type String is
            // then used to parse every element.
            Class componentType = ((Class) type).getComponentType();
            int length = array.length();
            Object newInstance = Array.newInstance(componentType, length);
            for (int i = 0; i < length; i++) {
                Array.set(newInstance, i, JsonParser.parseObject(array.opt(i), componentType));
            }
            return newInstance;
        }
        return null;
    }

    @Override
    public final boolean supports(Class<?> cls) {
        return cls.isArray();
    }
}
