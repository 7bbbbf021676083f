/*
 * Encrypts byte arrays with AES-CBC under a key derived from a password with PBKDF2-HMAC-SHA1,
 * using a fresh random salt and IV for each encryption. Output is salt, then IV, then ciphertext.
 * Decryption splits that header off, re-derives the key from the stored salt and the password, and
 * decrypts with the stored IV. Each operation builds a new AesCbcEncrypter in the delegate field,
 * which doPurge clears along with the password.
 */
package com.welveza.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF2AesCbcEncrypter extends ByteArrayEncrypter {

    private final int iterations;
    private final int keyLength;
    private final int ivLength;
    /**
     * keyLength is in bits, as PBEKeySpec expects; ivLength and saltLength are in bytes.
     */
    private final int saltLength;

    private String password;
    private AesCbcEncrypter delegate;

    /**
     * All instances share this one SecureRandom, which supplies every salt and IV.
     */
    private static SecureRandom random = new SecureRandom();

    public PBKDF2AesCbcEncrypter(String password, int iterations, int keyLength) {
        // The defaults are a 16-byte IV, the AES block size that CBC requires, and an 8-byte salt.
        this(password, iterations, keyLength, 16, 8);
    }

    public PBKDF2AesCbcEncrypter(String password, int iterations, int keyLength, int ivLength, int saltLength) {
        this.password = password;
        this.iterations = iterations;
        this.keyLength = keyLength;
        this.ivLength = ivLength;
        this.saltLength = saltLength;
    }

    @Override
    protected byte[] doEncrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        // A new salt per call gives a new key even for the same password, and a new IV changes the
        // ciphertext, so encrypting the same data twice gives different output.
        byte[] salt = generateSalt();
        byte[] iv = generateIv();

        SecretKey key = deriveKey(password, salt);
        delegate = new AesCbcEncrypter(key, iv);

        byte[] encryptedData = delegate.encrypt(data);
        byte[] encryptedDataWithSaltAndIv = new byte[encryptedData.length + ivLength + saltLength];

        // Example with the defaults: a 32-byte ciphertext becomes 56 bytes, with the salt at 0 to
        // 7, the IV at 8 to 23 and the ciphertext from 24.
        System.arraycopy(salt, 0, encryptedDataWithSaltAndIv, 0, saltLength);
        System.arraycopy(iv, 0, encryptedDataWithSaltAndIv, saltLength, ivLength);
        System.arraycopy(encryptedData, 0, encryptedDataWithSaltAndIv, saltLength + ivLength, encryptedData.length);

        return encryptedDataWithSaltAndIv;
    }

    @Override
    protected byte[] doDecrypt(byte[] encryptedDataWithSaltAndIv)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        byte[] salt = new byte[saltLength];
        byte[] iv = new byte[ivLength];
        // Decryption must use the same ivLength and saltLength as encryption, or the split lands
        // in the wrong place. Input shorter than the header makes this size negative and throws
        // NegativeArraySizeException.
        byte[] encryptedData = new byte[encryptedDataWithSaltAndIv.length - ivLength - saltLength];

        System.arraycopy(encryptedDataWithSaltAndIv, 0, salt, 0, saltLength);
        System.arraycopy(encryptedDataWithSaltAndIv, saltLength, iv, 0, ivLength);
        System.arraycopy(encryptedDataWithSaltAndIv, saltLength + ivLength, encryptedData, 0, encryptedData.length);

        // A wrong password derives a different key, so decryption yields garbage or a padding
        // error.
        SecretKey key = deriveKey(password, salt);
        delegate = new AesCbcEncrypter(key, iv);

        return delegate.decrypt(encryptedData);
    }

    @Override
    protected void doPurge() {
        this.password = null;

        if (delegate != null) {
            delegate.doPurge();
        }
    }

    private byte[] generateSalt() {
        return randomBytes(saltLength);
    }

    private byte[] generateIv() {
        return randomBytes(ivLength);
    }

    private byte[] randomBytes(int len) {
        byte[] b = new byte[len];
        random.nextBytes(b);

        return b;
    }

    private SecretKey deriveKey(String password, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
        SecretKey tmp = factory.generateSecret(spec);

        // The derived bytes are rewrapped under the algorithm name AES so that the AES cipher
        // accepts the key; 256 bits gives a 32-byte key.
        return new SecretKeySpec(tmp.getEncoded(), "AES");
    }
}
