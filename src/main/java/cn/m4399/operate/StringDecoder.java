package cn.m4399.operate;

/**
 * Stand-in for the codec of the SDK's hidden literals (they are left hidden, as empty strings):
 * it decodes nothing and hands back the bytes of the text it is given.
 */
public final class StringDecoder {

    public static byte[] decode(String text) {
        return text.getBytes();
    }
}
