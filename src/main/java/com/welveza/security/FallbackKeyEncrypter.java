/*
 * Picks one of two encrypters at construction and forwards every encrypt, decrypt and purge to it.
 * From SDK level 18, unless PBKDF2 is forced, it uses an Android keystore RSA key under the given
 * alias and ignores the password. Otherwise it uses a password-derived AES-CBC key and ignores the
 * alias. The two produce different formats under different keys, so isKeyStoreBacked tells callers
 * which one wrote their data.
 */
package com.welveza.security;

import android.content.Context;
import android.os.Build;

import com.welveza.security.exception.EncryptionException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FallbackKeyEncrypter extends ByteArrayEncrypter {

    public final static int KEYSTORE_BACKED_SDK_INT = 18;
    private final boolean keyStoreBacked;
    private final ByteArrayEncrypter delegate;

    public FallbackKeyEncrypter(Context context, String alias, String password) throws EncryptionException {
        this(context, alias, password, false);
    }

    public FallbackKeyEncrypter(Context context, String alias, String password, boolean forcePBKDF2) throws EncryptionException {
        if (!forcePBKDF2 && Build.VERSION.SDK_INT >= KEYSTORE_BACKED_SDK_INT) {
            // If the alias is new, creating the keystore encrypter generates a key pair; any
            // failure propagates as EncryptionException.
            delegate = new KeystoreBackedEncrypter(context, alias);
            keyStoreBacked = true;
        } else {
            // Uses 1000 PBKDF2 iterations and a 256-bit key, with the default 16-byte IV and
            // 8-byte salt.
            delegate = new PBKDF2AesCbcEncrypter(password, 1000, 256);
            keyStoreBacked = false;
        }
    }

    public boolean isKeyStoreBacked() {
        return keyStoreBacked;
    }

    @Override
    protected byte[] doEncrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        return delegate.doEncrypt(data);
    }

    @Override
    protected byte[] doDecrypt(byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        return delegate.doDecrypt(data);
    }

    @Override
    protected void doPurge() {
        delegate.doPurge();
    }
}
