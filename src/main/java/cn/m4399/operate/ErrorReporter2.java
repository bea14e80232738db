package cn.m4399.operate;

/**
 * The same error report under the name the token store uses.
 */
public final class ErrorReporter2 extends ErrorReporter {
}
