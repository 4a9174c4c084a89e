package com.valnera.bt;

import android.content.Context;

import java.util.Locale;

/**
 * Conversions for the bytes the car unit exchanges: hex text, big-endian numbers, track-name text.
 */
public class Convert {

    /** Two lower-case hex digits per byte, no separators; null for null. */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            builder.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return builder.toString();
    }

    /** Reverse of bytesToHexString, either case; an odd last digit is dropped. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** 4 bytes, most significant first. */
    public static byte[] intToBytes4HighLow(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Seconds as "mm:ss". */
    public static String second2MMSS(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The track-name payload of the notices is UTF-16, each character two bytes, high byte first like every
     * other number of the protocol. Turns its hex (4 digits a character) into "\\uXXXX" escapes, leaving
     * out the zero characters that pad the last packet.
     */
    public static String notice2unicode(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            String unit = hex.substring(i, i + 4);
            if (!unit.equals("0000")) {
                builder.append("\\u").append(unit);
            }
        }
        return builder.toString();
    }

    /** Replaces each "\\uXXXX" escape by its character; other text stays as it is. */
    public static String unicodeToString(String unicode) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < unicode.length()) {
            if (unicode.startsWith("\\u", i) && i + 6 <= unicode.length()) {
                builder.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                builder.append(unicode.charAt(i++));
            }
        }
        return builder.toString();
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
