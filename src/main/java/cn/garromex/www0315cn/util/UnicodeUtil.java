/*
 * Replaces Java-style escape sequences in text with the characters they stand for, scanning left
 * to right and copying every other character unchanged.
 */
package cn.garromex.www0315cn.util;

public class UnicodeUtil {
    public static String unescape(String text) {
        int lastPos = 0, pos = 0;
        char ch;
        int len = text.length();
        StringBuffer buf = new StringBuffer(len);
        while (lastPos < len) {
            pos = lastPos;
            // pos moves past each consumed character, and lastPos takes its value at the end of
            // each pass, so one pass handles a whole escape.
            ch = text.charAt(pos++);
            if (ch == '\\') {
                ch = text.charAt(pos++);
                if (ch == 'u') {
                    int data = 0;
                    for (int i = 0; i < 4; i++) {
                        ch = text.charAt(pos++);
                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                data = (data << 4) | (ch - '0');
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                data = (data << 4) | (ch - 'a' + 10);
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                data = (data << 4) | (ch - 'A' + 10);
                                break;
                            // Any non-hex character among the four digits aborts the whole
                            // conversion rather than being copied.
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    buf.append((char) data);
                } else {
                    // Only t, r, n and f are mapped. Any other escaped character is kept as it is,
                    // so a doubled backslash gives one backslash and a backslash before a quote
                    // gives the quote.
                    if (ch == 't') {
                        ch = '\t';
                    } else if (ch == 'r') {
                        ch = '\r';
                    } else if (ch == 'n') {
                        ch = '\n';
                    } else if (ch == 'f') {
                        ch = '\f';
                    }
                    buf.append(ch);
                }
            } else {
                buf.append(ch);
            }
            lastPos = pos;
        }
        return buf.toString();
    }
}
