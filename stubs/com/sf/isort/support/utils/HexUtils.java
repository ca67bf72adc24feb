// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

public class HexUtils {

    /** Hex text, two characters per byte ("0102" gives {1, 2}); surrounding blanks are ignored. */
    public static byte[] hexStr2ByteArray(String hex) {
        String s = hex.trim();
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
