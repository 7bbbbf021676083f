/*
 * Hashes strings or byte arrays with SHA-256, returning raw digest bytes or their Android Base64
 * text; string input goes through StringUtil.getBytesUtf8 first.
 */
package com.welveza.security.util;

import android.util.Base64;

import com.welveza.android.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtil {

    public static MessageDigest get256Digest() {
        MessageDigest md;
        // A fresh MessageDigest per call means no digest state is shared between calls; a missing
        // algorithm is rethrown unchecked.
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return md;
    }

    public static byte[] sha256(String input) {
        return sha256(StringUtil.getBytesUtf8(input));
    }

    public static byte[] sha256(byte[] input) {
        MessageDigest md = get256Digest();
        md.update(input);
        return md.digest();
    }

    public static String sha256Base64(String input) {
        return sha256Base64(input, Base64.DEFAULT);
    }

    public static String sha256Base64(String input, int base64Flags) {
        return Base64.encodeToString(sha256(input), base64Flags);
    }

}
