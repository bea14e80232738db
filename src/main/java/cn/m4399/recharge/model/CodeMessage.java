/*
 * Pairs an integer code with a message, both held in public mutable fields.
 */
package cn.m4399.recharge.model;

/**
 * 代码与信息对
 */
public final class CodeMessage {
    public int code;
    public String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
