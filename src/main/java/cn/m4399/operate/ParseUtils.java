/*
 * Static helpers that turn strings into numbers with fallbacks, hash with MD5, extract and match
 * text, convert full-width characters and count display length. Many later methods are one-line
 * aliases that forward their arguments to an earlier helper, so changes in behaviour belong in
 * that helper. The parse*Or helpers are the base that the numeric methods here build on.
 */
package cn.m4399.operate;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for parsing.
 */
public class ParseUtils {

    /**
     * Returns the parsed value, or defVal for null or unparsable input: "12" gives 12, while "1.5"
     * or "" gives defVal and prints a stack trace.
     */
    public static int parseIntOr(String raw, int defVal) {
        if (raw != null) {
            try {
                defVal = Integer.parseInt(raw);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defVal;
    }

    public static long parseLongOr(String raw, long defVal) {
        if (raw != null) {
            try {
                defVal = Long.parseLong(raw);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defVal;
    }

    public static double parseDoubleOr(String raw, double defVal) {
        if (raw != null) {
            try {
                defVal = Double.parseDouble(raw);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defVal;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. It returns null for null or
     * empty input, or when MD5 or UTF-8 is unavailable.
     */
    public static String md5(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }

        String resultString = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // md.digest() 该函数返回值为存放哈希值结果的byte数组
            md.update(s.getBytes("UTF-8"));
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so negatives are shifted into 0 to 255, and values under 16
                // get a leading zero: byte -1 becomes 255, or "ff", and byte 10 becomes "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            resultString = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    /**
     * 获取指定开始字符串和结束字符串之间的字符串
     *
     * @param source 源字符串
     * @param begin  开始字符串
     * @param end    结束字符串
     * @return 开始字符串和结束字符串之间的此字符串，如未匹配则为null
     */
    public static String extractBetween(String source, String begin, String end) {
        String result = null;
        // begin and end are quoted, so they match literally. The lazy group takes the shortest
        // text up to the first end after the first begin: "[a][b]" with "[" and "]" gives "a".
        // Because '.' does not cross line breaks, a span covering several lines is not found.
        Pattern p = Pattern.compile(Pattern.quote(begin) + "(.*?)" + Pattern.quote(end));
        if (isEmpty(source)) {
            return result;
        }
        Matcher m = p.matcher(source);
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    /**
     * 判断指定字符串是否为空
     *
     * @param str 被判断的字符串
     * @return 是否为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean matchesRangeOrList(String value, String rangeOrList) {
        if (rangeOrList != null) {
            // A dash selects an inclusive numeric range, so "10-100" accepts "50" and rejects "5",
            // and an unparsable bound or value counts as 0. Otherwise the text is a comma list
            // matched exactly, so "10,20" accepts "20" but not " 20".
            if (rangeOrList.indexOf("-") != -1) {
                String[] range = rangeOrList.split("-");
                int smallest = ParseUtils.parseIntOr(range[0], 0);
                int largest = ParseUtils.parseIntOr(range[1], 0);
                int v = ParseUtils.parseIntOr(value, 0);
                return v >= smallest && v <= largest;
            } else {
                String[] list = rangeOrList.split(",");
                for (int i = 0; i < list.length; ++i) {
                    if (value.equals(list[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 在数组中找到不小于要求值且与其最接近的值，并返回其在数组中的对应下标。
     * <p/>
     * 可能结果：<br>
     * 1. 如果与要求值相等，返回此下标, 如果有多个则返回最小索引；<br>
     * 2. 如果大于要求的值，返回大于中最小的; <br>
     * 3. 没有不小于要求值的元素，则返回 -1。
     *
     * @param required  要求的值(非数字置为0)
     * @param container 值数组
     * @return 下标从 0 开始，当找不到值时，则返回 -1。
     */
    public static int indexOfClosest(String required, String[] container) {
        // Blank entries are skipped; other unparsable entries count as 0.
        Double needed = ParseUtils.parseDoubleOr(required, 0);
        Double interval = -1.0;
        Double delta = -1.0;
        Double value = -1.0;
        int index = -1;

        for (int i = 0, size = container.length; i < size; ++i) {
            if (container[i] == null || container[i].length() == 0) {
                continue;
            }

            value = parseDoubleOr(container[i], 0);
            delta = value - needed;
            // Strict greater-than keeps the first index on ties. For required "15" over
            // {"10","20","15","30"} the deltas are -5, 5, 0 and 15, so the result is index 2.
            if (delta >= 0 && (interval > delta || interval == -1)) {
                interval = delta;
                index = i;
            }
        }

        return index;
    }

    public static boolean contains(String text, String target) {
        if (text == null || target == null) {
            return false;
        }

        return text.indexOf(target) != -1;
    }

    /**
     * 用指定样式高亮模板格式化后文本中的 res
     */
    public static SpannableStringBuilder highlight(String res, String template, CharacterStyle... styles) {
        // The template is formatted first, then the first occurrence of res in the result is
        // highlighted. If res does not appear, indexOf gives -1, setSpan rejects the negative
        // start, and the catch returns the text without styling.
        String raw = String.format(template, res);
        // 所以高亮逻辑不影响正常的界面显示，捕获异常并用非高亮方式显示界面
        SpannableStringBuilder builder;
        try {
            builder = new SpannableStringBuilder(raw);
            int index = raw.indexOf(res);

            for (CharacterStyle style : styles) {
                // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after the highlighted range
                // take on the style.
                builder.setSpan(style, index, index + res.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            builder = new SpannableStringBuilder(raw);
        }

        return builder;
    }

    /**
     * 转为半角
     */
    public static String toHalfWidth(String source) {
        char[] array = source.toCharArray();
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == 12288) {// 全角空格为12288，
                array[i] = (char) 32; // 半角空格为32
            } else if (array[i] > 65280 && array[i] < 65375) {
                array[i] = (char) (array[i] - 65248);
            }
        }

        return new String(array);
    }

    /**
     * 将指定字符串数组转为整型数组
     */
    public static int[] splitToInts(String source, String charSequence) {
        String[] split = source.split(charSequence);
        int[] intArray = new int[split.length];
        for (int i = 0; i < intArray.length; i++) {
            // Every piece must be an integer or NumberFormatException is thrown. charSequence is
            // read as a regex, because String.split takes one.
            intArray[i] = Integer.parseInt(split[i]);
        }
        return intArray;
    }

    /**
     * 检测字符串是否符合正则
     *
     * @param regex    正则
     * @param sequence 被检测的字符串
     * @return 是否符合
     */
    public static boolean matchesRegex(String regex, String sequence) {
        if (sequence.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 检测字符串长度，非 ASCII 字符计为 2
     */
    public static int displayLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        char[] arr = str.toCharArray();
        // Each char above 127 adds one on top of str.length(), so it counts twice: "ab中" gives 2 +
        // 2 = 4.
        for (char c : arr) {
            if (c > 127) {
                length += 1;
            }
        }

        return length + str.length();
    }

    public static String removeMatches(String regex, String str) {
        return str.replaceAll(regex, "");
    }

    public static int parseInt(String raw, int defVal) {
        return parseIntOr(raw, defVal);
    }

    public static int toInt(String raw, int defVal) {
        return parseIntOr(raw, defVal);
    }

    public static long parseLong(String raw, long defVal) {
        return parseLongOr(raw, defVal);
    }

    public static String substringBetween(String source, String begin, String end) {
        return extractBetween(source, begin, end);
    }

    public static SpannableStringBuilder buildSpannable(String res, String template, CharacterStyle... styles) {
        return highlight(res, template, styles);
    }

    public static boolean matches(String regex, String sequence) {
        return matchesRegex(regex, sequence);
    }

    public static String removeAll(String regex, String str) {
        return removeMatches(regex, str);
    }

    public static int getCharLength(String str) {
        return displayLength(str);
    }

    public static int getByteLength(String str) {
        return displayLength(str);
    }

    public static boolean isAmountAllowed(String value, String rangeOrList) {
        return matchesRangeOrList(value, rangeOrList);
    }

    public static int indexOf(String required, String[] container) {
        return indexOfClosest(required, container);
    }
}
