package com.fr.json;

/**
 * Reads JSON values from a text, one after the other.
 */
class JSONTokener {

    private final String source;
    private int index;

    JSONTokener(String source) {
        // A null text is read as an empty one, so nextValue on it throws "Missing value".
        this.source = source == null ? "" : source;
    }

    /**
     * The next character that is not white space, or 0 at the end.
     */
    char nextClean() {
        while (index < source.length()) {
            char c = source.charAt(index++);
            if (!Character.isWhitespace(c)) {
                return c;
            }
        }
        return 0;
    }

    void back() {
        if (index > 0) {
            index--;
        }
    }

    boolean more() {
        // At the end nextClean returns 0 without reading anything, so back() runs only after a
        // character was read, and it leaves the index on that character.
        return nextClean() != 0 && backTrue();
    }

    private boolean backTrue() {
        back();
        return true;
    }

    JSONException syntaxError(String message) {
        // index counts the characters read so far, so it points just past the one that failed.
        return new JSONException(message + " at character " + index + " of " + source);
    }

    /**
     * Reads the next value: an object, an array, a text, a number, true, false or null.
     */
    Object nextValue() throws JSONException {
        char c = nextClean();
        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                // Leaves the bracket unread for the object or array built from this tokener.
                back();
                return new JSONObject(this);
            case '[':
                back();
                return new JSONArray(this);
            case 0:
                throw syntaxError("Missing value");
            default:
                break;
        }
        StringBuilder sb = new StringBuilder();
        // Stops on a control character or a delimiter; that character has already been read, and
        // the back() below gives it back.
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            // At the end the index still moves one past the text, so back() returns it to the end
            // and not onto the last character. For "12" the index reaches 3 and back() makes it 2.
            if (index >= source.length()) {
                c = 0;
                index++;
                break;
            }
            c = source.charAt(index++);
        }
        back();
        // Text that is blank before a delimiter is a missing value: jsonDecode(",") throws.
        String text = sb.toString().trim();
        if (text.length() == 0) {
            throw syntaxError("Missing value");
        }
        return JSONObject.stringToValue(text);
    }

    /**
     * Reads a quoted text up to the closing quote; the opening quote is already read.
     */
    String nextString(char quote) throws JSONException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (index >= source.length()) {
                throw syntaxError("Unterminated string");
            }
            char c = source.charAt(index++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                if (index >= source.length()) {
                    throw syntaxError("Unterminated string");
                }
                c = source.charAt(index++);
                switch (c) {
                    case 'b':
                        sb.append('\b');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 'u':
                        if (index + 4 > source.length()) {
                            throw syntaxError("Illegal escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                        } catch (NumberFormatException e) {
                            throw syntaxError("Illegal escape");
                        }
                        index += 4;
                        break;
                    // Any other escaped character is kept as it is: \" gives " and \/ gives /.
                    default:
                        sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
    }
}
