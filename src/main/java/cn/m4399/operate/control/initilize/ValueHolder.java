/*
 * Declares no members, so implementing it, as AbsBaseDialog does with Dialog, adds no methods.
 */
package cn.m4399.operate.control.initilize;

public interface ValueHolder<T> {
}
