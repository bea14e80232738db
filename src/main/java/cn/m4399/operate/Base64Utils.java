package cn.m4399.operate;

/**
 * Base64 for the ciphers: the codec of com.arcsoft.hpay100.utils under the name they call.
 */
public final class Base64Utils extends com.arcsoft.hpay100.utils.Base64Codec {
}
