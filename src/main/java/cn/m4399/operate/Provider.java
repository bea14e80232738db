package cn.m4399.operate;

/**
 * Supplies a value.
 */
public interface Provider<T> {
    T get();
}
