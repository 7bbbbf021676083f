package com.welveza.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The byte[] in, byte[] out encrypter used by {@link EncryptionHelper}. Subclasses implement the
 * doEncrypt, doDecrypt and doPurge hooks; the JCE exceptions pass through to the caller unwrapped.
 * (The result-object API is {@link Encrypter}.)
 */
public abstract class ByteArrayEncrypter {

    public byte[] encrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        return doEncrypt(data);
    }

    public byte[] decrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        return doDecrypt(data);
    }

    protected abstract byte[] doEncrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException;

    protected abstract byte[] doDecrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException;

    /**
     * Drops the key material this encrypter holds.
     */
    protected abstract void doPurge();
}
