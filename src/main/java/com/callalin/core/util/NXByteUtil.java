/*
 * Turns bytes into hex text through a 16-character lookup table.
 */
package com.callalin.core.util;

public class NXByteUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex, two characters per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, and the mask keeps only the high four bits.
            // Byte 0xAB (-85) gives 'a' here and 'b' on the next line.
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(hex);
    }
}
