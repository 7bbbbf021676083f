/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, using raw key bytes
 * that are either passed in directly or derived from a string. Each call wraps the bytes in a
 * fresh SecretKeySpec and Cipher, and doPurge drops the key bytes.
 */
package com.welveza.security;

import com.welveza.android.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AndroidAesDefault extends ByteArrayEncrypter {

    public static final String KEY_ALGORITHM = "AES";
    public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    private byte[] keyBytes;

    /**
     * The bytes are used as given, so their length must be 16, 24 or 32 for cipher init to accept
     * them.
     */
    public AndroidAesDefault(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public AndroidAesDefault(String keyString) {
        // The string is cut to 32, 24 or 16 characters. Its UTF-8 bytes are then padded with zeros
        // or cut to the largest of those sizes not above their length, with 16 as the floor.
        if (keyString.length() > 32) {
            keyString = keyString.substring(0, 32);
        } else if (keyString.length() > 24) {
            keyString = keyString.substring(0, 24);
        } else if (keyString.length() > 16) {
            keyString = keyString.substring(0, 16);
        }

        byte[] bytes = StringUtil.getBytesUtf8(keyString);
        // Example: "secret" gives 6 bytes, so length is 16 and copyOf appends 10 zero bytes. A
        // 16-character string with one two-byte character gives 17 bytes, and copyOf keeps the
        // first 16.
        int length = bytes.length >= 32 ? 32 : bytes.length >= 24 ? 24 : 16;
        this.keyBytes = bytes.length == length ? bytes : Arrays.copyOf(bytes, length);
    }

    @Override
    protected byte[] doEncrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher.doFinal(data);
    }

    @Override
    protected byte[] doDecrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);

        return cipher.doFinal(data);
    }

    @Override
    protected void doPurge() {
        keyBytes = null;
    }
}
