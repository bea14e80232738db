package cn.m4399.operate;

/**
 * Text checks under the name the device and preference stores use; ParseUtils does the work.
 */
public final class TextUtil {

    public static boolean isEmpty(String text) {
        return ParseUtils.isEmpty(text);
    }
}
