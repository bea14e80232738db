package cn.m4399.operate;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Turns a JSON value into a Java value of the given type, the reverse of JsonWriter.
 */
public final class JsonParser {
    private static final JsonConverter[] CONVERTERS = {
            new DateTypeAdapter(), new EnumJsonAdapter(), new ArrayJsonAdapter()};

    public static Object parseObject(Object json, Type type) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> cls = TypeUtils.getRawClass(type);
        if (TypeUtils.isSimpleType(cls)) {
            return json;
        }
        for (JsonConverter converter : CONVERTERS) {
            if (converter.supports(cls)) {
                return converter.deserialize(json, type);
            }
        }
        JSONObject object = (JSONObject) json;
        try {
            Object result = cls.newInstance();
            for (Field field : cls.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(result, parseObject(object.opt(field.getName()), field.getGenericType()));
                }
            }
            return result;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
