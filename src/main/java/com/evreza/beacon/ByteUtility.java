package com.evreza.beacon;

/**
 * Byte helpers for the beacon parser and scanner.
 */
public class ByteUtility {

    /**
     * Reads len bytes from off as one unsigned big-endian number, e.g. {0x01, 0x02} gives 258.
     */
    public static int byte2Int(byte[] b, int off, int len) {
        int value = 0;
        for (int i = off; i < off + len; i++) {
            // Only 4 bytes fit; a fifth shifts the first out, and 4 bytes starting at 0x80 or
            // above give a negative int.
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    public static int byte2Int(byte[] b) {
        return byte2Int(b, 0, b.length);
    }

    /**
     * Hex text to the bytes it spells, two digits a byte, e.g. "4C00" gives {0x4C, 0x00}.
     */
    public static byte[] hexStringToAscii(String hex) {
        // An odd length drops the last digit; a pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
