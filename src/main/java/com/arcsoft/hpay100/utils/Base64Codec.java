/*
 * Converts between byte arrays and Base64 text in the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. The static initializer builds ENCODE_TABLE, which maps each 6-bit value to a char, and
 * its inverse DECODE_TABLE, which maps each ASCII char to a value or to -1; both methods read
 * these tables. encode packs every 3 bytes into 4 chars and pads the last group. decode first
 * strips whitespace in place and requires a multiple of 4 chars. It then decodes all quads but the
 * last and handles the last quad's padding separately, returning null for any malformed text.
 */
package com.arcsoft.hpay100.utils;

public class Base64Codec
{
    private static final boolean DEBUG = false;
    private static final byte DECODE_TABLE[];
    private static final char ENCODE_TABLE[];
    private static final int BIT_GROUP_SIZE = 24;
    private static final int ALPHABET_SIZE = 64;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_CHAR = 16;
    private static final int CHARS_PER_GROUP = 4;
    private static final int HIGH_BIT_MASK = -128;
    private static final int ASCII_SIZE = 128;
    private static final char PAD_CHAR = 61;

    static 
    {
        // Every entry starts at -1, so any char outside the alphabet, '=' included, fails
        // isBase64Char; the loops then fill in values, for example 'a' (97) gets 26 and '0' (48)
        // gets 52.
        DECODE_TABLE = new byte[128];
        ENCODE_TABLE = new char[64];
        int i = 0;
        while (i < 128)
        {
            DECODE_TABLE[i] = -1;
            i++;
        }
        i = 90;
        while (i >= 65)
        {
            DECODE_TABLE[i] = (byte)(i - 65);
            i--;
        }
        i = 122;
        while (i >= 97)
        {
            DECODE_TABLE[i] = (byte)((26 + i) - 97);
            i--;
        }
        i = 57;
        while (i >= 48)
        {
            DECODE_TABLE[i] = (byte)((52 + i) - 48);
            i--;
        }
        // '+' and '/' take the last two values, 62 and 63.
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        // ENCODE_TABLE is the exact inverse of DECODE_TABLE: indexes 0–25 are uppercase letters,
        // 26–51 lowercase letters and 52–61 digits.
        i = 0;
        while (i <= 25)
        {
            ENCODE_TABLE[i] = (char)(65 + i);
            i++;
        }
        i = 26;
        int j = 0;
        while (i <= 51)
        {
            ENCODE_TABLE[i] = (char)(97 + j);
            i++;
            j++;
        }
        i = 52;
        j = 0;
        while (i <= 61)
        {
            ENCODE_TABLE[i] = (char)(48 + j);
            i++;
            j++;
        }
        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }

    private static boolean isWhitespace(final char ch)
    {
        return (ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t');
    }

    private static boolean isPad(char ch)
    {
        return ch == PAD_CHAR;
    }

    private static boolean isBase64Char(char ch)
    {
        // The ch < ASCII_SIZE test must come first because DECODE_TABLE has only 128 entries, so a
        // char such as 'é' would otherwise index past its end.
        return (ch < ASCII_SIZE) && (DECODE_TABLE[ch] != -1);
    }

    public static byte[] decode(String base64_string)
    {
        if (base64_string == null)
        {
            return null;
        }

        // toCharArray gives a fresh array, so removeWhitespace can compact it in place without
        // touching the caller's string.
        char[] base64_char = base64_string.toCharArray();

        int c = 0;
        final int p = removeWhitespace(base64_char);

        // The length is counted after whitespace removal, so "QU JD\n" counts as 4 chars, while 5
        // data chars give null.
        if (p % 4 != 0)
        {
            return null;
        }
        else if (p == 0)
        {
            return new byte[0];
        }

        int quads_num = p / 4;

        // The buffer is sized for a full last quad; when the input is padded, a shorter copy is
        // made instead.
        byte[] block = new byte[3 * quads_num];
        // The loop stops one quad short so that the last quad, the only one allowed to hold
        // padding, goes through the checks below; a '=' in any earlier quad fails isBase64Char and
        // gives null.
        int block_pos = 0;
        //为了去掉尾部的等号
        for (int i = 0; i < quads_num - 1; i++)
        {
            if (!isBase64Char(base64_char[c]) || !isBase64Char(base64_char[c + 1]) || !isBase64Char(base64_char[c + 2]) || !isBase64Char(base64_char[c + 3]))
            {
                return null;
            }

            byte h0 = DECODE_TABLE[base64_char[c++]];
            byte h1 = DECODE_TABLE[base64_char[c++]];
            byte h2 = DECODE_TABLE[base64_char[c++]];
            byte h3 = DECODE_TABLE[base64_char[c++]];

            // Each value is 0–63, so the three bytes take 6+2, 4+4 and 2+6 bits. For "TWFu" (19,
            // 22, 5, 46) this gives 76|1 = 77 'M', 96|1 = 97 'a', and 320|46 = 366, which
            // truncates to 110 'n'.
            block[block_pos++] = (byte)((h0 << 2) | (h1 >> 4));
            block[block_pos++] = (byte)(((h1 & 15) << 4) | ((h2 >> 2) & 15));
            block[block_pos++] = (byte)((h2 << 6) | h3);

        }

        if (!isBase64Char(base64_char[c]) || !isBase64Char(base64_char[c + 1]))
        {
            return null;
        }

        // c2 and c3 decide the form of the last quad: two data chars, "==", or a data char
        // followed by '='. A '=' followed by a data char falls through to the final branch and
        // gives null.
        char c2 = base64_char[c + 2];
        char c3 = base64_char[c + 3];

        if (isBase64Char(c2) && isBase64Char(c3))
        {
            byte h0 = DECODE_TABLE[base64_char[c++]];
            byte h1 = DECODE_TABLE[base64_char[c++]];
            byte h2 = DECODE_TABLE[base64_char[c++]];
            byte h3 = DECODE_TABLE[base64_char[c++]];

            block[block_pos++] = (byte)((h0 << 2) /*6*/ | (h1 /*2*/ >> 4));
            block[block_pos++] = (byte)(((h1 & 15) << 4) /*4*/ | ((h2 /*4*/ >> 2) & 15));
            block[block_pos++] = (byte)((h2 << 6) /*2*/ | h3 /*6*/
            );
            return block;
        }
        else if (isPad(c2) && isPad(c3))
        {
            byte h0 = DECODE_TABLE[base64_char[c++]];
            byte h1 = DECODE_TABLE[base64_char[c++]];

            // With "==" only 8 bits are carried, so the low 4 bits of h1 must be zero. "QR==" is
            // rejected because 17 & 15 = 1, while "QQ==" gives 64|1 = 65 'A'.
            if ((h1 & 15) != 0)
            {
                //Invalid conversion
                return null;
            }
            byte[] result = new byte[3 * (quads_num - 1) + 1];
            System.arraycopy(block, 0, result, 0, 3 * (quads_num - 1));
            // block_pos here equals 3 * (quads_num - 1), because the loop wrote exactly that many
            // bytes.
            result[block_pos++] = (byte)((h0 << 2) /*6*/ | (h1 /*2*/ >> 4));
            return result;
        }
        else if (isBase64Char(c2) && isPad(c3))
        {
            byte h0 = DECODE_TABLE[base64_char[c++]];
            byte h1 = DECODE_TABLE[base64_char[c++]];
            byte h2 = DECODE_TABLE[base64_char[c++]];

            // With one '=' only 16 bits are carried, so the low 2 bits of h2 must be zero.
            if ((h2 & 3) != 0)
            {
                //Invalid conversion;
                return null;
            }

            byte[] result = new byte[3 * (quads_num - 1) + 2];
            System.arraycopy(block, 0, result, 0, 3 * (quads_num - 1));
            result[block_pos++] = (byte)((h0 << 2) /*6*/ | (h1 /*2*/ >> 4));
            result[block_pos++] = (byte)(((h1 & 15) << 4) /*4*/
                                         | ((h2 /*4*/ >> 2) & 15));

            return result;
        }
        else
        {
            //Invalid conversion
            return null;
        }
    }

    /**
     * Compacts the array in place and returns its new logical length; chars past that length are
     * stale and decode never reads them. A null array counts as length 0.
     */
    private static int removeWhitespace(char[] base64_string_char)
    {
        if (base64_string_char == null)
        {
            //remove whitespace hit a null
            return 0;
        }

        int c = 0, cc = 0;
        int num = base64_string_char.length;
        while (c < num)
        {
            if (!isWhitespace(base64_string_char[c]))
            {
                base64_string_char[cc++] = base64_string_char[c];
            }
            c++;
        }
        return cc;
    }

    public static String encode(byte[] a)
    {
        if (a == null)
        {
            //encode hit a null
            return null;
        }

        // Check special case
        int sLen = a.length * BITS_PER_BYTE;

        if (sLen == 0)
        {
            return "";
        }

        // For 5 bytes, sLen is 40, which gives 1 full block and rement 16, so 2 groups and 8
        // chars.
        int number_of_full_block = sLen / BIT_GROUP_SIZE;

        int rement = sLen % BIT_GROUP_SIZE;

        int total_number_of_block =  (rement != 0) ? (number_of_full_block + 1) : number_of_full_block;

        char[] result_char = new char[CHARS_PER_GROUP * total_number_of_block];
        int c = 0;  //char position
        int b = 0;  //byte position
        int g = 0;  //group position

        for (; g < number_of_full_block; g++)
        {
            byte b0 = a[b++];
            byte b1 = a[b++];
            byte b2 = a[b++];
            byte l0 = (byte)(b0 & 0x03);//2
            byte l1 = (byte)(b1 & 0x0F);//4
            byte l2 = (byte)(b2 & 0x3F);//6
            // Java bytes are signed, and >> copies the sign bit, so for a negative byte the XOR
            // clears the copied bits. For (byte)0xFF, -1 >> 2 is still -1, and ^ 0xC0 leaves 0x3F
            // = 63 after the cast.
            byte h0 = (byte)((b0 & HIGH_BIT_MASK) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xC0);//6
            byte h1 = (byte)((b1 & HIGH_BIT_MASK) == 0 ? b1 >> 4 : (b1 >> 4) ^ 0xF0);//4
            byte h2 = (byte)((b2 & HIGH_BIT_MASK) == 0 ? b2 >> 6 : (b2 >> 6) ^ 0xFC);//2
            result_char[c++] = ENCODE_TABLE[h0];
            // l0 moves the low 2 bits of b0 into the top of the second char's 6 bits.
            result_char[c++] = ENCODE_TABLE[(l0 << 4) | h1];
            result_char[c++] = ENCODE_TABLE[(l1 << 2) | h2];
            result_char[c++] = ENCODE_TABLE[l2];
        }

        // rement can only be 0, 8 or 16 because sLen is a multiple of 8; 0 matches no case, so no
        // padding is added.
        switch (rement)
        {
            case 8: // one byte left: two chars and two pad chars
                byte b0 = a[b++];
                byte l0 = (byte)(b0 & 0x03);//2
                byte h0 = (byte)((b0 & HIGH_BIT_MASK) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xC0);//6
                result_char[c++] = ENCODE_TABLE[h0];
                // For the single byte 'A' (65), h0 is 16 and l0 is 1, which gives 'Q', 'Q' and
                // then "==": the "QQ==" that decode accepts.
                result_char[c++] = ENCODE_TABLE[l0 << 4];
                result_char[c++] = PAD_CHAR;
                result_char[c++] = PAD_CHAR;
                break;
            case 16: // two bytes left: three chars and one pad char
                byte b1 = a[b++];
                byte b2 = a[b++];
                byte l1 = (byte)(b2 & 0x0F);//4
                byte l2 = (byte)(b1 & 0x03);//2
                // In this branch b1 is the first remaining byte and b2 the second, so h1 and h2
                // here play the parts of h0 and h1 in the loop.
                byte h1 = (byte)((b1 & HIGH_BIT_MASK) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xC0);//6
                byte h2 = (byte)((b2 & HIGH_BIT_MASK) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xF0);//4
                result_char[c++] = ENCODE_TABLE[h1];
                result_char[c++] = ENCODE_TABLE[h2 | (l2 << 4)];
                result_char[c++] = ENCODE_TABLE[l1 << 2];
                result_char[c++] = PAD_CHAR;
                break;
        }
        return new String(result_char);
    }
}
