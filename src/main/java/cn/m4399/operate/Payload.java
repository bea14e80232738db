/*
 * Carries a byte array in a protected field, returned by getData.
 */
package cn.m4399.operate;

public class Payload {

    protected byte[] data;

    public final byte[] getData() {
        return data;
    }

    public final void setData(String data) {
    }
}
