package com.lidroid.xutils.http.client.util;

import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * Stand-in for xUtils' URLEncodedUtils (no registry serves xUtils): percent-encoding of URL parts.
 */
public class URLEncodedUtils {

    /** Unreserved characters of RFC 2396: letters, digits and _ - . ! ~ * ' ( ) */
    public static final BitSet UNRESERVED = new BitSet(256);

    static {
        for (int c = 'a'; c <= 'z'; c++) {
            UNRESERVED.set(c);
        }
        for (int c = 'A'; c <= 'Z'; c++) {
            UNRESERVED.set(c);
        }
        for (int c = '0'; c <= '9'; c++) {
            UNRESERVED.set(c);
        }
        for (char c : "_-.!~*'()".toCharArray()) {
            UNRESERVED.set(c);
        }
    }

    /**
     * Encodes each byte of the content in the charset that is not in safechars as %XX
     * (upper-case hex); a blank becomes '+' when blankAsPlus is set. Null stays null.
     */
    public static String urlencode(String content, Charset charset, BitSet safechars, boolean blankAsPlus) {
        if (content == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : content.getBytes(charset)) {
            int c = b & 0xff;
            if (safechars.get(c)) {
                buf.append((char) c);
            } else if (blankAsPlus && c == ' ') {
                buf.append('+');
            } else {
                buf.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return buf.toString();
    }
}
