/*
 * Gives a value on demand as an untyped Object.
 */
package cn.m4399.operate;

public interface ValueSupplier {

    Object getValue();
}
