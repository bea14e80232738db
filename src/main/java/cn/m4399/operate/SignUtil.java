package cn.m4399.operate;

/**
 * Signs the one-key login's exchange params: the MD5 of the values joined in order, which the
 * server computes again from the params it gets.
 */
public class SignUtil {
    public static String getPackageName() {
        return AppContextHolder.getContext().getPackageName();
    }

    public static String sign(String... values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(value == null ? "" : value);
        }
        return ParseUtils.md5(joined.toString());
    }
}
