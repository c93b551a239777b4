package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Encodings of texts: for HTML, for JavaScript, the cjk encoding of URL parameters, and the
 * reversible encoding of the passwords kept in the config files; and HTML without its active parts.
 */
public class CodeUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PASSWORD_PREFIX = "___";
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Removes only the tags themselves; text between an opening and a closing tag stays. \b keeps
     * a longer tag name like <metadata> from matching.
     */
    private static final Pattern ACTIVE_TAG = Pattern.compile("</?(script|iframe|frame|frameset|object|embed|applet|base|meta|link)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 keeps the tag up to the space, slash or quote before "on"; the value, quoted or not,
     * goes with the attribute. <img src=x onerror="f()"> becomes <img src=x >.
     */
    private static final Pattern EVENT_ATTRIBUTE = Pattern.compile("(<[a-z][^>]*?[\\s/\"'])on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", Pattern.CASE_INSENSITIVE);
    /**
     * Removes only the scheme and its colon: <a href="javascript:f()"> becomes <a href="f()">.
     */
    private static final Pattern SCRIPT_URL = Pattern.compile("(<[a-z][^>]*?)(javascript|vbscript)\\s*:", Pattern.CASE_INSENSITIVE);

    private CodeUtils() {
    }

    /**
     * The text with the HTML special characters written as entities and line breaks as br.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        // Room for a few entities before the builder grows.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0, len = text.length(); i < len; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                case '\r':
                    // A CR LF pair gives one br: the CR is dropped and the LF writes it. A lone CR
                    // gives its own br.
                    if (i + 1 < len && text.charAt(i + 1) == '\n') {
                        break;
                    }
                    sb.append("<br>");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The text escaped for a JavaScript string literal (in single or double quotes).
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0, len = text.length(); i < len; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '<':
                    sb.append("\\u003c");
                    break;
                case '>':
                    sb.append("\\u003e");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The cjk encoding: every character past ASCII, and the brackets themselves, written as its
     * hex code in brackets, one run of them like [4e2d,6587].
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        boolean inRun = false;
        for (int i = 0, len = text.length(); i < len; i++) {
            char c = text.charAt(i);
            // Brackets are encoded too, so that decoding can tell a literal bracket from a run:
            // "a[" becomes "a[5b]".
            if (c > 127 || c == '[' || c == ']') {
                // Hex without leading zeros, 1 to 4 digits since a char is at most ffff;
                // decodeCodes rests on that limit.
                sb.append(inRun ? ',' : '[').append(Integer.toHexString(c));
                inRun = true;
            } else {
                if (inRun) {
                    sb.append(']');
                    inRun = false;
                }
                sb.append(c);
            }
        }
        if (inRun) {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Reverses cjkEncode; brackets that hold no hex codes stay as they are.
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '[') {
                // The first ']' after it. With none, or contents that are not codes, the '[' is
                // copied and scanning goes on at the next character, so "[x]" stays "[x]".
                int end = text.indexOf(']', i + 1);
                String decoded = end < 0 ? null : decodeCodes(text.substring(i + 1, end));
                if (decoded != null) {
                    sb.append(decoded);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String decodeCodes(String codes) {
        if (codes.length() == 0) {
            return null;
        }
        // -1 keeps empty trailing parts, so "[41,]" is left as it is instead of read as "[41]".
        String[] parts = codes.split(",", -1);
        StringBuilder sb = new StringBuilder(parts.length);
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            // More than 4 digits cannot be one char; trim lets spaces stand around a code.
            if (p.length() == 0 || p.length() > 4) {
                return null;
            }
            try {
                sb.append((char) Integer.parseInt(p, 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * Decodes a parameter text that came URL-encoded (%xx, UTF-8) and/or cjk-encoded; a text
     * that is no valid URL encoding is only cjk-decoded.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        // Only URL-decoded when a '%' is present, so a '+' in a text without one stays '+' instead
        // of becoming a space.
        if (result.indexOf('%') >= 0) {
            try {
                result = URLDecoder.decode(result, "UTF-8");
            } catch (IllegalArgumentException e) {
                result = text;
            } catch (UnsupportedEncodingException e) {
                result = text;
            }
        }
        // URL decoding comes first: the brackets and hex codes of the cjk encoding may themselves
        // arrive %-escaped.
        return cjkDecode(result);
    }

    /**
     * The stored form of a password: its UTF-8 bytes in hex, each byte mixed with its position,
     * after a "___" mark. Reversed by passwordDecode.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        // Two hex digits per UTF-8 byte: "ab" is stored as "___" followed by 4 digits.
        byte[] bytes = password.getBytes(UTF8);
        StringBuilder sb = new StringBuilder(PASSWORD_PREFIX);
        for (int i = 0; i < bytes.length; i++) {
            // Byte 0 is mixed with 13, byte 1 with 20, byte 2 with 27; the mask keeps the result
            // within 0 to 255.
            int b = (bytes[i] ^ (i * 7 + 13)) & 0xFF;
            sb.append(HEX[b >> 4]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /**
     * The password of a stored form made by passwordEncode; a text without the "___" mark (a
     * password stored plainly) is given back as it is.
     */
    public static String passwordDecode(String stored) {
        if (stored == null || !stored.startsWith(PASSWORD_PREFIX)) {
            return stored;
        }
        String hex = stored.substring(PASSWORD_PREFIX.length());
        // An odd count of digits is never made by passwordEncode; the text is given back as
        // stored.
        if (hex.length() % 2 != 0) {
            return stored;
        }
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                int b = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                // The same mix as passwordEncode; the byte cast keeps the low 8 bits, matching the
                // mask there even where i * 7 + 13 passes 255 (from i = 35).
                bytes[i] = (byte) (b ^ (i * 7 + 13));
            }
        } catch (NumberFormatException e) {
            // A non-hex digit: the text is given back as stored.
            return stored;
        }
        // Bytes that are no valid UTF-8 become replacement characters.
        return new String(bytes, UTF8);
    }

    /**
     * The HTML without the tags that load or run other content, the event handler attributes and
     * the script URLs, so that showing it runs no script.
     */
    public static String removeActiveHtml(String html) {
        // Tags go first, in one pass; the attribute patterns then only see the tags that are left.
        String text = ACTIVE_TAG.matcher(html).replaceAll("");
        String previous;
        // Repeated until nothing changes, since each match needs its own '<': <a onclick=x
        // onmouseover=y> loses onclick in the first pass and onmouseover in the second. Each pass
        // only removes text, so the loop ends.
        do {
            previous = text;
            text = EVENT_ATTRIBUTE.matcher(text).replaceAll("$1");
            text = SCRIPT_URL.matcher(text).replaceAll("$1");
        } while (!text.equals(previous));
        return text;
    }
}
