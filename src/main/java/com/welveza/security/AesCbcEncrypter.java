/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using one secret key
 * and one IV fixed at construction. Each call builds a fresh Cipher from these, so the two
 * operations share no cipher state, and doPurge drops the key and IV.
 */
package com.welveza.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AesCbcEncrypter extends ByteArrayEncrypter {

    public static final String KEY_ALGORITHM = "AES";
    public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private SecretKey key;
    private byte[] iv;

    public AesCbcEncrypter(SecretKey key, byte[] iv) {
        // Every cipher init needs both the key and the IV, so a null is rejected here and the
        // error shows at construction rather than at the first encrypt or decrypt.
        if (key == null || iv == null) {
            throw new NullPointerException("Secret and IV must not be null");
        }

        this.key = key;
        this.iv = iv;
    }

    @Override
    protected byte[] doEncrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        // The IV must be 16 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

        return cipher.doFinal(data);
    }

    @Override
    protected byte[] doDecrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        // Decryption needs the same key and IV that encrypted the data.
        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

        return cipher.doFinal(data);
    }

    @Override
    protected void doPurge() {
        key = null;
        iv = null;
    }
}
