/*
 * Gives a request body as bytes and accepts data through setData.
 */
package cn.m4399.operate;

public interface RequestPayload {

    byte[] getBytes();

    void setData(Object data);

}
