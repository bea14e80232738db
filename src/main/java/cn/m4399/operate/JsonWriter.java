package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Turns a Java value into a JSON value: simple values stay as they are, dates, enums and arrays go
 * through their adapters, other objects become a JSONObject of their fields.
 */
public final class JsonWriter {
    private static final JsonSerializer[] SERIALIZERS = {
            new DateTypeAdapter(), new EnumJsonAdapter(), new ArrayJsonAdapter()};

    public static Object toJsonValue(Object value) {
        if (value == null || TypeUtils.isSimpleType(value.getClass())) {
            return value;
        }
        for (JsonSerializer serializer : SERIALIZERS) {
            if (((JsonConverter) serializer).supports(value.getClass())) {
                return serializer.serialize(value);
            }
        }
        JSONObject json = new JSONObject();
        try {
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    json.put(field.getName(), toJsonValue(field.get(value)));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
