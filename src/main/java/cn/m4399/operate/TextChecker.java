package cn.m4399.operate;

import android.text.TextUtils;

/**
 * Tells decrypted text from garbage: valid text is non-empty and holds no undecodable or control
 * characters other than line breaks and tabs.
 */
public final class TextChecker {

    public static boolean isValid(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
                return false;
            }
        }
        return true;
    }
}
