package com.welveza.security.util;

import androidx.annotation.NonNull;

import java.security.SecureRandom;

/**
 * Byte helpers for the encrypters: hex conversion, random data and a constant-time compare.
 */
public final class EncryptionExtensions {

    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    private static final SecureRandom random = new SecureRandom();

    private EncryptionExtensions() {
    }

    /**
     * Two hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0" (or "0FA0").
     */
    @NonNull
    public static String toHex(@NonNull byte[] bytes, boolean uppercase) {
        char[] digits = uppercase ? HEX_UPPER : HEX_LOWER;
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            out[i * 2] = digits[v >>> 4];
            out[i * 2 + 1] = digits[v & 0x0f];
        }
        return new String(out);
    }

    /**
     * The reverse of {@link #toHex(byte[], boolean)}; either case is accepted.
     *
     * @throws IllegalArgumentException for an odd length or a non-hex character
     */
    @NonNull
    public static byte[] hexToBytes(@NonNull String hex) {
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Hex string has an odd length");
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("Not a hex string");
            }
            out[i / 2] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * {@code length} bytes from a shared {@link SecureRandom}; 0 gives an empty array.
     */
    @NonNull
    public static byte[] generateRandomData(int length) {
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    /**
     * Compares two arrays in time that depends only on their length, so a MAC check does not show
     * how many leading bytes matched.
     */
    public static boolean equalsTimeConstant(@NonNull byte[] a, @NonNull byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }
}
