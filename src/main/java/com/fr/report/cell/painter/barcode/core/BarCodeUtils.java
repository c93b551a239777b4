package com.fr.report.cell.painter.barcode.core;

import com.fr.report.cell.cellattr.BarcodeAttr;
import com.fr.report.cell.painter.BarcodePainter;
import com.fr.report.cell.painter.barcode.BarcodeException;
import com.fr.report.cell.painter.barcode.BarcodeImpl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes the text of a barcode painter into bars: Code 128 (set B), Code 39 and EAN-13; or
 * into the square modules of a QR code (any text, in UTF-8).
 */
public class BarCodeUtils {

    /**
     * Indexed by symbol value. In set B a character's value is its code minus 32.
     */
    private static final String[] CODE128 = {
            "11011001100", "11001101100", "11001100110", "10010011000", "10010001100", "10001001100",
            "10011001000", "10011000100", "10001100100", "11001001000", "11001000100", "11000100100",
            "10110011100", "10011011100", "10011001110", "10111001100", "10011101100", "10011100110",
            "11001110010", "11001011100", "11001001110", "11011100100", "11001110100", "11101101110",
            "11101001100", "11100101100", "11100100110", "11101100100", "11100110100", "11100110010",
            "11011011000", "11011000110", "11000110110", "10100011000", "10001011000", "10001000110",
            "10110001000", "10001101000", "10001100010", "11010001000", "11000101000", "11000100010",
            "10110111000", "10110001110", "10001101110", "10111011000", "10111000110", "10001110110",
            "11101110110", "11010001110", "11000101110", "11011101000", "11011100010", "11011101110",
            "11101011000", "11101000110", "11100010110", "11101101000", "11101100010", "11100011010",
            "11101111010", "11001000010", "11110001010", "10100110000", "10100001100", "10010110000",
            "10010000110", "10000101100", "10000100110", "10110010000", "10110000100", "10011010000",
            "10011000010", "10000110100", "10000110010", "11000010010", "11001010000", "11110111010",
            "11000010100", "10001111010", "10100111100", "10010111100", "10010011110", "10111100100",
            "10011110100", "10011110010", "11110100100", "11110010100", "11110010010", "11011011110",
            "11011110110", "11110110110", "10101111000", "10100011110", "10001011110", "10111101000",
            "10111100010", "11110101000", "11110100010", "10111011110", "10111101110", "11101011110",
            "11110101110", "11010000100", "11010010000", "11010011100"};
    private static final String CODE128_STOP = "1100011101011";
    private static final int CODE128_START_B = 104;

    /**
     * A character's position in this string is its index into CODE39.
     */
    private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
    // wide (1) and narrow (0) elements, bar first, for each character of CODE39_CHARS
    private static final String[] CODE39 = {
            "000110100", "100100001", "001100001", "101100000", "000110001", "100110000", "001110000",
            "000100101", "100100100", "001100100", "100001001", "001001001", "101001000", "000011001",
            "100011000", "001011000", "000001101", "100001100", "001001100", "000011100", "100000011",
            "001000011", "101000010", "000010011", "100010010", "001010010", "000000111", "100000110",
            "001000110", "000010110", "110000001", "011000001", "111000000", "010010001", "110010000",
            "011010000", "010000101", "110000100", "011000100", "010101000", "010100010", "010001010",
            "000101010", "010010100"};

    private static final String[] EAN_L = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};
    private static final String[] EAN_G = {"0100111", "0110011", "0011011", "0100001", "0011101",
            "0111001", "0000101", "0010001", "0001001", "0010111"};
    private static final String[] EAN_R = {"1110010", "1100110", "1101100", "1000010", "1011100",
            "1001110", "1010000", "1000100", "1001000", "1110100"};
    private static final String[] EAN_PARITY = {"LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
            "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL"};

    private BarCodeUtils() {
    }

    /**
     * The bars of the text of the painter, in the kind of its attribute.
     */
    public static BarcodeImpl getBarcodeImpl(BarcodePainter painter) throws BarcodeException {
        // A missing attribute falls back to a default one, and missing text to the empty text.
        BarcodeAttr attr = painter.getBarcodeAttr() == null ? new BarcodeAttr() : painter.getBarcodeAttr();
        String text = painter.getText() == null ? "" : painter.getText();
        String bits;
        // The text printed under the bars. Code 39 shows its star delimiters in upper case, and
        // EAN-13 shows all 13 digits, check digit included.
        String shown = text;
        switch (attr.getType()) {
            case BarcodeAttr.CODE128:
                bits = code128(text);
                break;
            case BarcodeAttr.CODE39:
                bits = code39(text);
                shown = "*" + text.toUpperCase() + "*";
                break;
            case BarcodeAttr.EAN13:
                bits = ean13(text);
                shown = eanDigits(text);
                break;
            case BarcodeAttr.QRCODE:
                // QR returns here because it builds its own two-dimensional rows.
                return qrCode(text, attr.getBarWidth());
            default:
                throw new BarcodeException("Unsupported barcode type: " + attr.getType());
        }
        // '1' is a dark module.
        boolean[] modules = new boolean[bits.length()];
        for (int i = 0; i < modules.length; i++) {
            modules[i] = bits.charAt(i) == '1';
        }
        // One row of bars.
        return new BarcodeImpl(new boolean[][]{modules}, shown, attr.getBarWidth(), attr.getBarHeight(), attr.isDrawingText());
    }

    /**
     * The QR code of the text with its quiet zone: square modules of the bar width, no text
     * under them.
     */
    private static BarcodeImpl qrCode(String text, double moduleWidth) throws BarcodeException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // The text is encoded as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // A requested size of 0 by 0 gives one pixel per module, with ZXing's default quiet
            // zone around the code.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            throw new BarcodeException("QR code cannot encode the text: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new BarcodeException("QR code cannot encode the text: " + e.getMessage());
        }
        boolean[][] modules = new boolean[matrix.getHeight()][matrix.getWidth()];
        for (int y = 0; y < modules.length; y++) {
            for (int x = 0; x < modules[y].length; x++) {
                // BitMatrix is addressed as (x, y), while the rows here are indexed by y first.
                modules[y][x] = matrix.get(x, y);
            }
        }
        // Modules are square: the height is the row count times the module width. Example: 29 rows
        // at width 2 give 58.
        int height = (int) Math.ceil(modules.length * (moduleWidth <= 0 ? 1 : moduleWidth));
        return new BarcodeImpl(modules, text, moduleWidth, height, false);
    }

    private static String code128(String text) throws BarcodeException {
        // Starts with the start B symbol. Its value seeds the checksum with weight 1.
        StringBuilder sb = new StringBuilder(CODE128[CODE128_START_B]);
        int checksum = CODE128_START_B;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Set B only covers characters 32 to 127.
            if (c < 32 || c > 127) {
                throw new BarcodeException("Code 128 cannot encode the character '" + c + "'");
            }
            int value = c - 32;
            sb.append(CODE128[value]);
            // Weights start at 1 for the first data character. Example: "A" gives 104 + 33 * 1 =
            // 137, and 137 % 103 = 34.
            checksum += value * (i + 1);
        }
        sb.append(CODE128[checksum % 103]);
        sb.append(CODE128_STOP);
        // Ten blank modules of quiet zone on each side.
        return "0000000000" + sb + "0000000000";
    }

    private static String code39(String text) throws BarcodeException {
        // The star is the start and stop character. Lower case is encoded as upper case.
        String data = "*" + text.toUpperCase() + "*";
        StringBuilder sb = new StringBuilder("0000000000");
        for (int i = 0; i < data.length(); i++) {
            int index = CODE39_CHARS.indexOf(data.charAt(i));
            // Only the two delimiters may be stars; a star inside the text would read as a stop.
            if (index < 0 || (data.charAt(i) == '*' && i != 0 && i != data.length() - 1)) {
                throw new BarcodeException("Code 39 cannot encode the character '" + data.charAt(i) + "'");
            }
            String pattern = CODE39[index];
            for (int j = 0; j < pattern.length(); j++) {
                // Even positions are bars and odd positions are spaces. Wide is three modules,
                // narrow is one.
                char module = j % 2 == 0 ? '1' : '0';
                int width = pattern.charAt(j) == '1' ? 3 : 1;
                for (int k = 0; k < width; k++) {
                    sb.append(module);
                }
            }
            // A narrow gap between characters.
            sb.append('0');
        }
        // The gap after the last character plus these nine give ten blank modules, matching the
        // ten at the start.
        return sb.append("000000000").toString();
    }

    /**
     * The 13 digits of an EAN-13 text: 12 digits get their check digit.
     */
    private static String eanDigits(String text) {
        // With 12 digits, even indexes weigh 1 and odd ones 3, and the check digit is (10 - sum %
        // 10) % 10. Example: "590123412345" sums to 83, giving 7. Other lengths are returned
        // unchanged and ean13 rejects them.
        String digits = text.trim();
        if (digits.length() == 12) {
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                int d = digits.charAt(i) - '0';
                sum += i % 2 == 0 ? d : d * 3;
            }
            digits = digits + ((10 - sum % 10) % 10);
        }
        return digits;
    }

    private static String ean13(String text) throws BarcodeException {
        String digits = eanDigits(text);
        if (digits.length() != 13) {
            throw new BarcodeException("EAN-13 needs 12 or 13 digits");
        }
        for (int i = 0; i < 13; i++) {
            if (!Character.isDigit(digits.charAt(i))) {
                throw new BarcodeException("EAN-13 takes digits only");
            }
        }
        // The first digit is drawn as no bars of its own. It selects the L/G pattern of the six
        // left digits.
        String parity = EAN_PARITY[digits.charAt(0) - '0'];
        // Nine blank modules, then the start guard.
        StringBuilder sb = new StringBuilder("000000000101");
        for (int i = 1; i <= 6; i++) {
            int d = digits.charAt(i) - '0';
            sb.append(parity.charAt(i - 1) == 'L' ? EAN_L[d] : EAN_G[d]);
        }
        // Centre guard.
        sb.append("01010");
        for (int i = 7; i <= 12; i++) {
            sb.append(EAN_R[digits.charAt(i) - '0']);
        }
        // End guard, then nine blank modules.
        return sb.append("101000000000").toString();
    }
}
