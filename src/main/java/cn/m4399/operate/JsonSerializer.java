package cn.m4399.operate;

/**
 * Turns a value of the type a JsonConverter supports into a JSON value.
 */
public interface JsonSerializer {
    Object serialize(Object src);
}
