/*
 * Base for Provider implementations that carry raw bytes tagged with a reflective Type.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

public abstract class TypedPayload implements Provider {
    protected Type type;
    protected byte[] data;

    public TypedPayload(Type type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
